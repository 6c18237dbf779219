/*
 * Bundles forms with string lists keyed by integer; nothing in the class assigns either field, so
 * both start null.
 */
package com.selrolix.mobile.data.forms;

import java.util.ArrayList;
import java.util.HashMap;

public class InstanceForms {

    private HashMap<Integer, ArrayList<String>> profileForms;
    private ArrayList<Form> forms;

    public HashMap<Integer, ArrayList<String>> getProfileForms() { return profileForms; }
    public ArrayList<Form> getForms() { return forms; }
}
