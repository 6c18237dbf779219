package com.selrolix.mobile.data.forms;

/**
 * The kinds of form controls; Header starts a (possibly repeatable and dimensioned) section.
 */
public enum ControlType {
    Header,
    TextField,
    TextBox,
    Number,
    Phone,
    Checkbox,
    Radio,
    Dropdown,
    DateTime,
    AttachImage,
    TextBlock
}
