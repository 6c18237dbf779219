package com.selrolix.mobile;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the photo tests share: a small JPEG as a camera or gallery holds it, and waiting for the
 * loaders' background threads to hand their results to the main thread.
 */
public final class Photos {

    /**
     * A width x height JPEG (left half red, right half blue) whose EXIF orientation is the given one.
     */
    public static byte[] jpeg(File file, int width, int height, int orientation) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        for (int x = 0; x < width / 2; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, Color.RED);
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return Files.readAllBytes(file.toPath());
    }

    /**
     * Runs the main looper until the support loaders' background threads are idle and nothing is left to do.
     */
    public static void settle() throws Exception {
        ThreadPoolExecutor loaders = (ThreadPoolExecutor) Class.forName("android.support.v4.content.ModernAsyncTask")
                .getField("THREAD_POOL_EXECUTOR").get(null);
        for (int quiet = 0; quiet < 3; ) {
            shadowOf(getMainLooper()).idle();
            boolean idle = loaders.getActiveCount() == 0 && loaders.getQueue().isEmpty() && shadowOf(getMainLooper()).isIdle();
            quiet = idle ? quiet + 1 : 0;
            Thread.sleep(idle ? 1 : 10);
        }
    }
}
