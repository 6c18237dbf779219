/*
 * Builds a Saripaar Validator holding one required-field rule for a single control, with the
 * message "<fieldName> is required".
 */
package com.selrolix.mobile.utils;

import android.content.Context;
import android.view.View;
import android.widget.Spinner;

import com.mobsandgeeks.saripaar.Rules;
import com.mobsandgeeks.saripaar.Validator;

public class ValidationHelper {
    public static Validator getRequiredValidator(Context context, View control, String fieldName) {
        Validator v = new Validator(context);

        String errorMsg = fieldName + " is required";
        // Spinners get Saripaar's spinnerNotEq rule against 0, so a spinner still on its first
        // item fails; every other control gets the text-required rule.
        if (control instanceof Spinner)
            v.put(control, Rules.spinnerNotEq(errorMsg, 0));
        else
            v.put(control, Rules.required(errorMsg, true));

        return v;
    }
}
