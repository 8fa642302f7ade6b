/*
 * Shows a dialog that browses external storage one folder at a time and hands a chosen path to the
 * listener held in its Builder. Builder.build checks that storage is mounted and gives the
 * fragment the builder, with the storage root as both root and current folder. onCreateDialog
 * wires a ListView to mItems through an ArrayAdapter. openDir refills mItems for a folder,
 * notifies the adapter and puts the folder's path in the dialog message. A tap on a folder calls
 * openDir; a tap on a file, or the positive button in folder mode, calls onSelect.
 */
package com.mivolin.imcontrollers.gui.utils.file_chooser;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.mivolin.imcontrollers.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Dialog that lists the folders and files of external storage, lets the user go into a folder and
 * back up, and hands the chosen file (FILE_CHOOSER) or folder (DIRECTORY_CHOOSER) path to its
 * listener. The listener dismisses the dialog.
 */
public class FileChooser_DialogFragment extends DialogFragment {

    public enum ChooserType {
        FILE_CHOOSER,
        DIRECTORY_CHOOSER
    }

    public interface ChooserListener {
        void onSelect(String path);
    }

    public static class Builder {

        /**
         * Fixed at construction: FILE_CHOOSER lists and returns files, while DIRECTORY_CHOOSER
         * lists folders only and returns the current folder through the positive button.
         */
        private final ChooserType mChooserType;
        private final ChooserListener mListener;
        private String[] mFileFormats;
        private String mDialogTitle;
        private String mSelectDirectoryButtonText;
        /**
         * 0 means no colour was set, and onShow then leaves the button's colour alone.
         */
        private int mSelectDirectoryButtonTextColor;
        private boolean mNeedButtonCreateFolder;

        public Builder(ChooserType chooserType, ChooserListener listener) {
            mChooserType = chooserType;
            mListener = listener;
        }

        /**
         * The chooser always returns one path; callers pass false.
         */
        public Builder setMultipleFileSelectionEnabled(boolean enabled) {
            // The argument is ignored and nothing is stored.
            return this;
        }

        /**
         * Only files with one of these extensions (after the last dot, compared exactly) are
         * listed.
         */
        public Builder setFileFormats(String[] fileFormats) {
            mFileFormats = fileFormats;
            return this;
        }

        public Builder setDialogTitle(String dialogTitle) {
            mDialogTitle = dialogTitle;
            return this;
        }

        public Builder setSelectDirectoryButtonText(String text) {
            mSelectDirectoryButtonText = text;
            return this;
        }

        /**
         * @param colorRes colour resource id
         */
        public Builder setSelectDirectoryButtonTextColor(int colorRes) {
            mSelectDirectoryButtonTextColor = colorRes;
            return this;
        }

        public Builder setNeedButtonCreateFolder(boolean need) {
            mNeedButtonCreateFolder = need;
            return this;
        }

        public FileChooser_DialogFragment build() throws ExternalStorageNotAvailableException {
            String state = Environment.getExternalStorageState();
            // Both read-write and read-only mounts pass; any other state throws, carrying the
            // state string.
            if (!Environment.MEDIA_MOUNTED.equals(state)
                    && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                throw new ExternalStorageNotAvailableException(state);
            }
            FileChooser_DialogFragment fragment = new FileChooser_DialogFragment();
            fragment.mBuilder = this;
            // The storage root is the top limit for browsing: openDir shows no ".." entry there.
            fragment.mRoot = Environment.getExternalStorageDirectory();
            fragment.mDir = fragment.mRoot;
            return fragment;
        }
    }

    /**
     * Set only by build; a fragment the system re-creates has none, which onCreate checks.
     */
    private Builder mBuilder;
    private File mRoot;
    private File mDir;
    private Item mParentItem;
    private final List<Item> mItems = new ArrayList<>();
    private ArrayAdapter<Item> mAdapter;
    private AlertDialog mDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system (e.g. after rotation) without its builder and listener: close.
        if (mBuilder == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = requireContext();

        // The adapter wraps mItems itself, so openDir changes that list and only has to call
        // notifyDataSetChanged.
        mAdapter = new ArrayAdapter<Item>(context, android.R.layout.simple_list_item_1, mItems) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                Item item = getItem(position);
                // The parent entry shows as "..", folders get a trailing slash, and files show
                // their bare name.
                view.setText(item == mParentItem ? ".." : item.isDirectory() ? item.getName() + "/" : item.getName());
                view.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
                return view;
            }
        };
        ListView listView = new ListView(context);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item item = mItems.get(position);
                if (item.isDirectory()) {
                    // The ".." entry resolves to the parent of the current folder rather than to
                    // its stored path.
                    openDir(item == mParentItem ? mDir.getParentFile() : item);
                } else {
                    // Choosing a file does not close the dialog here; closing is left to the
                    // listener.
                    mBuilder.mListener.onSelect(item.getAbsolutePath());
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(mBuilder.mDialogTitle)
                .setMessage(mDir.getAbsolutePath())
                .setView(listView)
                .setNegativeButton(android.R.string.cancel, null);
        if (mBuilder.mChooserType == ChooserType.DIRECTORY_CHOOSER) {
            // Without custom text the button falls back to the platform OK label.
            String text = mBuilder.mSelectDirectoryButtonText != null
                    ? mBuilder.mSelectDirectoryButtonText : context.getString(android.R.string.ok);
            builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Returns the folder now open, not a tapped list entry.
                    mBuilder.mListener.onSelect(mDir.getAbsolutePath());
                }
            });
        }
        if (mBuilder.mNeedButtonCreateFolder) {
            // The null listener here is replaced in onShow, because the dialog's buttons exist
            // only once it is shown.
            builder.setNeutralButton(R.string.but_create, null);
        }
        mDialog = builder.create();
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The stored value is looked up as a colour resource id, so it must be one.
                if (mBuilder.mSelectDirectoryButtonTextColor != 0
                        && mBuilder.mChooserType == ChooserType.DIRECTORY_CHOOSER) {
                    mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                            ContextCompat.getColor(context, mBuilder.mSelectDirectoryButtonTextColor));
                }
                if (mBuilder.mNeedButtonCreateFolder) {
                    // Set here so the click does not close the chooser.
                    mDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showCreateFolderDialog(context);
                        }
                    });
                }
            }
        });
        // Fills the list before the dialog is first shown; mAdapter and mDialog are set by now, so
        // the adapter is notified and the message set.
        openDir(mDir);
        return mDialog;
    }

    private void showCreateFolderDialog(Context context) {
        final EditText etName = new EditText(context);
        etName.setSingleLine(true);
        new AlertDialog.Builder(context)
                .setTitle(R.string.but_create)
                .setView(etName)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = etName.getText().toString().trim();
                        // An empty or all-space name is ignored. mkdir returns false if the folder
                        // exists or cannot be made, and the list is then left as is.
                        if (!name.isEmpty() && new File(mDir, name).mkdir()) {
                            // Reopening the current folder refreshes the list so the new folder
                            // appears.
                            openDir(mDir);
                        }
                    }
                })
                .show();
    }

    /**
     * Lists dir: ".." first unless dir is the storage root, then folders, then files (files only
     * for FILE_CHOOSER, and only of the given formats).
     */
    private void openDir(File dir) {
        mDir = dir;
        mItems.clear();
        mParentItem = null;
        // No ".." entry at the storage root, nor at a folder without a parent.
        if (!dir.equals(mRoot) && dir.getParentFile() != null) {
            mParentItem = new Item(dir.getParent(), null);
        }
        List<Item> children = new ArrayList<>();
        // listFiles gives null when the folder cannot be read, and then only ".." is shown.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Folders are always listed so the user can go into them; files are listed only in
                // file mode and only when isOfFormats accepts them.
                if (file.isDirectory() || (mBuilder.mChooserType == ChooserType.FILE_CHOOSER && isOfFormats(file))) {
                    children.add(new Item(file.getAbsolutePath(), null));
                }
            }
        }
        // Sorted by the natural order of Item, without the ".." entry, which is put first
        // afterwards.
        Collections.sort(children);
        if (mParentItem != null) {
            mItems.add(mParentItem);
        }
        mItems.addAll(children);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (mDialog != null) {
            mDialog.setMessage(dir.getAbsolutePath());
        }
    }

    private boolean isOfFormats(File file) {
        // Without a format list every file is accepted.
        if (mBuilder.mFileFormats == null) {
            return true;
        }
        String name = file.getName();
        // The last dot decides: "backup.tar.gz" has extension "gz", a name with no dot is
        // rejected, and ".nomedia" gives "nomedia".
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        String extension = name.substring(dot + 1);
        for (String format : mBuilder.mFileFormats) {
            // Exact, case-sensitive match, so "TXT" does not match "txt".
            if (format.equals(extension)) {
                return true;
            }
        }
        return false;
    }
}
