// Stand-in for the Material File Picker library's picker screen (not served; declared in the app's
// manifest): lists the folders and matching files of the device's storage, enters a folder on a
// tap (back goes up), and finishes with a tapped file's absolute path.
package com.nbsp.materialfilepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Browses external storage as one list, folders first, then files, by case-insensitive name,
 * filtered by the intent's whole-name pattern and by hiding dot names. Tapping a folder enters it,
 * back climbs until the storage root, and tapping a file finishes with its absolute path as the
 * result.
 */
public class FilePickerActivity extends Activity {
    public static final String RESULT_FILE_PATH = "result_file_path";
    public static final String ARG_FILTER = "arg_filter";
    public static final String ARG_FILTER_DIRECTORIES = "arg_filter_directories";
    public static final String ARG_HIDDEN = "arg_show_hidden";

    private final File root = Environment.getExternalStorageDirectory();
    private File current = root;
    private Pattern filter;
    private boolean filterDirectories, hidden;
    private final List<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String regex = getIntent().getStringExtra(ARG_FILTER);
        filter = regex == null ? null : Pattern.compile(regex);
        filterDirectories = getIntent().getBooleanExtra(ARG_FILTER_DIRECTORIES, false);
        hidden = getIntent().getBooleanExtra(ARG_HIDDEN, false);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        path = new TextView(this);
        path.setPadding(24, 24, 24, 24);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            File file = entries.get(position);
            if (file.isDirectory()) show(file);
            else {
                setResult(RESULT_OK, new Intent().putExtra(RESULT_FILE_PATH, file.getAbsolutePath()));
                finish();
            }
        });
        layout.addView(path);
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        show(root);
    }

    private boolean listed(File file) {
        if (!hidden && file.getName().startsWith(".")) return false;
        if (file.isDirectory() && !filterDirectories) return true;
        return filter == null || filter.matcher(file.getName()).matches();
    }

    /** Lists dir: folders first, then files, each by name. */
    private void show(File dir) {
        current = dir;
        path.setText(dir.getAbsolutePath());
        File[] files = dir.listFiles();
        entries.clear();
        if (files != null) for (File file : files) if (listed(file)) entries.add(file);
        entries.sort(Comparator.comparing((File file) -> !file.isDirectory())
                .thenComparing(File::getName, String.CASE_INSENSITIVE_ORDER));
        adapter.clear();
        for (File file : entries) adapter.add(file.isDirectory() ? file.getName() + "/" : file.getName());
    }

    @Override
    public void onBackPressed() {
        if (current.equals(root) || current.getParentFile() == null) super.onBackPressed();
        else show(current.getParentFile());
    }
}
