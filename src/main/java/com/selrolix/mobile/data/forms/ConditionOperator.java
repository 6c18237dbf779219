package com.selrolix.mobile.data.forms;

/**
 * How a condition compares the source control's answer with its value.
 */
public enum ConditionOperator {
    Equals,
    NotEquals,
    GreaterThan,
    LessThan
}
