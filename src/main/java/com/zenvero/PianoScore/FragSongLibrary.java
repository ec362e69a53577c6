/*
 * Shows the song library: bundled MusicXML scores from the app's assets and imported ones from its
 * private files folder, each with a preferences file of the same name holding tempo, difficulty,
 * progress and completion. A filter in the activity-scoped MenuData, cycled by the select button,
 * decides which songs listMusicXMLFiles returns to the adapter. Tapping a row stores the song in
 * MenuData and opens FragSongInfo. A long press on an imported song opens showCustomize to edit it
 * or deleteItem to remove it, and showCustomize also stores new imports. Each of these keeps the
 * song file, its preferences and the adapter's rows in step.
 */
package com.zenvero.PianoScore;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.zenvero.PianoScore.ui.SongAdapter;
import com.nbsp.materialfilepicker.MaterialFilePicker;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FragSongLibrary extends Fragment implements View.OnClickListener {
    /**
     * Matches names ending in .mxl, .musicxml or .xml, the only files the picker offers.
     */
    private static Pattern allowedExtensions = Pattern.compile(".*\\.(mxl$|musicxml$|xml$)");
    /**
     * Shared with the activity and its other fragments; holds the current filter, the selected
     * song and the tempo being edited.
     */
    private MenuData data;
    SongAdapter songAdapter;
    private ListView listView;
    private TextView selector;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_song_library, container, false);
    }

    @SuppressLint("CutPasteId")
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoping to the activity lets the filter and selected song outlive this fragment when it
        // is replaced by FragSongInfo.
        data = new ViewModelProvider(requireActivity()).get(MenuData.class);

        // The buttons, selector and list are found through the activity, so these ids must exist
        // in its view tree once this view is created.
        Objects.requireNonNull(getActivity()).findViewById(R.id.plus).setOnClickListener(this);
        Objects.requireNonNull(getActivity()).findViewById(R.id.select).setOnClickListener(this);

        selector = getActivity().findViewById(R.id.selector);
        setSelectorText();

        listView = getActivity().findViewById(R.id.listView);
        listView.setDivider(new ColorDrawable(0x40ffffff));
        listView.setDividerHeight(3);
        // The first list uses the stored filter, so coming back to the library keeps the last
        // chosen filter.
        ArrayList<SongData> songFiles = listMusicXMLFiles(data.selectFilter);
        // songFiles stays referenced by the long-press handler, which hands it to deleteItem to
        // remove rows.
        songAdapter = new SongAdapter(getActivity(), songFiles);
        listView.setAdapter(songAdapter);
        // A long press on an imported song offers to edit or delete it; bundled songs offer neither.
        listView.setOnItemLongClickListener((parent, view1, position, id) -> {
            SongData song = songAdapter.getItem(position);
            if (!song.getCustom()) return false;
            new AlertDialog.Builder(getActivity()).setItems(R.array.songActions, (d, which) -> {
                // Index 0 edits; the song name goes in as path, which showCustomize only reads for
                // new imports.
                if (which == 0) showCustomize(song.getName(), song, position);
                else deleteItem(song, position, songFiles);
            }).show();
            return true;
        });
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            data.songData = songAdapter.getItem(position);
            // Assumes the parent is a FragSong; adding to the back stack lets Back return to this
            // list.
            FragmentTransaction transaction = ((FragSong)getParentFragment()).getChildFragmentManager().beginTransaction().replace(R.id.fragment_holder, new FragSongInfo());
            transaction.addToBackStack(null);
            transaction.commit();
        });
    }

    @Override
    public void onClick(@NonNull View vi) {
        // Without storage permission it only asks for it, so the user must press plus again once
        // it is granted.
        if (vi.getId() == R.id.plus) {
            if (ContextCompat.checkSelfPermission(Objects.requireNonNull(getActivity()), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                new MaterialFilePicker().withActivity(getActivity()).withRequestCode(1).withFilter(allowedExtensions).withFilterDirectories(false).withHiddenFiles(true).start();
            }
        }
        // Starts the score screen for the selected song, or shows a toast when none is selected.
        if (vi.getId() == R.id.resume) {
            if (data.songData == null) {
                Toast.makeText(getActivity(), getResources().getString(R.string.noSong), Toast.LENGTH_SHORT).show();
            } else {
                Intent intent =new Intent(getActivity(), ScoreActivity.class);
                intent.putExtra("filename", data.songData.getName());
                intent.putExtra("custom", data.songData.getCustom());
                intent.putExtra("bpm", data.songData.getTempo());
                intent.putExtra("progress", data.songData.getProgress());
                // The premium lock is passed on only for premium songs when the user is not
                // subscribed.
                intent.putExtra("premium", data.songData.getPremium() && !Global.global.subscribed);
                startActivityForResult(intent, 2);
            }

        }
        if (vi.getId() == R.id.select) {
            // Cycles through the eight filters 0 to 7: from 7 it becomes 8 and wraps to 0.
            data.selectFilter++;
            if (data.selectFilter==8) {
                data.selectFilter = 0;
            }
            setSelectorText();
            // The rows are rebuilt from scratch so they match the new filter.
            songAdapter.clear();
            songAdapter.addAll(listMusicXMLFiles(data.selectFilter));
            songAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps filter 0 to all songs, 1 to 5 to difficulty levels, 6 to imported songs and 7 to songs
     * with a MIDI file. Any other value leaves the label unchanged.
     */
    private void setSelectorText() {
        switch (data.selectFilter) {
            case 0:
                selector.setText(R.string.allSongs);
                selector.setTextColor(Color.parseColor("#FFFFFF"));
                break;
            case 1:
                selector.setText(R.string.d1);
                selector.setTextColor(Color.parseColor("#90cc26"));
                break;
            case 2:
                selector.setText(R.string.d2);
                selector.setTextColor(Color.parseColor("#cbda18"));
                break;
            case 3:
                selector.setText(R.string.d3);
                selector.setTextColor(Color.parseColor("#f1d929"));
                break;
            case 4:
                selector.setText(R.string.d4);
                selector.setTextColor(Color.parseColor("#f3a72a"));
                break;
            case 5:
                selector.setText(R.string.d5);
                selector.setTextColor(Color.parseColor("#e8532d"));
                break;
            case 6:
                selector.setText(R.string.custom);
                selector.setTextColor(Color.parseColor("#961EDC"));
                break;
            case 7:
                selector.setText(R.string.playback);
                selector.setTextColor(Color.parseColor("#306f99"));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows from their current SongData objects; skipped until the adapter has been
        // made.
        if (songAdapter!=null) songAdapter.notifyDataSetChanged();
    }

    @SuppressLint("ClickableViewAccessibility")
    public void showCustomize(@NonNull String path, SongData songData, int position) {
        try {
            final Dialog dialog = new Dialog(Objects.requireNonNull(getActivity()));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.customize);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            final SeekBar tempoBar = dialog.findViewById(R.id.tempo);
            final SeekBar difficultyBar = dialog.findViewById(R.id.difficulty);
            final TextView textBox =  dialog.findViewById(R.id.text);
            final EditText editText = dialog.findViewById(R.id.name);
            final TextView difficulty = dialog.findViewById(R.id.diff);
            // A one-element array so the listeners below can change the difficulty from inside
            // their lambdas.
            final byte[] diff = new byte[1];

            // A new import starts at 120 bpm and difficulty 3.
            if (songData==null) {
                data.tempo = 120;
                diff[0] = 3;
                difficulty.setText(R.string.d3);
                difficulty.setTextColor(Color.parseColor("#f1d929"));
                // Takes the last path part and cuts its final extension: "/sdcard/Music/Song
                // One.mxl" gives "Song One".
                String filename = path.substring(path.lastIndexOf("/") + 1).replaceFirst("[.][^.]+$", "");
                // Only letters, digits, spaces, underscores and German umlauts are prefilled; any
                // other name leaves a prompt to type one.
                if (filename.matches("[a-zA-Z0-9 _äöüÄÖÜ]+")) editText.setText(filename);
                else editText.setText(R.string.putName);
            } else {
                editText.setText(songData.getName());
                data.tempo = songData.getTempo();
                diff[0] = songData.getDifficulty();
                // A stored difficulty outside 1 to 5 leaves the label as the layout set it.
                switch (diff[0]) {
                    case 1:
                        difficulty.setText(R.string.d1);
                        difficulty.setTextColor(Color.parseColor("#90cc26"));
                        break;
                    case 2:
                        difficulty.setText(R.string.d2);
                        difficulty.setTextColor(Color.parseColor("#cbda18"));
                        break;
                    case 3:
                        difficulty.setText(R.string.d3);
                        difficulty.setTextColor(Color.parseColor("#f1d929"));
                        break;
                    case 4:
                        difficulty.setText(R.string.d4);
                        difficulty.setTextColor(Color.parseColor("#f3a72a"));
                        break;
                    case 5:
                        difficulty.setText(R.string.d5);
                        difficulty.setTextColor(Color.parseColor("#e8532d"));
                        break;
                }
            }

            // The bar counts from 20 bpm, so 120 bpm is position 100 and the text shows 100 + 20 =
            // 120.
            tempoBar.setProgress(data.tempo-20);
            textBox.setText(String.format(getString(R.string.bpm), tempoBar.getProgress()+20));
            tempoBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Keeps data.tempo current so submit can read it without asking the bar.
                    data.tempo = progress + 20;
                    textBox.setText(String.format(getString(R.string.bpm), data.tempo));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });

            // The bar counts from difficulty 1, so difficulty 3 is position 2.
            difficultyBar.setProgress(diff[0]-1);
            difficultyBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Position 0 to 4 becomes difficulty 1 to 5, and the label and color follow.
                    diff[0] = (byte) (progress + 1);
                    switch (diff[0]) {
                        case 1:
                            difficulty.setText(R.string.d1);
                            difficulty.setTextColor(Color.parseColor("#90cc26"));
                            break;
                        case 2:
                            difficulty.setText(R.string.d2);
                            difficulty.setTextColor(Color.parseColor("#cbda18"));
                            break;
                        case 3:
                            difficulty.setText(R.string.d3);
                            difficulty.setTextColor(Color.parseColor("#f1d929"));
                            break;
                        case 4:
                            difficulty.setText(R.string.d4);
                            difficulty.setTextColor(Color.parseColor("#f3a72a"));
                            break;
                        case 5:
                            difficulty.setText(R.string.d5);
                            difficulty.setTextColor(Color.parseColor("#e8532d"));
                            break;
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });

            final Button submit = dialog.findViewById(R.id.yes);

            submit.setOnClickListener( v -> {
                // Every check runs so each failing one shows its toast; nothing is stored unless
                // all pass.
                boolean condition = true;
                String name = String.valueOf(editText.getText());
                // A slash would make the name a path, which preferences files and song files refuse.
                if (name.contains("/")) {
                    Toast.makeText(getActivity(), "A song name can't contain /", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each song's settings live in a preferences file named after it; a stored "tempo"
                // marks the name as taken.
                SharedPreferences songPrefs = Objects.requireNonNull(getActivity()).getSharedPreferences(name, Context.MODE_PRIVATE);
                // A name of only spaces counts as empty.
                if (editText.getText().toString().trim().length() == 0) {
                    condition = false;
                    Toast.makeText(getActivity(), "Give the song a name", Toast.LENGTH_SHORT).show();
                }
                if (songData==null) {
                    if (songPrefs.contains("tempo")) {
                        condition = false;
                        Toast.makeText(getActivity(), "Songname already exists!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // An edited song may keep its own name without counting as a clash.
                    if (songPrefs.contains("tempo") && !editText.getText().toString().equals(songData.getName())) {
                        condition = false;
                        Toast.makeText(getActivity(), "Songname already exists!", Toast.LENGTH_SHORT).show();
                    }
                }
                if (condition)
                    if (songData==null) {
                        File source = new File(path, "");
                        File destination;
                        // A name ending in .mxl is a compressed score and is unpacked; any other
                        // ending is copied as it is.
                        if (path.substring(path.lastIndexOf(".") + 1).equals("mxl")) {
                            try {
                                unzip(new FileInputStream(source), name);
                            } catch (IOException ioe) {
                                // A file that could not be stored gets no settings and no row.
                                ioe.printStackTrace();
                                Toast.makeText(getActivity(), "The song could not be imported", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else {
                            // Every imported score is stored as <name>.musicxml, which
                            // listMusicXMLFiles and deleteItem rely on.
                            destination = new File(Objects.requireNonNull(getActivity()).getFilesDir(), name + ".musicxml");
                            try {
                                copyFile(source, destination);
                            } catch (IOException ioe) {
                                // A file that could not be stored gets no settings and no row.
                                ioe.printStackTrace();
                                Toast.makeText(getActivity(), "The song could not be imported", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // Settings are written only after the file is stored, so a failed import
                        // leaves the name free.
                        songPrefs.edit().putInt("tempo", data.tempo).apply();
                        songPrefs.edit().putInt("difficulty", diff[0]).apply();
                        dialog.dismiss();
                        // A row is added only if the current filter would list it: with filter 3
                        // and difficulty 3 it appears, with filter 7 it does not, as a new import
                        // has no MIDI flag.
                        if (songPrefs.getInt("difficulty", 0) == data.selectFilter || data.selectFilter == 0 || data.selectFilter == 6) songAdapter.add(new SongData(name,true,data.tempo, (byte) 0, diff[0], true,false));
                        songAdapter.notifyDataSetChanged();
                    } else {
                        // editing an existing song asks for confirmation before renaming it
                        dialog.dismiss();
                        // The rename waits for this second dialog, which is cancelled only by its
                        // own button.
                        final Dialog dialog2 = new Dialog(getActivity());
                        dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog2.setContentView(R.layout.changeconfirmation);
                        dialog2.setCanceledOnTouchOutside(false);
                        dialog2.show();
                        final Button cancel2 = dialog2.findViewById(R.id.cancel);
                        cancel2.setOnClickListener(v1 -> dialog2.dismiss());
                        final Button submit2 = dialog2.findViewById(R.id.yes);
                        submit2.setOnClickListener(v12 -> {
                            // The file is renamed first, and the old settings and progress move to
                            // the new name only when the rename succeeds. If it fails, nothing
                            // changes and the confirmation dialog stays open.
                            if (new File(Objects.requireNonNull(getActivity()).getFilesDir(), songData.getName() + ".musicxml").renameTo(new File(Objects.requireNonNull(getActivity()).getFilesDir(), name + ".musicxml"))) {
                                // These are the settings under the old name; when the name is
                                // unchanged they share one file with renamedPrefs, so the keys
                                // removed here are written back below.
                                SharedPreferences before = Objects.requireNonNull(getActivity()).getSharedPreferences(songData.getName(), Context.MODE_PRIVATE);
                                // Progress and completion are read before the removal below.
                                int progress = before.getInt("progress", 0);
                                boolean complete = before.getBoolean("complete", false);
                                before.edit().remove("tempo").apply();
                                before.edit().remove("difficulty").apply();
                                before.edit().remove("progress").apply();
                                before.edit().remove("complete").apply();
                                SharedPreferences renamedPrefs = Objects.requireNonNull(getActivity()).getSharedPreferences(name, Context.MODE_PRIVATE);
                                songData.setName(name);
                                songData.setTempo(data.tempo);
                                songData.setDifficulty(diff[0]);
                                songAdapter.notifyDataSetChanged();
                                // Clicking the row runs the item listener, which stores the edited
                                // song in MenuData and opens its info screen.
                                listView.performItemClick(listView.getChildAt(position), position, listView.getItemIdAtPosition(position));
                                // Tempo and difficulty take the edited values, while progress and
                                // completion carry over from the old name.
                                renamedPrefs.edit().putInt("tempo", data.tempo).apply();
                                renamedPrefs.edit().putInt("difficulty", diff[0]).apply();
                                renamedPrefs.edit().putInt("progress", progress).putBoolean("complete", complete).apply();
                                dialog2.dismiss();
                            }
                        });
                    }
            } );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies src to dst byte for byte, overwriting dst; both streams are closed even when an
     * exception is thrown.
     */
    private static void copyFile(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            try (OutputStream out = new FileOutputStream(dst)) {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }

    /**
     * Unpacks a compressed score into the files folder as <name>.musicxml. Read failures pass to
     * the caller, which then stores no settings.
     */
    private void unzip(InputStream input, String name) throws IOException {
        try (ZipInputStream inputStream = new ZipInputStream(new BufferedInputStream(input))) {
            final int BUFFER_SIZE = 8192;
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            ZipEntry entry;
            // Only the score is written: the container description under META-INF and any file
            // that is not MusicXML are skipped.
            while ((entry = inputStream.getNextEntry()) != null) {
                // The name must end in .musicxml or .xml as a whole, with matching case.
                if (entry.getName().startsWith("META-INF/") || !entry.getName().matches(".*\\.(musicxml|xml)")) continue;
                // Every kept entry writes to this same file, so with several the last one remains.
                File destination = new File(Objects.requireNonNull(getActivity()).getFilesDir(), name + ".musicxml");
                try (FileOutputStream output = new FileOutputStream(destination)) {
                    while ((len = inputStream.read(buffer)) != -1) {
                        output.write(buffer, 0, len);
                    }
                }
            }
        }
    }

    /**
     * After the user confirms, deletes the imported song's file and settings and removes its row.
     * The settings are cleared only when the file was deleted.
     */
    public void deleteItem(SongData songData, final int position, List<SongData> songFiles) {
        final Dialog dialog = new Dialog(Objects.requireNonNull(getActivity()));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.deleteconfirmation);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        final Button no = dialog.findViewById(R.id.no);
        no.setOnClickListener(v -> dialog.dismiss());
        final Button yes = dialog.findViewById(R.id.yes);
        yes.setOnClickListener(v -> {
            File file = new File(Objects.requireNonNull(Objects.requireNonNull(getActivity()).getFilesDir() + "/" + songData.getName() + ".musicxml"));
            // A file that is already gone counts as a failure too, and then its settings and row
            // stay.
            if (file.exists() ? !file.delete() : true) Toast.makeText(getActivity(), R.string.deleteFailure, Toast.LENGTH_SHORT).show();
            else {
                SharedPreferences sharedPreferences = Objects.requireNonNull(getActivity()).getSharedPreferences(songData.getName(), Context.MODE_PRIVATE);
                sharedPreferences.edit().remove("tempo").apply();
                sharedPreferences.edit().remove("difficulty").apply();
                sharedPreferences.edit().remove("progress").apply();
                sharedPreferences.edit().remove("complete").apply();
                // Removes the first element equal to the one at position from the list the adapter
                // was built with.
                songFiles.remove(songFiles.get(position));
                songAdapter.notifyDataSetChanged();
                listView.clearChoices();
                // Clears the selection so the resume button no longer points at the deleted song.
                data.songData = null;
            }
            dialog.dismiss();
        });
    }

    /**
     * Lists bundled songs first, then imported ones, keeping those that fit the filter; difficulty
     * is the filter value described in setSelectorText. Each song's settings come from its
     * preferences, with defaults for missing keys.
     */
    private ArrayList<SongData> listMusicXMLFiles(byte difficulty) {
        String[] assetNames;
        String[] fileNames;
        ArrayList<SongData> songFiles = new ArrayList<>();
        try {
            assetNames = Objects.requireNonNull(getActivity()).getAssets().list("");
            for (String fileName : assetNames) {
                String ending = fileName.substring(fileName.lastIndexOf(".") + 1);
                if (ending.equals("musicxml")) {
                    // Bundled names are cut at the first dot, so "Op. 1.musicxml" becomes "Op".
                    String fileNameNoEnding = fileName.replaceAll("\\..*", "");
                    SharedPreferences test = getActivity().getSharedPreferences(fileNameNoEnding, Context.MODE_PRIVATE);
                    // A song supports filter 7 when a .mid file of the same name sits beside it in
                    // the assets.
                    boolean midiExists = new ArrayList<String>(Arrays.asList(Objects.requireNonNull(getResources().getAssets().list("")))).contains(fileNameNoEnding + ".mid");
                    // A bundled song with no stored difficulty reads as 0 and is listed only under
                    // filters 0 and 7; filter 6 never lists bundled songs.
                    if (test.getInt("difficulty", 0)==difficulty || difficulty==0 || (difficulty==7 && midiExists)) {
                        // Missing settings default to 120 bpm, progress 0 and not premium; stored
                        // progress is narrowed to a byte.
                        SongData song = new SongData(fileNameNoEnding, false, test.getInt("tempo", 120), (byte) test.getInt("progress", 0), (byte) test.getInt("difficulty", 0), test.getBoolean("premium", false),midiExists);
                        song.setComplete(test.getBoolean("complete", false));
                        songFiles.add(song);
                    }
                }
            }
            // Imported songs come from the app's private files folder, where showCustomize stores
            // them.
            fileNames = getActivity().getFilesDir().list();
            for (String fileName : fileNames) {
                String ending = fileName.substring(fileName.lastIndexOf(".") + 1);
                if (ending.equals("musicxml")) {
                    // Only the ending is cut, so a saved name may hold a dot: "Op. 1.musicxml" is "Op. 1".
                    String fileNameNoEnding = fileName.substring(0, fileName.lastIndexOf("."));
                    SharedPreferences test = getActivity().getSharedPreferences(fileNameNoEnding, Context.MODE_PRIVATE);
                    // For imported songs the MIDI file is looked for in the same files folder.
                    boolean midiExists = new ArrayList<String>(Arrays.asList(Objects.requireNonNull(getActivity().getFilesDir().list()))).contains(fileNameNoEnding + ".mid");
                    // Unlike bundled songs, imported ones are also listed under filter 6.
                    if (test.getInt("difficulty", 0)==difficulty || difficulty==0 || difficulty==6  || (difficulty==7 && midiExists)) {
                        // An imported song without a stored premium flag counts as premium.
                        SongData song = new SongData(fileNameNoEnding, true, test.getInt("tempo", 120), (byte) test.getInt("progress", 0), (byte) test.getInt("difficulty", 0), test.getBoolean("premium", true), midiExists);
                        song.setComplete(test.getBoolean("complete", false));
                        songFiles.add(song);
                    }
                }
            }
        } catch (IOException e) {
            // unreadable assets leave the list as collected so far
        }
        return songFiles;
    }
}
