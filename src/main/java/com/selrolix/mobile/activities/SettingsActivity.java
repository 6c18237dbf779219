/*
 * Shows the app's settings screen. The activity sets up the toolbar and reads a flag. Its nested
 * PrefsFragment builds the preference list from XML, adding debug entries when a permission allows
 * or testing entries when the flag is set, and wires a send-log entry that opens a feedback screen
 * with log and database file URIs. The fragment handles preference changes only while resumed.
 * Changing apiHost rebuilds the network root URLs, clears instance and project data, removes the
 * account and raises sForceEnsureInstanceData; turning voice recognition on requests the
 * microphone permission and reverts the setting if it is denied.
 */
package com.selrolix.mobile.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.Toolbar;

import com.google.common.base.Preconditions;
import com.selrolix.mobile.R;
import com.selrolix.mobile.analytics.PrmScreen;
import com.selrolix.mobile.analytics.Tracker;
import com.selrolix.mobile.busi.InstanceDataBusi;
import com.selrolix.mobile.busi.ProjectBusi;
import com.selrolix.mobile.feedback.LogFileHelper;
import com.selrolix.mobile.feedback.PrmFeedbackActivity_;
import com.selrolix.mobile.network.PrmAccountManager;
import com.selrolix.mobile.network.PrmNet;
import com.selrolix.mobile.permissions.Permission;
import com.selrolix.mobile.permissions.PrmPermissionManager;
import com.selrolix.mobile.utils.PrmConnectivityManager;

import java.net.MalformedURLException;
import java.net.URL;

import net.hockeyapp.android.FeedbackActivity;
import net.hockeyapp.android.FeedbackManager;
import net.hockeyapp.android.FeedbackManagerListener;
import net.hockeyapp.android.objects.FeedbackMessage;
import net.hockeyapp.android.utils.Util;

import timber.log.Timber;

@SuppressLint("Registered")
public class SettingsActivity extends AbstractActivity {
  // Set from the preferences in onCreate; controls whether the testing preferences are shown.
  private static boolean sShowTestingPrefs = false;

  /**
   * Raised when the API host changes, so code elsewhere knows instance data must be fetched again;
   * this class only ever sets it to true.
   */
  public static boolean sForceEnsureInstanceData = false;

  Toolbar mToolbar;

  void homeSelected() {
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Kept in a static because the nested static PrefsFragment reads it in onCreatePreferences and
    // holds no reference to this activity.
    sShowTestingPrefs = mPrefs.showOfflineModeSetting().get();
  }

  Tracker mTracker;

  PrmConnectivityManager mPrmConnectivityManager;

  @Override
  protected void onResume() {
    super.onResume();
    mTracker.screenView(PrmScreen.SETTINGS);
  }
  
  @Override
  protected void onPause() {
    super.onPause();
    // Runs on every pause, so connectivity listeners are notified each time the user leaves this
    // screen, after any change made on it.
    mPrmConnectivityManager.notifyListeners();
  }

  void afterViews() {
    setSupportActionBar(mToolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
      actionBar.setDisplayHomeAsUpEnabled(true);
  }

  public static class PrefsFragment extends PreferenceFragmentCompat
      implements SharedPreferences.OnSharedPreferenceChangeListener {

    PrmAccountManager mPrmAccountManager;

    ProjectBusi mProjectBusi;

    PrmNet mPrmNet;

    InstanceDataBusi mInstanceDataBusi;

    PrmConnectivityManager mPrmConnectivityManager;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
      // Binds the fragment to the named preferences file so every XML entry below reads and writes
      // it; this has to come before the resources are loaded.
      getPreferenceManager().setSharedPreferencesName("DefaultPreferences");
      // Load the prefs from an XML resource
      addPreferencesFromResource(R.xml.preferences);

      initSendLog();
      // Debug and testing entries are exclusive: with the debug permission, the testing set is not
      // added even when sShowTestingPrefs is true.
      if (PrmPermissionManager.getInstance().getPermission(Permission.SHOW_DEBUG_SETTINGS)) {
        addPreferencesFromResource(R.xml.preferences_debug);
        initApiHost();
      } else if (sShowTestingPrefs) {
        addPreferencesFromResource(R.xml.preferences_testing);
      }
    }

    private void initSendLog() {
      // Registers the feedback library for this app identifier and tells it to open
      // PrmFeedbackActivity_ as its feedback screen.
      FeedbackManager.register(getActivity(), Util.getAppIdentifier(getContext()), new FeedbackManagerListener() {
        @Override
        public Class<? extends FeedbackActivity> getFeedbackActivityClass() {
          return PrmFeedbackActivity_.class;
        }
        @Override
        public boolean feedbackAnswered(FeedbackMessage latestMessage) {
          return false;
        }
      });
      final Preference sendLogPreference = findPreference("sendLog");
      if (sendLogPreference != null) {
        // Enabled again on each build of the preference list, undoing the disable from an earlier
        // click.
        sendLogPreference.setEnabled(true);
        sendLogPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
          @Override
          public boolean onPreferenceClick(Preference preference) {
            // With the network allowed, the entry is disabled to block repeat taps and the
            // feedback screen opens with the log and database files attached; otherwise a snackbar
            // asks for a connection and the entry stays enabled. Returning true marks the click
            // handled.
            if (mPrmConnectivityManager.shouldPerformNetworkOperation()) {
              sendLogPreference.setEnabled(false);
              FeedbackManager.showFeedbackActivity(getActivity(),
                  LogFileHelper.getFeedbackLogFileUri(getContext()),
                  LogFileHelper.getFeedbackDBFileUri(getContext()));
            } else {
              Snackbar.make(getActivity().findViewById(android.R.id.content), "Internet Connection Required", Snackbar.LENGTH_SHORT).show();
            }
            return true;
          }
        });
      }
    }

    private void initApiHost() {
      String host = getPreferenceScreen().getSharedPreferences().getString("apiHost", null);
      if (host == null) {
        String baseApiUrl = PrmNet.getBaseApiUrl();
        try {
          URL url = new URL(baseApiUrl);
          host = url.getHost();
          // This runs from onCreatePreferences, before onResume registers the change listener, so
          // storing the default host does not trigger the reset in onSharedPreferenceChanged.
          getPreferenceScreen().getSharedPreferences().edit().putString("apiHost", host).apply();
        } catch (MalformedURLException e) {
          Timber.e(e, "Bad url");
        }
      }
      // The summary shows the full API URL built from the host, not the bare host.
      updateApiHostSummary(buildBaseApiUrl(buildBaseUrl(host)));
    }

    private void updateApiHostSummary(String baseApiUrl) {
      Preference preference = findPreference("apiHost");
      preference.setSummary(baseApiUrl);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
      // A new host points the network client at the new server and drops everything tied to the
      // old one: instance data, project data and the signed-in account.
      if (key.equals("apiHost")) {
        overrideApiURLs(sharedPreferences.getString("apiHost", null));
        mInstanceDataBusi.resetInstanceData();
        mProjectBusi.resetProjectData();
        mPrmAccountManager.removeAccount(getActivity());
        sForceEnsureInstanceData = true;
      }
      else if (key.equals("enableVoiceRecognition")) {
        // A missing key counts as on. The permission is requested only when the setting is turned
        // on and the microphone is currently denied; request code 200 is matched in
        // onRequestPermissionsResult.
        boolean voicePref = sharedPreferences.getBoolean("enableVoiceRecognition", true);
        if (voicePref) {
          // We're turning on the voice recognition, so we need to request the RECORD_AUDIO permission
          if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 200);
          }
        }
      }
    }

    private void overrideApiURLs(String host) {
      // Rejects a null or empty host with IllegalArgumentException before any URL is built.
      Preconditions.checkArgument(host != null && host.length() > 0, "API host cannot be null or empty");

      String baseUrl = buildBaseUrl(host);
      String baseApiUrl = buildBaseApiUrl(baseUrl);
      mPrmNet.setRestClientRootUrl(baseUrl, baseApiUrl);
      updateApiHostSummary(baseApiUrl);
    }

    private String buildBaseUrl(String host) {
      String protocol = getProtocol(host);
      return protocol + host;
    }

    private String buildBaseApiUrl(String baseUrl) {
      return baseUrl + "/api/v1";
    }

    private String getProtocol(String host) {
      String protocol;
      // Only the three listed hosts use HTTPS; any other host, including an IP address or a host
      // with a port, gets plain HTTP.
      if (host.equals("dev.service.example") || host.equals("service.example") || host.equals("beta.service.example")) {
        protocol = "https://";
      } else {
        protocol = "http://";
      }
      return protocol;
    }

    @Override
    public void onPause() {
      super.onPause();
      // Paired with onResume, so preference changes are handled only while the fragment is
      // resumed.
      getPreferenceScreen().getSharedPreferences()
          .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
      super.onResume();
      getPreferenceScreen().getSharedPreferences()
          .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Request code 300 marks a return from the app details screen opened by the permission
      // dialog. If the microphone was granted there, the setting is switched back on, and the
      // change listener then finds the permission granted and makes no new request.
      if (requestCode == 300) {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
          setVoiceRecognition(true);
        }
      }
      super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      if (requestCode == 200) {
        // On denial the setting is reverted to off. That write re-enters onSharedPreferenceChanged
        // with false, which requests nothing, so no request loop forms.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
          setVoiceRecognition(false);

          // A false rationale right after a denial means the system will not show the prompt
          // again, so the dialog sends the user to the app details screen instead.
          if (!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
            // User denied WITH selecting Never Ask Again, so show dialog that informs user where to enable permission
            new AlertDialog.Builder(getActivity())
                .setTitle("Permission Required")
                .setMessage("The Microphone Permission is required to enable voice recognition. Go to Permissions in the App Info to enable the Microphone Permission.")
                .setPositiveButton("App Info", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package",
                        getActivity().getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, 300);
                  }
                })
                .show();
          }
        }
      }
    }

    private void setVoiceRecognition(boolean val) {
      // Writes the stored value and also sets the checkbox, so the visible state matches what was
      // stored.
      getPreferenceScreen().getSharedPreferences().edit().putBoolean("enableVoiceRecognition", val).apply();
      CheckBoxPreference preference = (CheckBoxPreference) findPreference("enableVoiceRecognition");
      preference.setChecked(val);
    }
  }
}
