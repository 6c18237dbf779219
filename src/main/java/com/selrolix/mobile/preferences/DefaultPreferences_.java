/*
 * Gives typed access to the private SharedPreferences file "DefaultPreferences" through the
 * AndroidAnnotations helper classes. Each reader method returns a field bound to one key, with a
 * default that is used when the key is absent. edit() returns a chainable editor whose methods
 * name the same keys, and the changes take effect when that editor is applied. The editor covers
 * only some keys: user, saveImageCopy, enableOauthTokenReset, offlineMode and the three
 * warning-day ints have no editor method, while hasGooglePlayServices has an editor method but no
 * reader.
 */
package com.selrolix.mobile.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class DefaultPreferences_ extends SharedPreferencesHelper {
    public DefaultPreferences_(Context context) {
        // The file name is where values are stored on disk, so changing it makes every reader
        // start from an empty file and fall back to defaults. MODE_PRIVATE limits access to this
        // app.
        super(context.getSharedPreferences("DefaultPreferences", Context.MODE_PRIVATE));
    }

    /**
     * Each call wraps the same preferences in a new editor; chain several field setters and apply
     * once.
     */
    public DefaultPreferencesEditor_ edit() {
        return new DefaultPreferencesEditor_(getSharedPreferences());
    }

    public StringPrefField user() {
        return stringField("user", "");
    }

    public StringPrefField name() {
        return stringField("name", "");
    }

    /**
     * Voice recognition defaults to on until something writes false.
     */
    public BooleanPrefField enableVoiceRecognition() {
        return booleanField("enableVoiceRecognition", true);
    }

    /**
     * Defaults to true, and this class offers no editor method to change it.
     */
    public BooleanPrefField saveImageCopy() {
        return booleanField("saveImageCopy", true);
    }

    public BooleanPrefField enableOauthTokenReset() {
        return booleanField("enableOauthTokenReset", false);
    }

    public BooleanPrefField useVoiceSearchTesting() {
        return booleanField("useVoiceSearchTesting", false);
    }

    public BooleanPrefField showOfflineModeSetting() {
        return booleanField("showOfflineModeSetting", false);
    }

    public BooleanPrefField offlineMode() {
        return booleanField("offlineMode", false);
    }

    public BooleanPrefField prepopulateAddProject() {
        return booleanField("prepopulateAddProject", false);
    }

    public StringPrefField mobileUpdateId() {
        return stringField("mobileUpdateId", "");
    }

    /**
     * Int fields default to 0, so a stored 0 cannot be told apart from a key that was never
     * written.
     */
    public IntPrefField gcmRegistrationVersion() {
        return intField("gcmRegistrationVersion", 0);
    }

    public IntPrefField dayOfLastOneGigWarning() {
        return intField("dayOfLastOneGigWarning", 0);
    }

    public IntPrefField dayOfLastPointSixFiveWarning() {
        return intField("dayOfLastPointSixFiveWarning", 0);
    }

    public IntPrefField dayOfLastPointFiveFiveGigWarning() {
        return intField("dayOfLastPointFiveFiveGigWarning", 0);
    }

    public BooleanPrefField hasDismissedGooglePlayServicesWarning() {
        return booleanField("hasDismissedGooglePlayServicesWarning", false);
    }

    public BooleanPrefField profilesNeedUpdate() {
        return booleanField("profilesNeedUpdate", false);
    }

    public BooleanPrefField estimatorsNeedUpdate() {
        return booleanField("estimatorsNeedUpdate", false);
    }

    public BooleanPrefField estimateTypesNeedUpdate() {
        return booleanField("estimateTypesNeedUpdate", false);
    }

    public BooleanPrefField zipCodesNeedUpdate() {
        return booleanField("zipCodesNeedUpdate", false);
    }

    public BooleanPrefField instanceFormsNeedUpdate() {
        return booleanField("instanceFormsNeedUpdate", false);
    }

    public BooleanPrefField useFirstResultOnTextSearch() {
        return booleanField("useFirstResultOnTextSearch", false);
    }

    /**
     * Both URL keys read as an empty string until an editor writes them.
     */
    public StringPrefField baseUrl() {
        return stringField("baseUrl", "");
    }

    public StringPrefField baseApiUrl() {
        return stringField("baseApiUrl", "");
    }

    /**
     * This is the only URL key with a non-empty default, which applies until the editor's
     * identityServerUrl is set.
     */
    public StringPrefField identityServerUrl() {
        return stringField("identityServerUrl", "https://identity.example");
    }

    public BooleanPrefField migration39() {
        return booleanField("migration39", false);
    }

    /**
     * Chainable editor; each method returns a field for one key whose setter hands back this
     * editor. Its constructor is package-private, so code outside the package gets one only
     * through edit(). Key strings must match the reader's exactly, or values are written under a
     * key that the reader never reads.
     */
    public static final class DefaultPreferencesEditor_ extends EditorHelper<DefaultPreferencesEditor_> {
        DefaultPreferencesEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        /**
         * Only name is writable here; the user key has no editor method.
         */
        public StringPrefEditorField<DefaultPreferencesEditor_> name() {
            return stringField("name");
        }

        public BooleanPrefEditorField<DefaultPreferencesEditor_> enableVoiceRecognition() {
            return booleanField("enableVoiceRecognition");
        }

        public BooleanPrefEditorField<DefaultPreferencesEditor_> useVoiceSearchTesting() {
            return booleanField("useVoiceSearchTesting");
        }

        public BooleanPrefEditorField<DefaultPreferencesEditor_> showOfflineModeSetting() {
            return booleanField("showOfflineModeSetting");
        }

        public BooleanPrefEditorField<DefaultPreferencesEditor_> prepopulateAddProject() {
            return booleanField("prepopulateAddProject");
        }

        public StringPrefEditorField<DefaultPreferencesEditor_> mobileUpdateId() {
            return stringField("mobileUpdateId");
        }

        public IntPrefEditorField<DefaultPreferencesEditor_> gcmRegistrationVersion() {
            return intField("gcmRegistrationVersion");
        }

        /**
         * Writes a key that has no reader method in the outer class.
         */
        public BooleanPrefEditorField<DefaultPreferencesEditor_> hasGooglePlayServices() {
            return booleanField("hasGooglePlayServices");
        }

        public BooleanPrefEditorField<DefaultPreferencesEditor_> hasDismissedGooglePlayServicesWarning() {
            return booleanField("hasDismissedGooglePlayServicesWarning");
        }

        public BooleanPrefEditorField<DefaultPreferencesEditor_> profilesNeedUpdate() {
            return booleanField("profilesNeedUpdate");
        }

        public BooleanPrefEditorField<DefaultPreferencesEditor_> estimatorsNeedUpdate() {
            return booleanField("estimatorsNeedUpdate");
        }

        public BooleanPrefEditorField<DefaultPreferencesEditor_> estimateTypesNeedUpdate() {
            return booleanField("estimateTypesNeedUpdate");
        }

        public BooleanPrefEditorField<DefaultPreferencesEditor_> zipCodesNeedUpdate() {
            return booleanField("zipCodesNeedUpdate");
        }

        public BooleanPrefEditorField<DefaultPreferencesEditor_> instanceFormsNeedUpdate() {
            return booleanField("instanceFormsNeedUpdate");
        }

        public BooleanPrefEditorField<DefaultPreferencesEditor_> useFirstResultOnTextSearch() {
            return booleanField("useFirstResultOnTextSearch");
        }

        public StringPrefEditorField<DefaultPreferencesEditor_> baseUrl() {
            return stringField("baseUrl");
        }

        public StringPrefEditorField<DefaultPreferencesEditor_> baseApiUrl() {
            return stringField("baseApiUrl");
        }

        public StringPrefEditorField<DefaultPreferencesEditor_> identityServerUrl() {
            return stringField("identityServerUrl");
        }

        /**
         * Written under the same key the reader's migration39 checks, which defaults to false when
         * unset.
         */
        public BooleanPrefEditorField<DefaultPreferencesEditor_> migration39() {
            return booleanField("migration39");
        }
    }
}
