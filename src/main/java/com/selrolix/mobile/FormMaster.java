package com.selrolix.mobile;

import com.selrolix.mobile.data.forms.FormDataProvider;

/**
 * Holds the form data provider of the form being filled, so the form screens, its review and
 * its completion share one provider.
 */
public class FormMaster {

    private static FormDataProvider sFormDataProvider;

    public static FormDataProvider getFormDataProvider() {
        return sFormDataProvider;
    }

    public static void setFormDataProvider(FormDataProvider formDataProvider) {
        sFormDataProvider = formDataProvider;
    }
}
