package com.selrolix.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;

import com.selrolix.mobile.busi.ProjectSummaryBusi_;
import com.selrolix.mobile.data.Group;
import com.selrolix.mobile.data.LineItem;
import com.selrolix.mobile.data.Project;
import com.selrolix.mobile.network.ImageHelper_;
import com.selrolix.mobile.network.PrmAccountManager_;
import com.selrolix.mobile.network.PrmNet_;
import com.selrolix.mobile.syncAdapter.SyncOptions;


import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;

/**
 * What the photo tests share: a small JPEG as a camera or gallery holds it, a photo as the picker
 * returns it, a project brought down as the dashboard opens it, the requested syncs run as Android
 * runs them.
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
     * A camera photo as ImagePickerActivity's Done leaves it: the JPEG in the camera's folder, its
     * scaled copy kept for upload, and the file provider uri it returns.
     */
    public static Uri picked(Context app) throws Exception {
        File photo = ImageHelper_.getInstance_(app).getOutputImageFile();
        Thread.sleep(2); // camera photos are named by the millisecond
        jpeg(photo, 40, 30, 1);
        Uri uri = ImageHelper_.getInstance_(app).getUriFromFileProvider(Uri.fromFile(photo));
        ImageHelper_.getInstance_(app).saveCopy(uri);
        return uri;
    }

    /**
     * Posts a project (one group with one line item unless it is a form), and brings it down as the
     * dashboard does when it is opened: the summaries' sync, then its download. Returns its local id.
     */
    public static long openProject(Context app, Project project) {
        if (!project.isForm()) {
            LineItem lineItem = new LineItem();
            lineItem.setCategory("WTR");
            lineItem.setSelector("EXT");
            lineItem.setDescription("Water extraction from carpeted floor");
            lineItem.setUnit("SF");
            lineItem.setActivitySymbol("+");
            lineItem.setQuantity(120.0);
            lineItem.setUnitPrice(0.78);
            Group group = new Group();
            group.setName("Kitchen");
            group.setLineItems(Collections.singletonList(lineItem));
            project.setGroups(Collections.singletonList(group));
        }
        String id = PrmNet_.getInstance_(app).postProject(project).getId();
        SyncOptions summaries = new SyncOptions();
        summaries.setSyncProjectSummaries(true);
        PrmAccountManager_.getInstance_(app).requestSync(summaries);
        Host.runRequestedSync(app);
        ProjectSummaryBusi_.getInstance_(app).setProjectNeedsDownload(id, true);
        SyncOptions download = new SyncOptions();
        download.setDownloadProjects(true);
        PrmAccountManager_.getInstance_(app).requestSync(download);
        Host.runRequestedSync(app);
        return ProjectSummaryBusi_.getInstance_(app).getProjectSummary(id).getProjectLocalId();
    }
}
