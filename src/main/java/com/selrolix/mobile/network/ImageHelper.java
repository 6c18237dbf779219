package com.selrolix.mobile.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaderFactory;
import com.bumptech.glide.load.model.LazyHeaders;
import com.selrolix.mobile.R;
import com.selrolix.mobile.data.ImageInfo;
import com.selrolix.mobile.utils.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

/**
 * Image files and their uris: the camera's photos, the scaled copies kept for upload (named after
 * the picked image's file name, the name its ImageInfo carries), and the server paths of uploaded
 * images and their thumbnails.
 */
public class ImageHelper {
    public static final String FILE_PROVIDER_AUTHORITY = "com.selrolix.mobile.fileprovider";
    private static final int MAX_IMAGE_SIZE = 1600;

    private static PrmAccountManager sPrmAccountManager;

    private final Context mContext;

    public ImageHelper(Context context) {
        mContext = context;
        sPrmAccountManager = PrmAccountManager_.getInstance_(context);
    }

    public static String fileNameFromPath(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String getFileNameWithoutExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * An API url requested with the account's access token.
     */
    public static GlideUrl addHeadersToRequest(String url) {
        return new GlideUrl(url, new LazyHeaders.Builder().addHeader("Authorization", new LazyHeaderFactory() {
            @Override
            public String buildHeader() {
                return "Bearer " + sPrmAccountManager.getAccessToken();
            }
        }).build());
    }

    /**
     * The copy of an image kept for upload until the server has it.
     */
    public File getImageFile(String name) {
        File dir = new File(mContext.getFilesDir(), "images");
        dir.mkdirs();
        return new File(dir, name + ".jpg");
    }

    private File getCameraDir() {
        return mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    /**
     * A new file for a photo taken with the camera.
     */
    public File getOutputImageFile() {
        File dir = getCameraDir();
        dir.mkdirs();
        return new File(dir, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg");
    }

    public void putImageDataInFile(File file, byte[] data) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
        } catch (IOException e) {
            Timber.e(e, "ImageHelper = Could not write %s", file.getName());
        } finally {
            App.close(out);
        }
    }

    public void compressBmpToJpeg(File file, Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Timber.e(e, "ImageHelper = Could not write %s", file.getName());
        } finally {
            App.close(out);
        }
    }

    /**
     * The file provider's uri for a uri that holds a file path, or null when the file lies outside
     * the provider's paths.
     */
    public Uri getUriFromFileProvider(Uri uri) {
        try {
            return FileProvider.getUriForFile(mContext, FILE_PROVIDER_AUTHORITY, new File(uri.getPath()));
        } catch (IllegalArgumentException e) {
            Timber.e(e, "ImageHelper = No file provider uri for %s", uri);
            return null;
        }
    }

    /**
     * Deletes a camera photo the user did not keep.
     */
    public void removeCanceledImage(Uri uri) {
        File file = new File(getCameraDir(), fileNameFromPath(uri.toString()));
        if (!file.delete()) {
            Timber.w("ImageHelper = Could not delete %s", file.getName());
        }
    }

    public void addExistingImage(Uri uri) {
        saveCopy(uri);
    }

    /**
     * Saves a scaled JPEG copy of the image for upload, under the uri's file name without its
     * extension: the name AttachImageFragment gives the image's ImageInfo.
     */
    public void saveCopy(Uri uri) {
        Bitmap bitmap = decodeScaled(uri);
        if (bitmap == null) {
            Timber.e("ImageHelper = Could not read %s", uri);
            return;
        }
        compressBmpToJpeg(getImageFile(getFileNameWithoutExtension(fileNameFromPath(uri.toString()))), bitmap);
    }

    private Bitmap decodeScaled(Uri uri) {
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            in = mContext.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            App.close(in);
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_IMAGE_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = mContext.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            Timber.e(e, "ImageHelper = Could not open %s", uri);
            return null;
        } finally {
            App.close(in);
        }
    }

    public String getUriOrPath(String projectId, ImageInfo imageInfo) {
        return getUriOrPath(projectId, imageInfo, false);
    }

    /**
     * The local uri of an image not yet uploaded, else the API path of the uploaded image (of its
     * thumbnail unless fullSize).
     */
    public String getUriOrPath(String projectId, ImageInfo imageInfo, boolean fullSize) {
        if (imageInfo.getImageUri() != null) {
            return imageInfo.getImageUri();
        }
        return "/images?projectId=" + projectId + "&imageId=" + imageInfo.getId() + (fullSize ? "" : "&thumbnail=true");
    }

    /**
     * Shows a local uri or an API path (see getUriOrPath) in the view.
     */
    public void load(String uriOrPath, ImageView imageView) {
        if (uriOrPath.startsWith("/")) {
            Glide.with(mContext).load(addHeadersToRequest(PrmNet.getBaseApiUrl() + uriOrPath))
                    .placeholder(R.drawable.ic_rect).centerCrop().into(imageView);
        } else {
            Glide.with(mContext).load(Uri.parse(uriOrPath))
                    .placeholder(R.drawable.ic_rect).centerCrop().into(imageView);
        }
    }

    public void loadLineItemHeaderImage(String path, ImageView imageView, int color) {
        Glide.with(mContext).load(addHeadersToRequest(PrmNet.getBaseApiUrl() + path))
                .placeholder(new ColorDrawable(color)).centerCrop().into(imageView);
    }
}
