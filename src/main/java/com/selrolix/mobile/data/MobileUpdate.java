package com.selrolix.mobile.data;

import java.util.Date;

/**
 * A notice from the server that data of a type (e.g. ESTIMATORS, FORMS) has changed and needs a sync.
 */
public class MobileUpdate extends PrmEntity {

    private String data;
    private String type;
    private Date timeStamp;

    public String getType() {
        return type;
    }
}
