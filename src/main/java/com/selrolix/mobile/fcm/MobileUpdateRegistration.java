/*
 * Registers this device for mobile updates once per app version and remembers that it did.
 * registerForMobileUpdatesIfNeeded asks getRegistrationId for the stored id. That id comes back
 * empty when none is stored or when it was stored under another app version, and only then does
 * register run. register sends a DeviceModel built from the secure Android ID, the type "android"
 * and a fresh random token through PrmNet. It then saves the current app version and the id to
 * preferences, which the next check compares against.
 */
package com.selrolix.mobile.fcm;

import android.content.Context;
import android.provider.Settings;

import com.selrolix.mobile.data.DeviceModel;
import com.selrolix.mobile.network.PrmNet;
import com.selrolix.mobile.preferences.DefaultPreferences_;
import com.selrolix.mobile.utils.App;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

import java.util.UUID;

import timber.log.Timber;

@EBean
public class MobileUpdateRegistration {

    /**
     * Filled in by MobileUpdateRegistration_.init_, not by this class; holds the id and the
     * version it was saved under.
     */
    @Pref
    DefaultPreferences_ mPrefs;

    @Bean
    PrmNet mPrmNet;

    private final Context mContext;

    public MobileUpdateRegistration(Context context) {
        mContext = context;
    }

    public void registerForMobileUpdatesIfNeeded() {
        String regid = getRegistrationId();
        // A stored id from the current version skips registration; a stored version of 12 with a
        // current version of 13 yields "" and registers again.
        if (regid.isEmpty()) {
            register();
        }
    }

    @Background
    void register() {
        // The secure Android ID serves as the registration id, and the same value is later saved
        // as mobileUpdateId.
        String regId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        DeviceModel deviceModel = new DeviceModel();
        deviceModel.setRegistrationId(regId);
        deviceModel.setType("android");
        // A new random token is made on every registration and is not kept locally.
        deviceModel.setToken(UUID.randomUUID().toString());

        mPrmNet.postPushNotificationDevice(deviceModel);

        // Both values go in one edit; getRegistrationId later needs both of them to accept the
        // stored id.
        mPrefs.edit().gcmRegistrationVersion().put(App.getAppVersion(mContext)).mobileUpdateId().put(regId).apply();
        String msg = "Device registered, registration ID=" + regId;
        Timber.d("Mobile Update ID Registration: %s", msg);
    }
    /**
     * Gets the stored mobile update registration id.
     *
     * @return registration id, or empty string if none is stored or the
     * app version has changed since it was stored.
     */
    private String getRegistrationId() {

        String registrationId = mPrefs.mobileUpdateId().getOr("");
        if (registrationId.isEmpty()) {
            Timber.i("Mobile Update = Registration not found.");
            return "";
        }
        // a registration stored by another app version is treated as missing
        int registeredVersion = mPrefs.gcmRegistrationVersion().get();
        int currentVersion = App.getAppVersion(mContext);
        if (registeredVersion != currentVersion) {
            Timber.i("Mobile Update = App version changed.");
            return "";
        }
        return registrationId;
    }
}
