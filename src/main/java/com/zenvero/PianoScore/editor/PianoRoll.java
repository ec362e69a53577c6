/*
 * Piano-roll screen that inflates its layout and hands the Keyboard view to the RollView.
 */
package com.zenvero.PianoScore.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.zenvero.PianoScore.R;

public class PianoRoll extends Fragment {
   private EditorData data;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      data = new ViewModelProvider(requireActivity()).get(EditorData.class);
      return inflater.inflate(R.layout.pianorolleditor, container, false);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      RollView rollView = getActivity().findViewById(R.id.rolleditor);
      // Must happen before any gesture reaches the RollView, which invalidates the attached
      // keyboard on every scroll and pinch.
      rollView.attachKeyboard(getActivity().findViewById(R.id.keyboard));
   }
}
