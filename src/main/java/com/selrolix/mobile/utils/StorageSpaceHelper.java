/*
 * Measures free space on external storage and, from that figure, warns the user with either a
 * full-screen overlay or a dialog. checkStorageSpaceIfNecessary reads the free megabytes from
 * getAvailableSpaceInMegabytes and then picks a range. At or below the lowest bound it starts
 * OverlayActivity on every call. In the three warning ranges above that bound it shows at most one
 * dialog per range per day, using day stamps kept in mPrefs. The constructor does not set mPrefs,
 * so the dialog path needs it assigned first, as StorageSpaceHelper_.init_ does.
 */
package com.selrolix.mobile.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.selrolix.mobile.R;
import com.selrolix.mobile.activities.OverlayActivity;
import com.selrolix.mobile.preferences.DefaultPreferences_;

import org.joda.time.Days;
import org.joda.time.LocalDate;

import timber.log.Timber;

public class StorageSpaceHelper {
    private final Context mContext;

    DefaultPreferences_ mPrefs;

    public StorageSpaceHelper(Context context) {
        mContext = context;
    }

    /**
     * Returns the amount of available space on external storage in megabytes.
     */
    public float getAvailableSpaceInMegabytes() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());

        long bytesAvailable;
        // The long-returning StatFs getters exist only from API 18 (JELLY_BEAN_MR2), so older
        // releases fall back to the int versions.
        if (Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        } else {
            // Casting the block size to long before multiplying keeps the product from overflowing
            // int on large volumes.
            bytesAvailable = (long) stat.getBlockSize() * stat.getAvailableBlocks();
        }

        // Dividing by 1,048,576 (1024 × 1024) turns bytes into megabytes; for example,
        // 2,147,483,648 bytes gives 2048.0.
        float megAvailable = bytesAvailable / 1048576F;

        Timber.i("There are %s megabytes of storage available", String
                .valueOf(megAvailable));
        return megAvailable;
    }

    public void checkStorageSpaceIfNecessary(final Activity activity) {
        float availableMegs = getAvailableSpaceInMegabytes();

        // Upper bounds (in megabytes) of the warning ranges
        float oneGigBuffer = 1105F;
        float pointSixFiveGigBuffer = 753F;
        float pointFiveFiveGigBuffer = 653F;

        // At or below this, the overlay is shown instead of a dialog
        float minimumBuffer = 604F;

        boolean showDialog = false;

        if (availableMegs <= minimumBuffer) {
            Intent intent = new Intent(activity, OverlayActivity.class);
            // The overlay receives the low-storage message and a label under these two extra keys.
            intent.putExtra("Overlay Message", mContext.getResources().getString(R.string.infoMessage_lowStorageSpace));
            intent.putExtra("Overlay Addition", "Storage Settings");
            activity.startActivity(intent);
        } else if (availableMegs <= oneGigBuffer) {
            // The three flags split (604, 1105] into ranges that do not overlap, so exactly one of
            // them is true here; for example, 700 MB lies in (653, 753] and sets only the middle
            // flag.
            boolean getOneGigWarningMessage = availableMegs > pointSixFiveGigBuffer && availableMegs <= oneGigBuffer;
            boolean getPointSixFiveWarningMessage = availableMegs > pointFiveFiveGigBuffer && availableMegs <= pointSixFiveGigBuffer;
            boolean getPointFiveFiveWarningMessage = availableMegs > minimumBuffer && availableMegs <= pointFiveFiveGigBuffer;
            // Today as a count of days since the Unix epoch, compared against the stored stamps; a
            // stamp never written reads as -1 and so never matches.
            int today = Days.daysBetween(new LocalDate(1970, 1, 1), LocalDate.now()).getDays();

            if (mPrefs.dayOfLastOneGigWarning().getOr(-1) != today && getOneGigWarningMessage) {
                mPrefs.dayOfLastOneGigWarning().put(today);
                showDialog = true;
            } else if (mPrefs.dayOfLastPointSixFiveWarning().getOr(-1) != today && getPointSixFiveWarningMessage) {
                // A lower range also stamps every higher range with today. If space climbs back
                // into a higher range on the same day, no second dialog appears.
                mPrefs.dayOfLastOneGigWarning().put(today);
                mPrefs.dayOfLastPointSixFiveWarning().put(today);
                showDialog = true;
            } else if (mPrefs.dayOfLastPointFiveFiveGigWarning().getOr(-1) != today && getPointFiveFiveWarningMessage) {
                mPrefs.dayOfLastOneGigWarning().put(today);
                mPrefs.dayOfLastPointSixFiveWarning().put(today);
                mPrefs.dayOfLastPointFiveFiveGigWarning().put(today);
                showDialog = true;
            }

            // The dialog has a single button with no listener, so pressing it only dismisses it;
            // it reuses the overlay's message text.
            if (showDialog == true) {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.warningTitle_lowStorageSpace)
                        .setMessage(R.string.infoMessage_lowStorageSpace)
                        .setNegativeButton(R.string.msgButton_undo, null)
                        .show();
            }
        }
    }
}
