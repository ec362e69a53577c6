/*
 * Shows the editor's track overview: a RecyclerView of tracks backed by the activity-scoped
 * EditorData, a tempo seek bar, and popups for changing a track's instrument. Touches that begin
 * over the track area go to a gesture detector that pans the visible cells or, on a single tap,
 * opens the piano roll for that track. A scale detector sees every touch and zooms the number of
 * visible cells. The window lives in EditorData as startCell and visibleCells, and each change is
 * followed by notifyDataSetChanged so all rows redraw.
 */
package com.zenvero.PianoScore.editor;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvero.PianoScore.R;

import java.util.ArrayList;
import java.util.Arrays;

import static android.content.Context.LAYOUT_INFLATER_SERVICE;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class Overview extends Fragment {
   private GestureDetector           gestureDetector;
   private ScaleGestureDetector      scaleDetector;
   private TrackAdapter              adapter;
   private RecyclerView              rv;
   private EditorData                data;
   private TrackLayoutManager        lm;
   /**
    * Category of the track whose settings popup is open, shared by that popup's listeners;
    * programs come in groups of eight, so the program sent is category * 8 plus the list row.
    */
   private byte                      category;
   private InstrumentAdapter         iAdapter;
   /**
    * Set by an ACTION_DOWN inside the track area and cleared on ACTION_UP; only while it is set
    * does the tap and pan detector receive events.
    */
   private boolean                   onTracks;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      data = new ViewModelProvider(requireActivity()).get(EditorData.class);
      return inflater.inflate(R.layout.editor_overview, container, false);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      rv           = getActivity().findViewById(R.id.recyclerView);
      lm           = new TrackLayoutManager(getActivity());
      adapter      = new TrackAdapter(data.trackList);
      adapter.data = data;
      rv.setAdapter(adapter);
      rv.setLayoutManager(lm);
      gestureDetector = new GestureDetector(getActivity(), new Gesture());
      scaleDetector   = new ScaleGestureDetector(getActivity(), new ScaleListener());
      adapter.setOnItemClickListener(new TrackAdapter.OnItemClickListener() {
         @Override
         public void showTrackProperties(int position) {
            // Position 1 is treated as the percussion track and gets a single drum list instead of
            // category and instrument pickers.
            if (position == 1) {
               // Integer division gives the eight-program group of the current patch, e.g. program
               // 19 gives category 2.
               category = (byte) (data.trackList.get(position).getPatch().getPatch().getProgram() / 8);
               try {
                  LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(LAYOUT_INFLATER_SERVICE);
                  @SuppressLint("InflateParams") View popupView = layoutInflater.inflate(R.layout.tracksettings_perc, getActivity().findViewById(R.id.popup));
                  PopupWindow popupWindow = new PopupWindow(popupView, WRAP_CONTENT, WRAP_CONTENT, false);
                  popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
                  ImageButton discard = popupView.findViewById(R.id.discard);
                  discard.setOnClickListener(v -> popupWindow.dismiss());
                  ListView drumList = popupView.findViewById(R.id.ccc);
                  iAdapter = new InstrumentAdapter(getActivity(), new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.drums))), (byte) 100);
                  drumList.setAdapter(iAdapter);
                  drumList.setOnItemClickListener((parent, view, item, id) -> {
                     data.trackList.get(position).setInstrumentName(iAdapter.getItemName(item));
                     // The track's position doubles as its player channel; with category 0 and
                     // drum row 3 this sends program 3, passing true where the melodic branch
                     // passes false.
                     data.player.programChange((byte) position, category * 8 + item, true);
                     adapter.notifyItemChanged(position);
                  });
               }
               catch (Exception e) {
                  e.printStackTrace();
               }
            }
            else {
               category = (byte) (data.trackList.get(position).getPatch().getPatch().getProgram() / 8);
               try {
                  LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(LAYOUT_INFLATER_SERVICE);
                  @SuppressLint("InflateParams") View popupView = layoutInflater.inflate(R.layout.tracksettings, getActivity().findViewById(R.id.popup));
                  PopupWindow popupWindow = new PopupWindow(popupView, WRAP_CONTENT, WRAP_CONTENT, false);
                  popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
                  ImageButton discard = popupView.findViewById(R.id.discard);
                  discard.setOnClickListener(v -> popupWindow.dismiss());
                  TextView trackName = popupView.findViewById(R.id.trackname2);
                  trackName.setText(data.trackList.get(position).getName());
                  ListView categoryList = popupView.findViewById(R.id.ccc);
                  categoryList.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.categories)));
                  // Picking a category refills the instrument list from the array named "ins" plus
                  // the category, e.g. ins3 for row 3; iAdapter is read at click time, by when it
                  // holds the adapter created below.
                  categoryList.setOnItemClickListener((parent, view, item, id) -> {
                     category = (byte) item;
                     iAdapter.setStringList(new ArrayList<String>(Arrays.asList(getResources().getStringArray(getResources().getIdentifier("ins" + category, "array", getActivity().getPackageName())))), category);
                  });
                  ListView instrumentList = popupView.findViewById(R.id.sccc);
                  iAdapter = new InstrumentAdapter(getActivity(), new ArrayList<String>(Arrays.asList(getResources().getStringArray(getResources().getIdentifier("ins" + category, "array", getActivity().getPackageName())))), category);
                  instrumentList.setAdapter(iAdapter);
                  instrumentList.setOnItemClickListener((parent, view, item, id) -> {
                     // Program number is category * 8 + row, e.g. category 3, row 5 gives 29; it
                     // selects the icon and is sent on the channel equal to the track's position.
                     data.trackList.get(position).setImageResource(iAdapter.getInstrumentIcon(category * 8 + item));
                     data.trackList.get(position).setInstrumentName(iAdapter.getItemName(item));
                     data.player.programChange((byte) position, category * 8 + item, false);
                     adapter.notifyItemChanged(position);
                  });
               }
               catch (Exception e) {
                  e.printStackTrace();
               }
            }
         }

         @Override
         public void muteTrack(int position) {
            if (data.trackList.get(position).getMute()) {
               data.trackList.get(position).setMute(false);
            }
            else {
               data.trackList.get(position).setMute(true);
            }
            adapter.notifyItemChanged(position);
         }
      });
      rv.setOnTouchListener((v, motionEvent) -> {
         int action = MotionEventCompat.getActionMasked(motionEvent);
         // on TrackObj?
         if (action==MotionEvent.ACTION_DOWN && motionEvent.getX()>data.dispX - (data.trackWidth)) {
            onTracks = true;
         }
         if (onTracks) {
            gestureDetector.onTouchEvent(motionEvent);
         }
         // Ends routing for this gesture and restores list scrolling that onScaleBegin switched
         // off for the pinch.
         if (action==MotionEvent.ACTION_UP) {
            onTracks = false;
            lm.setScrollEnabled(true);
         }
         scaleDetector.onTouchEvent(motionEvent);
         // Returning false lets the RecyclerView handle the event too, so vertical scrolling of
         // the list still works.
         return false;
      });
      final TextView text = getActivity().findViewById(R.id.tempo);
      SeekBar        skb  = getActivity().findViewById(R.id.bpm);
      // Progress is bpm minus 20, so bpm 120 puts the thumb at progress 100.
      skb.setProgress(data.bpm - 20);
      text.setText(String.valueOf(data.bpm));
      // Posted so it runs after layout, when the thumb's bounds are known.
      text.post(() -> {
         // Center the label horizontally over the seek bar thumb
         text.setX(skb.getX() + skb.getPaddingStart() + skb.getThumb().getBounds().left + (skb.getThumb().getIntrinsicWidth() - text.getMinimumWidth()) / 2f);
      });
      skb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
         @Override
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            data.bpm = progress + 20;
            text.setText(String.valueOf(progress + 20));
            text.setX(skb.getX() + skb.getPaddingStart() + skb.getThumb().getBounds().left + (skb.getThumb().getIntrinsicWidth() - text.getMinimumWidth()) / 2f);
         }

         @Override
         public void onStartTrackingTouch(SeekBar seekBar) {
         }

         @Override
         public void onStopTrackingTouch(SeekBar seekBar) {
         }
      });
   }

   /**
    * Switches the editor to the piano roll for a track index, ignoring indices past the last
    * track, such as a tap below the final row; the index is stored as the channel too.
    */
   private void openPianoRollEditor(byte track, int cell) {
      if (track >= data.trackList.size()) return;
      data.mode      = Mode.PIANOROLL;
      data.track     = data.trackList.get(track);
      data.channel   = track;
      FragmentManager fManager       = getActivity().getSupportFragmentManager();
      FragmentTransaction fTransaction = fManager.beginTransaction();
      // The new PianoRoll replaces this fragment in the placeholder; its RollView draws the
      // data.track set above.
      fTransaction.replace(R.id.placeholder, new PianoRoll());
      fTransaction.commit();
   }

   private class Gesture extends GestureDetector.SimpleOnGestureListener {
      @Override
      public boolean onDown(MotionEvent e) {
         return true;
      }

      @Override
      public boolean onSingleTapUp(MotionEvent e) {
         // Row is (scroll offset + y) / trackHeight, e.g. offset 300, y 50, height 100 gives track
         // 3; cell is the fraction across the track area times visibleCells plus startCell, e.g.
         // halfway with 8 visible from cell 4 gives 8.
         openPianoRollEditor((byte) ((rv.computeVerticalScrollOffset() + e.getY()) / data.trackHeight), (int) ((e.getX() - data.dispX + (data.trackWidth)) / (data.trackWidth) * data.visibleCells + data.startCell));
         return super.onSingleTapConfirmed(e);
      }

      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
         // Drag converts to cells in proportion to the visible span, e.g. 100 px on an 800 px area
         // showing 8 cells moves one cell, then is clamped so the window stays inside numOfBars.
         data.startCell = Math.min(Math.max(data.startCell + distanceX / (data.trackWidth) * data.visibleCells, 0), (data.numOfBars - data.visibleCells));
         adapter.notifyDataSetChanged();
         return true;
      }
   }

   private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
      private float bStartCell, bCellCount;
      private int   focusX;

      @Override
      public boolean onScale(ScaleGestureDetector detector) {
         // Spreading the fingers (factor above 1) shows fewer cells; the count stays between 1 and
         // the smaller of 64 and numOfBars.
         data.visibleCells = Math.min(Math.max(data.visibleCells / detector.getScaleFactor(), 1), Math.min(64, data.numOfBars));
         // Keeps the cell under the focus fixed: with start 0, 16 cells and the focus halfway,
         // zooming to 8 cells gives start 4, and cell 8 stays under the fingers before and after.
         data.startCell    = Math.min(Math.max(bStartCell + ((float) focusX / data.trackWidth) * (bCellCount - data.visibleCells), 0), data.numOfBars - data.visibleCells);
         adapter.notifyDataSetChanged();
         return true;
      }

      @Override
      public boolean onScaleBegin(ScaleGestureDetector detector) {
         bStartCell = data.startCell;
         bCellCount = data.visibleCells;
         // Focus is measured from the left edge of the track area and clamped to 0 when the pinch
         // centre lies left of it.
         focusX     = Math.max((int)detector.getFocusX() - data.dispX + (data.trackWidth), 0);
         lm.setScrollEnabled(false);
         return super.onScaleBegin(detector);
      }
   }
}
