/*
 * Base fragment for screens that attach images to a project. It shows the attached images in a
 * grid fed by a cursor loader, opens a viewer on tap, supports multi-select deletion, and launches
 * an image picker once storage and camera permissions are granted. Subclasses decide which image
 * ids are listed, how an ImageInfo is attached or deleted, how the result is persisted, and which
 * loader id, toolbar color and request code to use. URIs picked in the picker come back through
 * onActivityResult; each one is turned into an ImageInfo for attachImage, and then saveAnswer,
 * reloadImages and an images-only sync run in that order.
 */
package com.selrolix.mobile.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.selrolix.mobile.R;
import com.selrolix.mobile.activities.AbstractActivity;
import com.selrolix.mobile.activities.ImagePickerActivity;
import com.selrolix.mobile.activities.ImagesActivity_;
import com.selrolix.mobile.adapters.AttachedImageAdapter;
import com.selrolix.mobile.analytics.Tracker;
import com.selrolix.mobile.busi.ImageInfoBusi;
import com.selrolix.mobile.busi.ProjectBusi;
import com.selrolix.mobile.data.ImageInfo;
import com.selrolix.mobile.listener.MaskedProgressBarListener;
import com.selrolix.mobile.loaders.SimpleCursorLoader;
import com.selrolix.mobile.network.ImageHelper;
import com.selrolix.mobile.preferences.DefaultPreferences_;
import com.selrolix.mobile.syncAdapter.SyncScheduler;
import com.selrolix.mobile.utils.StorageSpaceHelper;
import com.selrolix.mobile.views.ExpandableHeightGridView;
import com.selrolix.mobile.views.ImageCell;

import org.androidannotations.annotations.ViewById;

import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;

public abstract class AttachImageFragment extends Fragment {
    /**
     * Project id stored on each new ImageInfo in attachAndCopyImage; the remote id below is passed
     * to the adapter and used to resolve image URIs.
     */
    protected long mLocalProjectId;
    protected String mRemoteProjectId;
    /**
     * When true, setupImagesGridView installs neither long-press selection nor the multi-select
     * delete mode; taps still open the viewer.
     */
    protected boolean mIsReadonly;

    @Inject
    protected DefaultPreferences_ mPrefs;

    @Inject
    Tracker mTracker;

    @Inject
    StorageSpaceHelper mStorageSpaceHelper;

    @Inject
    ProjectBusi mProjectBusi;

    @Inject
    ImageInfoBusi mImageInfoBusi;

    @Inject
    ImageHelper mImageHelper;

    @Inject
    SyncScheduler mSyncScheduler;

    /**
     * Created in setupImagesGridView with no cursor; onLoadFinished swaps in each loaded cursor.
     */
    protected AttachedImageAdapter mAttachedImageAdapter;
    /**
     * Non-null only while multi-select mode is active. Grid taps check it to choose between
     * toggling a selection and opening the viewer.
     */
    protected ActionMode mActionMode;
    int mRequestCode;
    int mResultCode;
    Intent mData;
    Uri mFileUri;
    /**
     * Once the picker has been opened, automatic requests coming from the app info path no longer
     * reopen it.
     */
    boolean mAlreadyAutoDisplayedCameraDialog = false;

    @ViewById
    ExpandableHeightGridView mGridView;

    /**
     * Hosting context cast in onAttach; it shows and hides progress around attaching picked
     * images.
     */
    protected MaskedProgressBarListener mMaskedProgressBarListener;

    /**
     * Id passed to restartLoader, so each subclass keeps its own loader within this fragment's
     * LoaderManager.
     */
    abstract int getImagesLoaderId();

    abstract int getToolbarColor();

    /**
     * Called from the loader's loadInBackground on every reload, so it must reflect images
     * attached or deleted since the last load.
     */
    abstract List<Long> getImageIds();

    abstract void saveAnswer();

    abstract void initializeHeader();

    /**
     * Called once for each URI returned by the picker, before saveAnswer persists the batch.
     */
    abstract void attachImage(ImageInfo imageInfo);

    abstract void deleteImage(ImageInfo imageInfo);

    /**
     * Request code used when starting the picker; onActivityResult accepts only results carrying
     * this code.
     */
    abstract int getAttachImageRequestCode();

    /**
     * A direct user request, so the false flag opens the picker even if it was shown automatically
     * before.
     */
    void cameraSelected() {
        showCameraChooserDialog(false);
    }

    /**
     * Builds the adapter, adds the header and footer, attaches the adapter, and then starts the
     * loader that delivers the cursor.
     */
    protected void setupImagesGridView() {
        mAttachedImageAdapter = new AttachedImageAdapter(getActivity(), mRemoteProjectId, null);
        initializeHeader();
        initializeFooter();
        mGridView.setAdapter(mAttachedImageAdapter);

        reloadImages();
        setGridClickListener();
        if (!mIsReadonly) {
            setGridLongClickListener();

            mGridView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
            mGridView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // Returning false tells the framework the action menu needs no update when it
                    // is prepared again.
                    return false;
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    MenuInflater inflater = mode.getMenuInflater();
                    if (inflater != null) {
                        inflater.inflate(R.menu.menu_multi_select, menu);
                    }
                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    boolean actionHandled = false;
                    switch (item.getItemId()) {
                        case R.id.action_delete:
                            SparseBooleanArray selected = mAttachedImageAdapter.getSelectedIds();
                            // Walks the selected entries from last to first. An entry is deleted
                            // only if it is still marked true and the database still has its
                            // ImageInfo; keyAt gives the image id.
                            for (int i = (selected.size() - 1); i >= 0; i--) {
                                if (selected.valueAt(i)) {
                                    ImageInfo imageInfo = mImageInfoBusi.getImageInfo(selected.keyAt(i));
                                    if (imageInfo != null) {
                                        deleteImage(imageInfo);
                                    }
                                }
                            }

                        // The answer is saved and the grid reloaded once for the whole batch,
                        // after every selected image has been deleted.
                        saveAnswer();
                        reloadImages();
                        mode.finish();
                        actionHandled = true;
                        break;
                    }

                    return actionHandled;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // Clearing the selection and the mode reference here means that later taps
                    // open the viewer again.
                    mAttachedImageAdapter.removeSelection();
                    mActionMode = null;
                }

                @Override
                public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                    // Records the selection by row id. The title then shows the running count, for
                    // example "2 selected" after two cells are checked.
                    mAttachedImageAdapter.selectView(id, checked);

                    // The cell's check mark is updated only when the adapter returns a view for
                    // that position.
                    ImageCell view = (ImageCell) mAttachedImageAdapter.getView(position, mGridView);
                    if (view != null) {
                        view.toggleChecked(checked);
                    }

                    mActionMode = mode;
                    mode.setTitle(mAttachedImageAdapter.getSelectedCount() + " selected");
                }
            });
        }
    }

    protected void initializeFooter() {
        View footer = new View(getActivity());
        // Adds empty space below the last row; the null data and false flag make the footer
        // unselectable.
        footer.setMinimumHeight(((int) getResources().getDimension(R.dimen.app_card_radius)));
        mGridView.addFooterView(footer, null, false);
    }

    public void reloadImages() {
        Timber.i("reloadImages");
        // Restarting rather than initialising the loader forces a fresh query with the current
        // image ids on every call.
        getLoaderManager().restartLoader(getImagesLoaderId(), null, mImageLoaderCallbacks);
    }

    protected final LoaderManager.LoaderCallbacks<Cursor> mImageLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {

            return new SimpleCursorLoader(getActivity()) {
                @Override
                public Cursor loadInBackground() {
                    // Queries image rows for the ids the subclass supplies.
                    return mImageInfoBusi.getImageInfoCursor(getImageIds());
                }
            };
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // Hands the new cursor to the adapter, which redraws the grid.
            mAttachedImageAdapter.swapCursor(cursor);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    protected void setGridClickListener() {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While multi-select is active, a tap flips the cell's checked state instead of
                // opening the image.
                if (mActionMode != null) {
                    mGridView.setItemChecked(position, !mAttachedImageAdapter.isIdChecked(id));
                } else {
                    ImageInfo imageInfo = mImageInfoBusi.getImageInfo(id);
                    if (imageInfo != null) {
                        // Opens the image viewer with the subclass toolbar color, the image name
                        // as title and a URI resolved for the remote project.
                        ImagesActivity_.intent(getActivity()).mToolbarColor(getToolbarColor()).mTitle(imageInfo.getName())
                                .mUri(mImageHelper.getUriOrPath(mRemoteProjectId, imageInfo, true)).start();
                    }
                }
            }
        });
    }

    protected void setGridLongClickListener() {
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Flipping the checked state here starts the modal multi-select mode; returning
                // true stops a normal click from following.
                mGridView.setItemChecked(position, !mAttachedImageAdapter.isIdChecked(id));
                return true;
            }
        });
    }

    protected void showCameraChooserDialog(boolean fromAppInfoDisplay) {
        if (hasStorageAndCameraPermission()) {   // has permissions
            // Calls from the app info path (flag true) open the picker only until it has been
            // shown once; calls with false always open it.
            if (!mAlreadyAutoDisplayedCameraDialog || !fromAppInfoDisplay) {
                if (mStorageSpaceHelper != null) {   // if storage space is an issue, we show a warning message
                    mStorageSpaceHelper.checkStorageSpaceIfNecessary(getActivity());
                }
                mAlreadyAutoDisplayedCameraDialog = true;   // set flag so we don't auto-display it again

                Intent intent = new Intent(getContext(), ImagePickerActivity.class);
                // The request code lets onActivityResult recognise the picker's result.
                startActivityForResult(intent, getAttachImageRequestCode());
            }
        } else {
            // Asks for both permissions at once. The same request code is matched in
            // onRequestPermissionsResult, which retries this method when they are granted.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 123);
        }
    }

    protected boolean hasStorageAndCameraPermission() {
        // Both permissions must be granted; if either is missing, showCameraChooserDialog requests
        // them.
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    protected void attachAndCopyImage(Uri uri) {
        String path = uri.toString();
        if (path == null) {
            showToast("Image(s) could not be attached", Toast.LENGTH_SHORT);
        } else {
            // The file name without its extension becomes the image name, and the image is tied to
            // mLocalProjectId before being passed to the subclass.
            String name = ImageHelper.fileNameFromPath(path);
            String fileNameWOExtension = ImageHelper.getFileNameWithoutExtension(name);
            ImageInfo imageInfo = new ImageInfo(path, fileNameWOExtension, mLocalProjectId);
            attachImage(imageInfo);
        }
    }

    protected void hideKeyboard() {
        // The host must be an AbstractActivity for this cast; a null activity is skipped.
        AbstractActivity activity = (AbstractActivity) getActivity();
        if (activity != null) {
            activity.hideKeyboard();
        }
    }

    /**
     * Posting to the main looper lets this be called from any thread, since the toast must be
     * shown on the UI thread.
     */
    public void showToast(final String toast, final int toastDuration) {
        Runnable myRunnable = new Runnable() {
            public void run() {
                Toast.makeText(getActivity(), toast, toastDuration).show();
            }
        };

        Handler myHandler = new Handler(getContext().getMainLooper());
        myHandler.post(myRunnable);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Fails at attach time with a descriptive message if the host does not implement the
            // progress listener.
            mMaskedProgressBarListener = (MaskedProgressBarListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement MaskedProgressBarListener");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results with this fragment's picker request code are handled; all others
        // are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == getAttachImageRequestCode()) {
                Parcelable[] uriObjects = data.getParcelableArrayExtra("selected_image_uris");
                if (uriObjects != null) {
                    final Uri[] uris = new Uri[uriObjects.length];
                    // Copies each element into a Uri array, because the extra is read as a
                    // Parcelable array.
                    System.arraycopy(uriObjects, 0, uris, 0, uriObjects.length);

                    // Progress is shown while every picked image is attached in sequence.
                    mMaskedProgressBarListener.showProgress();

                    for (Uri uri : uris) {
                        Timber.i("Uri: %s", uri);
                        attachAndCopyImage(uri);
                    }

                    saveAnswer();
                    reloadImages();

                    mMaskedProgressBarListener.hideProgress();

                    // A sync limited to images starts after the answer has been saved, so the new
                    // images are included.
                    mSyncScheduler.syncImagesOnly();
                }
            }

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the attach menu to the host activity's options menu.
        inflater.inflate(R.menu.menu_attach, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 123:
                if (grantResults.length <= 0) {
                } else if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showCameraChooserDialog(false);
                }
                else if (grantResults.length == 2 && (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    showCameraChooserDialog(false);
                } else {  // Permission denied
                    // When the system would show a rationale for both permissions, nothing more
                    // happens. Otherwise a dialog points the user to the app's settings screen.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) && shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    } else {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Permission Required")
                                .setMessage("The Storage and Camera Permissions are required to attach images. Go to Permissions in the App Info to enable the Storage and Camera Permissions.")
                                .setPositiveButton("App Info", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        // A package URI built from this app's package name opens
                                        // its details page in system settings.
                                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                    }
                                })
                                .show();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Finishing the action mode on pause runs onDestroyActionMode, which clears the selection.
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hides the keyboard whenever this fragment becomes the visible page.
        if (isVisibleToUser) {
            hideKeyboard();
        }
    }
}
