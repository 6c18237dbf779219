/*
 * Checks that the app keeps a local info-level log in its repository and that a crash report
 * written to the files directory carries the signed-in account and that log. It also checks that
 * the log is capped at 10000 rows and that reading or counting it leaves no cursor open.
 */
package com.selrolix.mobile.listener;

import android.content.Context;

import com.selrolix.mobile.Host;
import com.selrolix.mobile.TestApp;
import com.selrolix.mobile.activities.DashboardActivity_;
import com.selrolix.mobile.data.LogEntry;
import com.selrolix.mobile.repository.LogRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LocalLogTest {

    @Test
    public void theAppLogsLocallyAndACrashReportCarriesTheAccountAndTheLog() throws Exception {
        Context app = Host.start();
        TestApp.signIn(app, "ann@field.example", "ann-pass-1");
        // the platform's own handler, which the crash reporter hands on to
        Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
        // A do-nothing default handler stands in for the platform one, so whatever handler the
        // activity setup installs can pass the crash on without ending the test run.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> { });
        Robolectric.buildActivity(DashboardActivity_.class).setup();
        Host.until(() -> new LogRepository(app).getFullLog().contains("I InstanceData = Instance Forms Updated"));
        // info and above only
        assertFalse(new LogRepository(app).getFullLog().contains("PrmNet = baseUrl"));

        // Invokes the default handler in place after setup, with a made-up exception, so a crash
        // is simulated without actually throwing.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
        // Restores the saved platform handler so later tests see the original.
        Thread.setDefaultUncaughtExceptionHandler(host);
        assertEquals("ann@field.example", read(app, ".user"));
        assertTrue(read(app, ".description").contains("I InstanceData = Instance Forms Updated"));

        // the log keeps its last 10000 lines (the app may still be logging beside them)
        List<LogEntry> lines = new ArrayList<>();
        for (int i = 0; i < 10000; i++) {
            lines.add(new LogEntry("line " + i));
        }
        new LogRepository(app).put(lines);
        // The 10000 new rows plus the earlier entries still total 10000, so older rows were
        // dropped.
        assertEquals(10000, new LogRepository(app).count());
        String log = new LogRepository(app).getFullLog();
        assertTrue(log.contains(" line 9999\n"));
        assertFalse(log.contains("I InstanceData = Instance Forms Updated"));
        // The selection uses a placeholder, and exactly one row must match.
        assertEquals(1, new LogRepository(app).count("message = ?", "line 9999"));
        // reading the log and counting closed their cursors
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            String at = Arrays.toString(open.getStackTrace());
            // ShadowCloseGuard records where unclosed resources were opened, and none may come
            // from log reading or counting.
            assertFalse(at.contains("getFullLog") || at.contains("EntityRepository.count"));
        }
    }

    private static String read(Context app, String suffix) throws Exception {
        File[] files = app.getFilesDir().listFiles((dir, name) -> name.endsWith(suffix));
        // Exactly one file per suffix is expected.
        assertEquals(1, files.length);
        return new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
    }
}
