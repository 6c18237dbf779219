package com.selrolix.mobile.utils;

import com.selrolix.mobile.Beans;
import com.selrolix.mobile.repository.LogRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import timber.log.Timber;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppLogTest {

    @Test
    public void infoAndAboveReachTheLocalLog() throws Exception {
        Beans.reset();
        App app = (App) RuntimeEnvironment.getApplication();
        app.onCreate();

        Timber.i("Synced %s", "Smith");
        Timber.e(new IllegalStateException("no answer"), "Sync failed");
        Timber.d("Opened the database");

        String log = new LogRepository(app).getFullLog();
        assertTrue(log, log.contains(" I Synced Smith\n"));
        assertTrue(log, log.contains(" E Sync failed\njava.lang.IllegalStateException: no answer"));
        assertFalse(log, log.contains("Opened the database"));
    }
}
