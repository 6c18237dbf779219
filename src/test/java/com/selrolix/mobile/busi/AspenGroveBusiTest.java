/*
 * Checks, under Robolectric, when AspenGroveBusi asks for a check-in. setUp starts the test app,
 * signs in and ensures profiles before it takes the busi instance. The one test then walks
 * isAspenGroveCheckInRequired through its cases: a profile number, the property's location, the
 * current location and the last check-in date.
 */
package com.selrolix.mobile.busi;

import android.content.Context;
import android.location.Location;

import com.selrolix.mobile.TestApp;
import com.selrolix.mobile.preferences.DefaultPreferences_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * When a project asks for an Aspen Grove check-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AspenGroveBusiTest {
    /**
     * One day before the class loads, so a check-in on this date falls on an earlier day than now.
     */
    private static final Date YESTERDAY = new Date(System.currentTimeMillis() - 24 * 3600 * 1000L);
    private Context mApp;
    private AspenGroveBusi mBusi;

    @Before
    public void setUp() throws Exception {
        mApp = TestApp.start();
        TestApp.signIn(mApp, "ann@field.example", "ann-pass-1");
        // Profiles must exist before the busi is taken. The assertions treat profile 3 as one that
        // asks for check-ins and profile 1 as one that never does.
        InstanceDataBusi_.getInstance_(mApp).ensureProfiles();
        mBusi = AspenGroveBusi_.getInstance_(mApp);
    }

    @Test
    public void aCheckInIsAskedOncePerDayInAFlaggedProfileNearThePropertyOrWithoutAWayToTell() {
        Location property = at(44.05, -123.09);
        assertFalse(mBusi.isAspenGroveCheckInRequired(1, property, at(44.05, -123.09), null));
        assertTrue(mBusi.isAspenGroveCheckInRequired(3, property, at(44.06, -123.09), YESTERDAY));
        assertFalse(mBusi.isAspenGroveCheckInRequired(3, property, at(44.06, -123.09), new Date()));
        // About a degree of latitude away, far past the 0.01-degree case above, so no check-in is
        // asked.
        assertFalse(mBusi.isAspenGroveCheckInRequired(3, property, at(45.52, -122.68), null));
        // With a property but no current location the answer is false, yet with neither location
        // the answer is true.
        assertFalse(mBusi.isAspenGroveCheckInRequired(3, property, null, null));
        assertTrue(mBusi.isAspenGroveCheckInRequired(3, null, null, null));
        // An instance built with new, not the shared one, still asks when the last check-in was
        // yesterday.
        assertTrue(new AspenGroveBusi(mApp).isAspenGroveCheckInRequired(3, null, null, YESTERDAY));

        new DefaultPreferences_(mApp).offlineMode().put(true);
        // With offline mode on, the distant case asks again.
        assertTrue(mBusi.isAspenGroveCheckInRequired(3, property, at(45.52, -122.68), null));
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }
}
