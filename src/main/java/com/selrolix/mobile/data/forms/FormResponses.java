/*
 * Holds form groups keyed by a string; the map starts empty and can be replaced whole through
 * setGroups.
 */
package com.selrolix.mobile.data.forms;

import java.util.HashMap;
import java.util.Map;

public class FormResponses {
    private Map<String, FormGroup> groups = new HashMap<String, FormGroup>();

    public Map<String, FormGroup> getGroups() {
        return groups;
    }

    public void setGroups(Map<String, FormGroup> groups) {
        this.groups = groups;
    }
}
