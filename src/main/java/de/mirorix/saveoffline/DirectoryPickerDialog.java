/*
 * A dialog fragment that lets the user walk the file system one directory at a time and, on OK,
 * hands the absolute path of the shown directory to a listener. newInstance stores the start path
 * in the arguments. onCreateDialog builds the list and the dialog, then calls showDirectory, which
 * fills both and is called again on every tap. The listener lives only in a field set by
 * setListener; it is not part of the arguments.
 */
package de.mirorix.saveoffline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.mirorix.alpregio.Angebote.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Browses the directories, from a given one or the external storage, and reports the one shown
 * when the user confirms it.
 */
public class DirectoryPickerDialog extends DialogFragment {
    private static final String ARG_PATH = "path";
    private static final String PARENT = "..";

    private DirectoryPickerListener listener;
    /**
     * The directory on screen. Taps resolve names against it, and OK reports it.
     */
    private File current;
    private AlertDialog dialog;
    private ArrayAdapter<String> adapter;

    public static DirectoryPickerDialog newInstance(String path) {
        DirectoryPickerDialog picker = new DirectoryPickerDialog();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        picker.setArguments(args);
        return picker;
    }

    public void setListener(DirectoryPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments or a path, browsing starts at the root of external storage.
        String path = getArguments() != null ? getArguments().getString(ARG_PATH) : null;
        current = path != null ? new File(path) : Environment.getExternalStorageDirectory();
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        ListView list = new ListView(getActivity());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = adapter.getItem(position);
                // ".." moves to the parent. Any other entry is a subdirectory name resolved
                // against current.
                showDirectory(PARENT.equals(name) ? current.getParentFile() : new File(current, name));
            }
        });
        // Cancel has no click listener, so dismissing the dialog reports nothing.
        dialog = new AlertDialog.Builder(getActivity()).setView(list)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onDirectorySelected(current.getAbsolutePath());
                        }
                    }
                }).setNegativeButton(R.string.Abbrechen, null).create();
        // showDirectory uses both the adapter and the dialog, so it can only run after both exist.
        showDirectory(current);
        return dialog;
    }

    /**
     * Shows the directory's subdirectories, after ".." when it has a parent.
     */
    private void showDirectory(File directory) {
        current = directory;
        List<String> names = new ArrayList<>();
        // listFiles returns null for a missing or unreadable directory. The list then holds only
        // "..", and only when there is a parent.
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory() && !child.isHidden()) {
                    names.add(child.getName());
                }
            }
        }
        // Sorting happens before ".." is inserted, so ".." always stays first.
        Collections.sort(names);
        if (directory.getParentFile() != null) {
            names.add(0, PARENT);
        }
        adapter.clear();
        adapter.addAll(names);
        dialog.setTitle(directory.getAbsolutePath());
    }

    public interface DirectoryPickerListener {
        void onDirectorySelected(String offlineDir);
    }
}
