/*
 * Drives MainActivity and the picker activity under Robolectric: it seeds external storage with a
 * folder and four files, starts the picker from the plus button, checks which entries are listed,
 * clicks one and hands the picker's result back to MainActivity.
 */
package com.zenvero.PianoScore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nbsp.materialfilepicker.ui.FilePickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The plus button with storage permission opens the picker; a picked MusicXML file opens the customize dialog with its name. */
@RunWith(RobolectricTestRunner.class)
public class FilePickerTest {
    @Test
    public void pickerListsMatchingFilesAndReturnsPickedPath() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        new File(root, "sub").mkdirs();
        // Only the folder, the .musicxml and the hidden .xml should be listed; the text file and
        // the name ending in .bak must be left out.
        for (String name : new String[]{"Ode.musicxml", "notes.txt", ".old.xml", "a.xml.bak"}) new File(root, name).createNewFile();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.plus).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();

        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, started.intent).setup().get();
        // The list is found by position as the second child of the picker's root view.
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        ListAdapter adapter = list.getAdapter();
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) shown.add(adapter.getItem(i));
        // The folder comes first with a trailing slash, then the files, the hidden one included.
        assertEquals(List.of("sub/", ".old.xml", "Ode.musicxml"), shown);
        // Position 2 is Ode.musicxml.
        list.performItemClick(null, 2, 2);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(new File(root, "Ode.musicxml").getAbsolutePath(), result.getStringExtra("result_file_path"));

        // Hands the picker's intent back to MainActivity as an OK result for the original request;
        // the request code must be 1 and the dialog shows the name without its .musicxml
        // extension.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals(1, started.requestCode);
        assertEquals("Ode", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.name)).getText().toString());
    }
}
