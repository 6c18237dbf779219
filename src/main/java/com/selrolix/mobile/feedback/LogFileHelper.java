package com.selrolix.mobile.feedback;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.selrolix.mobile.data.util.SelroLixSQLHelper;
import com.selrolix.mobile.repository.LogRepository_;
import com.selrolix.mobile.utils.App;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import timber.log.Timber;

public class LogFileHelper {

    private static void populateLogFile(File logFile, Context context) {

        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                Timber.e(e, "Error creating log file");
            }

        }

        BufferedWriter buf = null;
        try {
            buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(LogRepository_.getInstance_(context).getFullLog());
        } catch(Exception e) {
            Timber.e(e, "Error populating log file");
        } finally {
            App.close(buf);
        }
    }

    public static Uri getFeedbackLogFileUri(Context context) {
        File logFile = getLogFile(context);

        populateLogFile(logFile, context);

        return Uri.fromFile(logFile);
    }

    public static Uri getFeedbackDBFileUri(Context context) {
        Uri retUri = null;

        try {
            retUri = getUriForCachedFeedbackDatabase(context);
        } catch (IOException e) {

            // fall back to the live database file
            File feedDB = new File(context.getDatabasePath(SelroLixSQLHelper.DATABASE_NAME).getPath());
            retUri = Uri.fromFile(feedDB);
        }

        return retUri;
    }

    /**
     * Copies the app database into the cache folder and drops the tables not needed for feedback.
     *
     * @param context a context
     * @return uri for the copied sqlite file
     * @throws java.io.IOException if the database cannot be copied
     */
    private static Uri getUriForCachedFeedbackDatabase(Context context) throws IOException {

        InputStream myInput = null;

        // the output is a cached copy
        OutputStream myOutput = null;

        File tempFile;
        try {
            // Open your local db as the input stream
            myInput = new FileInputStream(new File(context.getDatabasePath(SelroLixSQLHelper.DATABASE_NAME).getPath()));

            File tempFolder = new File(context.getCacheDir(), "HockeyApp");
            if (!tempFolder.exists())
                tempFolder.mkdir();

            // create the db copy
            tempFile = new File(tempFolder, SelroLixSQLHelper.DATABASE_NAME);
            if (!tempFile.exists()) {
                tempFile.createNewFile();
            }

            // Open the empty db as the output stream
            myOutput = new FileOutputStream(tempFile);

            // transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
        } finally {
            App.close(myOutput);
            App.close(myInput);
        }

        SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(tempFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);

        // remove tables that are not wanted in the feedback copy
        sqLiteDatabase.execSQL("drop table if exists control");
        sqLiteDatabase.execSQL("drop table if exists option");
        sqLiteDatabase.execSQL("drop table if exists optionLineItem");
        sqLiteDatabase.execSQL("drop table if exists condition");
        sqLiteDatabase.execSQL("drop table if exists form");
        sqLiteDatabase.execSQL("drop table if exists estimator");
        sqLiteDatabase.execSQL("drop table if exists logEntry");
        sqLiteDatabase.execSQL("drop table if exists priceListItem");
        sqLiteDatabase.execSQL("drop table if exists zipCodeMatch");

        sqLiteDatabase.close();

        return Uri.fromFile(tempFile);
    }


    private static File getLogFile(Context context) {
        File dir = context.getExternalFilesDir(null);
        return new File(dir, "log.txt");
    }

    public static void deleteLogFile(Context context) {
        File f = getLogFile(context);
        if (f.exists()) {
            f.delete();
        }
    }

}
