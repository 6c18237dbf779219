/*
 * Drives image sync the way the app triggers it, under Robolectric, and compares three things
 * afterwards: the stub server's image list, the local ImageInfo rows, and the local photo copies.
 * Photos enter either through the attach screen's picker result or directly through
 * ImageInfoBusi_, and a requested sync is then run through Host. setUp starts the app, signs a
 * user in and grants storage and camera permissions before each test, so the attach screen opens
 * the picker rather than a permission request. The first test covers uploading, a remote addition
 * and a local deletion being merged. The second covers a refused upload and a photo whose local
 * copy is missing.
 */
package com.selrolix.mobile.datasource;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.selrolix.mobile.Host;
import com.selrolix.mobile.Photos;
import com.selrolix.mobile.TestApp;
import com.selrolix.mobile.activities.EstimateAttachImageActivity;
import com.selrolix.mobile.activities.EstimateAttachImageActivity_;
import com.selrolix.mobile.busi.GroupBusi_;
import com.selrolix.mobile.busi.ImageInfoBusi_;
import com.selrolix.mobile.busi.LineItemBusi_;
import com.selrolix.mobile.busi.ProjectBusi_;
import com.selrolix.mobile.data.ImageInfo;
import com.selrolix.mobile.data.LineItem;
import com.selrolix.mobile.data.Project;
import com.selrolix.mobile.network.ImageHelper_;
import com.selrolix.mobile.network.PrmNet_;
import com.selrolix.mobile.repository.ImageInfoRepository;
import com.selrolix.mobile.syncAdapter.SyncScheduler_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The image sync as the app requests it: right after an attach (images only) and with the project's
 * sync; the sync adapter runs each request as Android would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageDataSourceTest {

    /**
     * Context from setUp; every helper, repository and getInstance_ call below is built against
     * it.
     */
    private Context mApp;

    @Before
    public void setUp() throws Exception {
        // signIn and every singleton lookup take this context, so the app is started first.
        mApp = TestApp.start();
        TestApp.signIn(mApp, "ann@field.example", "ann-pass-1");
        // Without both grants the attach screen starts Android's permission request instead of the
        // picker, and getNextStartedActivityForResult would return that request instead.
        shadowOf((Application) mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    // A photo as AttachImageFragment attaches it to the project
    private ImageInfo attached(long projectId) throws Exception {
        Uri photo = Photos.picked(mApp);
        // The name is the URI's last path segment minus ".jpg"; for example, a segment "a.jpg"
        // gives the name "a". ImageHelper_ later finds the local copy by that name.
        ImageInfo image = new ImageInfo(photo.toString(), photo.getLastPathSegment().replace(".jpg", ""), projectId);
        ImageInfoBusi_.getInstance_(mApp).addImageInfo(image);
        // Returned so the test can reload the row by get_id() and look up its file by getName().
        return image;
    }

    /**
     * Reduces images to their names so that the server list and the local list, which carry
     * different ids, can be compared with contains and containsAll.
     */
    private static List<String> names(List<ImageInfo> images) {
        List<String> names = new ArrayList<>();
        for (ImageInfo image : images) {
            names.add(image.getName());
        }
        return names;
    }

    @Test
    public void newPhotosAreUploadedDeletedOnesDeletedAndTheServersListMerged() throws Exception {
        Project project = new Project();
        project.setName("Cedar St photos");
        project.setZip("97401");
        // openProject gives the local row id; the server calls below need the remote id read on
        // the next line.
        long projectId = Photos.openProject(mApp, project);
        String remoteId = ProjectBusi_.getInstance_(mApp).getProjectById(projectId).getId();
        long groupId = GroupBusi_.getInstance_(mApp).getGroupsWithSubtotal(projectId).get(0).get_id();
        long lineItemId = LineItemBusi_.getInstance_(mApp).getLineItems(groupId, false).iterator().next().get_id();
        // With permissions granted, the attach screen starts the picker for a result on its own,
        // which the receiveResult below answers.
        Activity attach = Robolectric.buildActivity(EstimateAttachImageActivity_.class,
                EstimateAttachImageActivity_.intent(mApp).mProjectId(projectId).mLineItemId(lineItemId).get()).setup().get();
        Host.settle();
        Uri kept = Photos.picked(mApp);
        Uri dropped = Photos.picked(mApp);
        // Both URIs go back under "selected_image_uris", the extra the attach screen reads. They
        // are attached in this order, so the line item's second image id is the dropped photo.
        shadowOf(attach).receiveResult(shadowOf(attach).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("selected_image_uris", new Uri[]{kept, dropped}));
        Host.settle();

        // right after the attach: the new photos go up and their kept copies go
        assertTrue(Host.runRequestedSync(mApp));
        List<ImageInfo> server = PrmNet_.getInstance_(mApp).getProjectImages(remoteId);
        // Both attached photos reached the server.
        assertEquals(2, server.size());
        ImageInfoRepository images = new ImageInfoRepository(mApp);
        for (ImageInfo image : images.getImageInfosForProject(projectId, false)) {
            // Each uploaded row now holds its server id, and its local copy has been removed.
            assertTrue(image.hasId());
            assertFalse(ImageHelper_.getInstance_(mApp).getImageFile(image.getName()).exists());
        }

        // another device adds one; the user deletes one; the project's sync runs
        File other = new File(mApp.getCacheDir(), "other.jpg");
        Photos.jpeg(other, 20, 20, 1);
        // Posted straight to the server, bypassing this device's database, so only the sync's
        // merge can bring it into the local rows.
        PrmNet_.getInstance_(mApp).addImage(remoteId, null, new HttpEntity<>(new FileSystemResource(other)));
        LineItem lineItem = LineItemBusi_.getInstance_(mApp).getLineItem(lineItemId);
        ((EstimateAttachImageActivity) attach).deleteImage(ImageInfoBusi_.getInstance_(mApp).getImageInfo(lineItem.getImageIds().get(1)));
        SyncScheduler_.getInstance_(mApp).sync();
        assertTrue(Host.runRequestedSync(mApp));

        // Worked count: 2 uploaded − 1 deleted locally + 1 added remotely = 2 on the server.
        List<String> left = names(PrmNet_.getInstance_(mApp).getProjectImages(remoteId));
        String keptName = kept.getLastPathSegment().replace(".jpg", "");
        assertEquals(2, left.size());
        assertTrue(left.contains(keptName) && left.contains("other"));
        List<String> local = names(images.getImageInfosForProject(projectId, false));
        // The local list matches the server's by name, so the remote "other" image was pulled down
        // during the merge.
        assertEquals(left.size(), local.size());
        assertTrue(local.containsAll(left));
        // With true the query returns no rows after the sync, so the deletion left nothing pending
        // locally.
        assertEquals(0, images.getImageInfosForProject(projectId, true).size());
        // the line item on the server keeps the photo left
        ImageInfo keptImage = images.get(lineItem.getImageIds().get(0));
        // The server's line item lists only the kept photo's server id, in its first group's first
        // line item.
        assertEquals(Collections.singletonList(keptImage.getId()),
                PrmNet_.getInstance_(mApp).getProject(remoteId).getGroups().get(0).getLineItems().get(0).getImages());
    }

    @Test
    public void aRefusedUploadKeepsItsCopyAndFailsTheProjectsSyncAndAPhotoWithoutItsCopyIsDropped() throws Exception {
        Project project = new Project();
        project.setName("Ash St photos");
        project.setZip("97401");
        long projectId = Photos.openProject(mApp, project);
        // Reloaded so that project carries the server id that setDirty and deleteProject act on.
        project = ProjectBusi_.getInstance_(mApp).getProjectById(projectId);
        ImageInfo lost = attached(projectId);
        // This image now has no copy to upload.
        assertTrue(ImageHelper_.getInstance_(mApp).getImageFile(lost.getName()).delete());
        ImageInfo refused = attached(projectId);
        // Marking the project dirty makes the next sync send it and its images.
        ProjectBusi_.getInstance_(mApp).setDirty(project, true);
        // With the project gone from the server, the image upload on the next sync is refused.
        assertTrue(PrmNet_.getInstance_(mApp).deleteProject(project.getId()));

        SyncScheduler_.getInstance_(mApp).sync();
        assertTrue(Host.runRequestedSync(mApp));

        ImageInfoRepository images = new ImageInfoRepository(mApp);
        // The image without a copy is marked deleted locally rather than uploaded.
        assertTrue(images.get(lost.get_id()).isDeleted());
        assertFalse(images.get(refused.get_id()).hasId());
        // The refused image keeps both its row (still without a server id) and its non-empty local
        // copy.
        assertTrue(ImageHelper_.getInstance_(mApp).getImageFile(refused.getName()).length() > 0);
        // One refused upload is enough to flag the whole project's sync as failed.
        assertTrue(ProjectBusi_.getInstance_(mApp).getProjectById(projectId).isSyncFailed());
    }
}
