package com.selrolix.mobile.data.forms;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The answers to one header of a form: its group instances keyed by group id.
 */
public class FormGroup {

    private String id;
    private Map<String, FormGroupInstance> groupInstances = new LinkedHashMap<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Map<String, FormGroupInstance> getGroupInstances() {
        return groupInstances;
    }
}
