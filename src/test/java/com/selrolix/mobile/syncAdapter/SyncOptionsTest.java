package com.selrolix.mobile.syncAdapter;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SyncOptionsTest {
    @Test
    public void optionsSurviveTheSyncRequestBundle() {
        SyncOptions options = new SyncOptions().setSyncProjects(true);
        options.setDownloadProjects(true);
        options.setImagesOnly(true);
        options.setImagesOnly(false);

        Bundle bundle = new Bundle();
        options.writeToBundle(bundle);
        SyncOptions read = new SyncOptions(bundle);

        assertEquals(options, read);
        assertTrue(read.syncProjects());
        assertTrue(read.downloadProjects());
        assertFalse(read.syncImagesOnly());
        assertFalse(read.syncProjectSummaries());
        assertNotEquals(new SyncOptions(), read);
    }
}
