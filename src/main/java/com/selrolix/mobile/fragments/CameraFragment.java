/*
 * Shows a live preview from the first back-facing camera and takes pictures that are handed to the
 * hosting ImagePickerActivity. The camera is opened in onCreate or onResume, released in onPause,
 * and bound to a SurfaceView whose surfaceCreated callback starts the preview and enables the
 * shutter button. Before each preview, setCameraDisplayOrientation rotates it to match the display
 * and sets the largest picture size that fits 1024x1024. A non-cancelable progress dialog and a
 * disabled button block a second capture until PhotoHandler reports the saved file path.
 */
package com.selrolix.mobile.fragments;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.selrolix.mobile.R;
import com.selrolix.mobile.activities.ImagePickerActivity;
import com.selrolix.mobile.imagePicker.ImagePickerInfo;
import com.selrolix.mobile.imagePicker.PhotoHandler;

import java.io.IOException;
import java.util.List;

import timber.log.Timber;

public class CameraFragment extends Fragment implements SurfaceHolder.Callback, View.OnClickListener {

    /**
     * Index passed to Camera.open; findBackFacingCamera sets it to -1 when no back-facing camera
     * exists.
     */
    private int mCameraId = 0;
    /**
     * Null when no camera could be opened or after onPause released it; onResume treats null as
     * the cue to reopen.
     */
    private Camera mCamera;
    private SurfaceView mSurfaceView;
    private ViewGroup mSurfaceViewContainer;
    private ProgressDialog mProgressDialog;
    private ImageButton mTakePictureButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.dialog_message_save_unsynced_photo));
        mProgressDialog.setIndeterminate(true);
        // Not cancelable, so the user cannot dismiss it while a picture is still being saved.
        mProgressDialog.setCancelable(false);

        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Timber.i("No camera on this device");
            Toast.makeText(getContext(), "No camera on this device", Toast.LENGTH_LONG).show();
        } else {
            // Opens the camera early so onCreateView can already set the display orientation.
            setupCameraInstance();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_camera, container, false);
        // Keeps the display awake while the viewfinder is visible.
        view.setKeepScreenOn(true);
        setCameraDisplayOrientation();

        mTakePictureButton = (ImageButton)view.findViewById(R.id.button);
        mTakePictureButton.setOnClickListener(this);
        // Stays disabled until surfaceCreated has started the preview, because takePicture needs a
        // running preview.
        mTakePictureButton.setEnabled(false);

        mSurfaceViewContainer = (ViewGroup) view.findViewById(R.id.surfaceview_container);
        mSurfaceView = (SurfaceView)view.findViewById(R.id.surfaceview);
        final SurfaceHolder holder = mSurfaceView.getHolder();
        // surfaceCreated on this callback is what starts the preview.
        holder.addCallback(this);

        return view;
    }

    private void setCameraDisplayOrientation() {
        // Nothing to set up when no camera could be opened.
        if (mCamera == null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        int degrees = 0;
        int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
        case Surface.ROTATION_0:
            degrees = 0;
            break;
        case Surface.ROTATION_90:
            degrees = 90;
            break;
        case Surface.ROTATION_180:
            degrees = 180;
            break;
        case Surface.ROTATION_270:
            degrees = 270;
            break;
        }
        // Turns the display rotation back against the sensor mounting angle, with +360 keeping the
        // value positive: a sensor at 90 with the display at 0 gives 90, with the display at 90
        // gives 0, and with the display at 270 gives (90-270+360)%360 = 180.
        int result = (info.orientation - degrees + 360) % 360;
        mCamera.setDisplayOrientation(result);

        Camera.Parameters params = mCamera.getParameters();
        Camera.Size bestSize = getBestSizeWithinServerBounds(params);
        // When no supported size fits the bounds, the camera keeps its default picture size.
        if (bestSize != null) {
            params.setPictureSize(bestSize.width, bestSize.height);
        }
        // A null flash mode means the camera has no flash, so auto flash is set only where a flash
        // exists.
        if (params.getFlashMode() != null) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
        }

        // Saves the same rotation into the picture parameters, so the saved image matches what the
        // preview shows.
        params.setRotation(result);
        mCamera.setParameters(params);
    }

    // Largest supported picture size that fits within 1024x1024
    private Camera.Size getBestSizeWithinServerBounds(Camera.Parameters params) {
        Camera.Size bestSize = null;
        List<Camera.Size> sizes = params.getSupportedPictureSizes();
        for (Camera.Size size : sizes) {
            // Both sides must be within bounds: of 1280x720, 1024x768 and 800x600, the first is
            // skipped and 1024x768 wins by area (786432 against 480000).
            if (size.width <= 1024 && size.height <= 1024) {
                if (bestSize == null) {
                    bestSize = size;
                } else {
                    int resultArea = bestSize.width * bestSize.height;
                    int newArea = size.width * size.height;

                    // Strictly greater, so when two sizes have the same area the one listed first
                    // is kept.
                    if (newArea > resultArea) {
                        bestSize = size;
                    }
                }
            }
        }
        return bestSize;
    }


    @Override
    public void onClick(View v) {
        // Disables the button and shows the dialog first, so a second tap cannot start another
        // capture while one is in progress.
        mTakePictureButton.setEnabled(false);
        mProgressDialog.show();
        try {
            mCamera.takePicture(null, null,
                        new PhotoHandler(getContext(), new PhotoHandlerListener() {
                            public void handleSavedImage(String imagePath) {
                                final Uri uri = Uri.parse(imagePath);
                                final ImagePickerInfo imagePickerInfo = new ImagePickerInfo(uri, true);
                                // Adding the image changes the picker's views, so it is posted to
                                // the UI thread.
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        ((ImagePickerActivity)getActivity()).addImage(imagePickerInfo);
                                    }
                                });
                                mProgressDialog.dismiss();
                                mTakePictureButton.setEnabled(true);
                            }
                        })
                    );
        } catch (Exception e) {
            Timber.e(e, "Error taking picture");
            mProgressDialog.dismiss();
            mTakePictureButton.setEnabled(true);
        }
    }

    private int findBackFacingCamera() {
        // -1 is returned when no camera faces back, which setupCameraInstance treats as failure.
        int camIdx = -1;
        int cameraCount = Camera.getNumberOfCameras();
        for (int i = 0; i < cameraCount; i++) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                camIdx = i;
                // Stops at the first match, so the lowest back-facing index is used.
                break;
            }
        }
        return camIdx;
    }

    private void setupCameraInstance() {
        mCameraId = findBackFacingCamera();
        // On failure mCamera is left as it was, so the shutter button never gets enabled.
        if (mCameraId < 0) {
            Timber.i("No Back facing camera found.");
            Toast.makeText(getContext(), "No Back facing camera found.", Toast.LENGTH_LONG).show();
        } else {
            mCamera = Camera.open(mCameraId);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Null after onPause released the camera, or when opening failed in onCreate, in which
        // case every resume tries again.
        if (mCamera == null) {
            setupCameraInstance();

            // Swaps in a fresh SurfaceView so that a new surfaceCreated call starts the preview on
            // the reopened camera.
            mSurfaceViewContainer.removeAllViews();

            mSurfaceView = new SurfaceView(mSurfaceViewContainer.getContext());
            mSurfaceViewContainer.addView(mSurfaceView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Runs again because the display rotation may have changed while paused.
            setCameraDisplayOrientation();
            final SurfaceHolder previewHolder = mSurfaceView.getHolder();
            previewHolder.addCallback(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCamera != null) {
            final SurfaceHolder previewHolder = mSurfaceView.getHolder();
            // Detaches the old holder before releasing, so later surface events do not reach a
            // released camera.
            previewHolder.removeCallback(this);
            mCamera.release();
            // Clearing the field tells onResume to reopen the camera.
            mCamera = null;
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        if (mProgressDialog != null) {
            // Posts the dismissal to the UI thread, so a stop in the middle of a capture does not
            // leave the dialog on screen.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    mProgressDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mProgressDialog != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    mProgressDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (mCamera != null) {
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
                // The button is enabled only once a preview is actually running.
                mTakePictureButton.setEnabled(true);
            }
        } catch (IOException e) {
            // On failure the button stays disabled, so no picture can be taken without a preview.
            Timber.e(e, "Could not set preview display");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Called by PhotoHandler with the path of the saved picture; the path is parsed as a Uri
     * before being passed on.
     */
    public interface PhotoHandlerListener {
        void handleSavedImage(String imagePath);
    }
}
