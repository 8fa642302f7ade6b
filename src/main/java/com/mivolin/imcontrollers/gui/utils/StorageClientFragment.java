/*
 * Lets the user pick an image through the system document picker and shows it in a dialog. Any
 * options-menu selection launches an ACTION_OPEN_DOCUMENT request for openable image files.
 * onActivityResult passes the returned URI to showImage, which hands it to ImageDialogFragment
 * under the "URI" argument. That dialog reads the file's metadata and decodes the bitmap on an
 * AsyncTask, then places the bitmap in an ImageView on the main thread.
 */
package com.mivolin.imcontrollers.gui.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.FileDescriptor;
import java.io.IOException;

public class StorageClientFragment extends Fragment {

    public static final String TAG = "StorageClientFragment";

    // Request code for READ_REQUEST_CODE.
    // Can be any integer value.
    private static final int READ_REQUEST_CODE = 1337;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enable the options menu
        setHasOptionsMenu(true);
    }

    /**
     * Every menu item, whatever its id, starts the picker and reports the event as consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        performFileSearch();
        return true;
    }

    public void performFileSearch() {

        // ACTION_OPEN_DOCUMENT is the intent to choose a file via the system's file
        // browser.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

        // Filter to only show results that can be "opened", such as a
        // file (as opposed to a list of contacts or timezones)
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // Filter to show only images, using the image MIME data type.
        intent.setType("image/*");

        startActivityForResult(intent, READ_REQUEST_CODE);
    }

    /**
     * Only this fragment's request code with RESULT_OK is handled, so cancelled picks are ignored.
     * A null result intent leaves uri null, which showImage skips.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        if (requestCode == READ_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Uri uri = null;
            if (resultData != null) {
                uri = resultData.getData();
            }
            showImage(uri);
        }
    }

    /**
     * Requires an attached activity for the fragment manager. The "URI" key must match the one
     * read in ImageDialogFragment.onCreate.
     */
    public void showImage(Uri uri) {
        if (uri != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            ImageDialogFragment imageDialogFragment = new ImageDialogFragment();
            Bundle args = new Bundle();
            args.putParcelable("URI", uri);
            imageDialogFragment.setArguments(args);
            imageDialogFragment.show(fm, "image_dialog");
        }
    }

    /**
     * Declared as a public static nested class so the framework can recreate it; its only input
     * travels through the arguments bundle.
     */
    public static class ImageDialogFragment extends DialogFragment {

        private Uri mUri;
        private Dialog mDialog;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Read in onCreate so the URI is set before onCreateDialog starts the decode task.
            mUri = getArguments().getParcelable("URI");
        }

        /**
         * Opens the URI read-only and decodes it; any exception yields null. BitmapFactory also
         * returns null for data it cannot decode, so callers must accept a null bitmap. The
         * finally block closes the descriptor on every path, including when decoding throws.
         */
        private Bitmap getBitmapFromUri(Uri uri) {
            ParcelFileDescriptor parcelFileDescriptor = null;

            try {
                parcelFileDescriptor =
                        getActivity().getContentResolver().openFileDescriptor(uri, "r");
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);

                parcelFileDescriptor.close();
                return image;
            } catch (Exception e) {
                return null;
            } finally {
                if (parcelFileDescriptor != null) {
                    try {
                        parcelFileDescriptor.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            mDialog = super.onCreateDialog(savedInstanceState);
            // A window feature must be requested before content is set on the window, so this line
            // has to stay ahead of setContentView.
            mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            final ImageView imageView = new ImageView(getActivity());
            mDialog.setContentView(imageView);

            // Metadata query and decoding run off the main thread. onPostExecute runs on the main
            // thread, and a null bitmap leaves the ImageView empty.
            AsyncTask<Uri, Void, Bitmap> openAsyncTask = new AsyncTask<Uri, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Uri... uri) {
                    dumpImageMetaData(uri[0]);
                    return getBitmapFromUri(uri[0]);
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    imageView.setImageBitmap(result);
                }
            };

            openAsyncTask.execute(mUri);
            return mDialog;
        }

        /**
         * Closes the dialog whenever the fragment stops.
         */
        @Override
        public void onStop() {
            super.onStop();
            if (getDialog() != null) {
                getDialog().dismiss();
            }
        }

        /**
         * Runs on the background thread from doInBackground. It returns early if the fragment is
         * detached, reads the first row's display name and size when present, and always closes
         * the cursor.
         */
        public void dumpImageMetaData(Uri uri) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            Cursor cursor = activity.getContentResolver()
                    .query(uri, null, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {

                    // Note it's called "Display Name". This is
                    // provider-specific, and might not necessarily be the file
                    // name.

                    String displayName = cursor.getString(
                            cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));

                    int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);

                    // If the size is unknown, the value stored is null,
                    // so check for null before reading it.
                    String size = null;
                    if (!cursor.isNull(sizeIndex)) {
                        // Technically the column stores an int, but cursor.getString()
                        // will do the conversion automatically.
                        size = cursor.getString(sizeIndex);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
    }
}
