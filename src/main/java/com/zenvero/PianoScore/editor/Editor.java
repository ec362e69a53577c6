/*
 * Hosts the editor screen full-screen with the display kept on, initializes the activity-scoped
 * EditorData view model with the device's pixel width, and swaps the fragment in the placeholder
 * to match the model's mode.
 */
package com.zenvero.PianoScore.editor;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.zenvero.PianoScore.R;

public class Editor extends AppCompatActivity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The no-title feature has to be requested before setContentView adds the layout, or the
        // window rejects the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.editor);
        EditorData data = new ViewModelProvider(this).get(EditorData.class);
        data.initialize(this, Resources.getSystem().getDisplayMetrics().widthPixels);
        showFragment(data);
    }

    /**
     * Replaces whatever fills the placeholder with a new Overview or PianoRoll; if the mode
     * matches neither, the transaction is never committed.
     */
    void showFragment(EditorData data) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (data.mode == Mode.OVERVIEW) {transaction.replace(R.id.placeholder, new Overview()); transaction.commit();}
        if (data.mode == Mode.PIANOROLL) {transaction.replace(R.id.placeholder, new PianoRoll()); transaction.commit();}
    }
}
