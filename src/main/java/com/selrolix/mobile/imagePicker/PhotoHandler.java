package com.selrolix.mobile.imagePicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.selrolix.mobile.fragments.CameraFragment;
import com.selrolix.mobile.network.ImageHelper_;
import com.selrolix.mobile.utils.App;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;

import timber.log.Timber;

/**
 * Handles saving the image from the camera when the user takes a picture.
 */
public class PhotoHandler implements Camera.PictureCallback {

    private final Context mContext;
    private CameraFragment.PhotoHandlerListener mListener;

    public PhotoHandler(Context context, CameraFragment.PhotoHandlerListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {

        // Stop displaying the camera preview until we finish with this
        camera.stopPreview();

        // Get the photo output file path
        File pictureFile = ImageHelper_.getInstance_(mContext).getOutputImageFile();

        tryFixOrientationAndSave(pictureFile, data);

        mListener.handleSavedImage(pictureFile.getPath());

        // Start the preview again
        camera.startPreview();
    }

    /**
     * Use the Exif metadata to flip it if necessary
     */
    private void tryFixOrientationAndSave(File imageFile, byte[] data) {

        try {
            final Metadata metadata = ImageMetadataReader.readMetadata(
                    new BufferedInputStream(new ByteArrayInputStream(data)), data.length);
            ExifIFD0Directory directory =
                    metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);
            if (directory != null && directory.containsTag(ExifIFD0Directory.TAG_ORIENTATION))
            {
                int orientation = directory.getInt(ExifIFD0Directory.TAG_ORIENTATION);
                rotateAndConvertToBitmap(imageFile, data, orientation);
                return;
            }
        } catch ( Exception e) {
            Timber.e( e, "Error rotating image. Leaving it un-rotated");
        }

        // If we got here, either there was no EXIF data or something went wrong trying to
        // read or fix it. In either case, just save the image as-is.
        ImageHelper_.getInstance_(mContext).putImageDataInFile(imageFile, data);

    }

    private void rotateAndConvertToBitmap(File imageFile, byte[] data, int orientation) {

        Matrix matrix = new Matrix();

        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                //rotation is not required
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.postRotate(180);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.postRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.postRotate(270);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
        }

        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        Bitmap bm = BitmapFactory.decodeStream(bis);
        App.close(bis);
        bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, false);

        //now save the bitmap to the given file
        ImageHelper_.getInstance_(mContext).compressBmpToJpeg(imageFile, bm);
    }
}
