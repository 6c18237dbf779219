package com.selrolix.mobile.data.forms;

/**
 * What a control's met conditions do to it.
 */
public enum ConditionAction {
    Show,
    Hide
}
