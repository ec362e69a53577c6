/*
 * Robolectric tests that drive MainActivity's song library through its list and dialogs. Setup
 * stores an empty Mine.musicxml and a preferences file of the same name before the activity is
 * built, so the library lists an imported song with known settings. Helpers find a row by name,
 * long-press a row and pick a dialog action, or hand a picked path back as an activity result and
 * confirm the name dialog. Each step reaches the dialog that the previous step opened through
 * ShadowDialog's latest dialog.
 */
package com.zenvero.PianoScore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Importing a picked file stores its score under the given name; a long press on an imported song's row edits or deletes it; bundled songs offer neither. A completed run marks its row. */
@RunWith(RobolectricTestRunner.class)
public class LibraryEditTest {
    private MainActivity main;
    private FragSongLibrary library;
    private File file;

    @Before
    public void importSong() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        file = new File(app.getFilesDir(), "Mine.musicxml");
        file.createNewFile();
        // commit() writes synchronously, so these settings are stored before the activity is built
        // on the next line. Later asserts check that these exact values (progress 40, complete
        // true) survive an edit.
        app.getSharedPreferences("Mine", 0).edit().putInt("tempo", 90).putInt("difficulty", 2).putInt("progress", 40).putBoolean("complete", true).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work posted to the main thread so the pages and the library's list are filled
        // before the fragment is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Page 1 of the pager is taken as FragSong, whose songLibrary holds the adapter that the
        // helpers search.
        library = ((FragSong) main.sectionsPagerAdapter.fragments.get(1)).songLibrary;
    }

    /**
     * A linear scan for the first row with that name. It returns -1 when the name is absent, which
     * the tests use to assert that a song was removed.
     */
    private int row(String name) {
        for (int i = 0; i < library.songAdapter.getCount(); i++)
            if (library.songAdapter.getItem(i).getName().equals(name)) return i;
        return -1;
    }

    /** Long-presses the row and picks the action; false when the row offers no actions. */
    private boolean choose(String name, int action) {
        ListView list = main.findViewById(R.id.listView);
        // Kept to tell whether the long press showed a new dialog. If the latest dialog is still
        // this one, the row has no actions.
        Dialog before = ShadowDialog.getLatestDialog();
        list.getOnItemLongClickListener().onItemLongClick(list, null, row(name), 0);
        if (ShadowDialog.getLatestDialog() == before) return false;
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, action, action);
        // The item at position action is clicked: 0 opens the edit dialog and 1 the delete
        // confirmation, as the tests below use them. Idling lets that action's follow-up run
        // before the caller reaches for the next dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** Hands a picked file to the library as the picker's result does, names the song and saves it. */
    private void importAs(String path, String name) {
        // Request code 1 and the result_file_path extra are what the library takes as a picked
        // file. The name dialog it opens is then filled in and confirmed.
        main.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("result_file_path", path));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.name)).setText(name);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
    }

    @Test
    public void importedArchiveKeepsItsScoreUnderANameWithADot() throws Exception {
        // A compressed archive with two entries, the score and META-INF/container.xml. The stored
        // file must equal the score entry alone.
        File archive = new File(main.getCacheDir(), "Ode.mxl");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            zip.putNextEntry(new ZipEntry("Ode.xml"));
            zip.write("<score-partwise/>".getBytes());
            zip.putNextEntry(new ZipEntry("META-INF/container.xml"));
            zip.write("<container/>".getBytes());
        }
        // The name contains a dot, yet the stored file is still "Op. 1.musicxml", so the text
        // after the dot is not treated as an extension.
        importAs(archive.getPath(), "Op. 1");
        assertEquals("<score-partwise/>", new String(Files.readAllBytes(new File(main.getFilesDir(), "Op. 1.musicxml").toPath())));
        // the filter goes once round, which lists the songs again
        for (int f = 0; f < 8; f++) main.findViewById(R.id.select).performClick();
        // Once the list is built again, the imported row reports difficulty 3.
        assertEquals(3, library.songAdapter.getItem(row("Op. 1")).getDifficulty());
    }

    @Test
    public void importThatCannotBeStoredAddsNoSong() throws Exception {
        // The path does not exist, so storing fails: the user sees a toast, and no settings and no
        // row are added.
        importAs("/nowhere/Gone.xml", "Gone");
        assertEquals("The song could not be imported", ShadowToast.getTextOfLatestToast());
        assertFalse(main.getSharedPreferences("Gone", 0).contains("tempo"));
        assertEquals(-1, row("Gone"));
        // This time the source file exists, so the refusal below is tied to the "/" in the name.
        File source = new File(main.getCacheDir(), "Ode.xml");
        source.createNewFile();
        importAs(source.getPath(), "AC/DC");
        assertEquals("A song name can't contain /", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, row("AC/DC"));
    }

    @Test
    public void bundledSongOffersNoActions() {
        // A bundled song's long press shows no dialog, so choose returns false before clicking
        // anything.
        assertFalse(choose("Jingle Bells", 1));
    }

    @Test
    public void deleteRemovesFileSettingsAndRow() {
        // Action 1 opens a confirmation, and its yes button carries out the delete.
        assertTrue(choose("Mine", 1));
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // The file, the stored settings and the list row all go.
        assertFalse(file.exists());
        assertFalse(main.getSharedPreferences("Mine", 0).contains("tempo"));
        assertEquals(-1, row("Mine"));
    }

    @Test
    public void deleteOfMissingFileShowsFailureAndKeepsAll() {
        assertTrue(choose("Mine", 1));
        // The file is removed after the confirmation opens but before yes is pressed, so the
        // delete itself fails.
        file.delete();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertEquals(main.getString(R.string.deleteFailure), ShadowToast.getTextOfLatestToast());
        // On failure nothing else is touched: the settings and the row remain.
        assertTrue(main.getSharedPreferences("Mine", 0).contains("tempo"));
        assertTrue(row("Mine") >= 0);
    }

    @Test
    public void editRenamesFileAndMovesSettings() {
        assertTrue(choose("Mine", 0));
        // The edit dialog holds the name, tempo and difficulty controls that are set below.
        Dialog customize = ShadowDialog.getLatestDialog();
        ((EditText) customize.findViewById(R.id.name)).setText("Yours");
        ((SeekBar) customize.findViewById(R.id.tempo)).setProgress(130);
        ((SeekBar) customize.findViewById(R.id.difficulty)).setProgress(4);
        // Yes is pressed on the latest dialog twice, so the second press reaches whatever dialog
        // is on top after the first.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(new File(main.getFilesDir(), "Yours.musicxml").exists());
        assertFalse(file.exists());
        SharedPreferences moved = main.getSharedPreferences("Yours", 0);
        // Seek positions are stored with an offset: tempo position 130 is saved as 150, and
        // difficulty position 4 as 5.
        assertEquals(150, moved.getInt("tempo", 0));
        assertEquals(5, moved.getInt("difficulty", 0));
        // Progress and completion are carried from Mine's settings to Yours', and Mine's settings
        // are cleared.
        assertEquals(40, moved.getInt("progress", 0));
        assertTrue(moved.getBoolean("complete", false));
        assertFalse(main.getSharedPreferences("Mine", 0).contains("tempo"));
        assertEquals("Yours", library.songAdapter.getItem(row("Yours")).getName());
    }

    @Test
    public void completedRunMarksRowWhenLibraryShowsAgain() {
        ListView list = main.findViewById(R.id.listView);
        // Opens Twinkle's info page. Idling lets the page switch finish before its play button is
        // pressed.
        list.performItemClick(null, row("Twinkle Twinkle Little Star"), 0);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.songplay).performClick();
        // The started score activity's result is faked as a finished run with progress 100 and
        // complete set.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("progress", (byte) 100).putExtra("complete", true));
        // Going back shows the library again, and only then is the row's completion read. Jingle
        // Bells was never played, so it stays unmarked.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(library.songAdapter.getItem(row("Twinkle Twinkle Little Star")).isComplete());
        assertFalse(library.songAdapter.getItem(row("Jingle Bells")).isComplete());
    }
}
