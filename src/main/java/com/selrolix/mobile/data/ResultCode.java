package com.selrolix.mobile.data;

/**
 * A message of the address verification about a change made to the address or an error found in it.
 */
public class ResultCode {

    private String detail;

    public String getDetail() {
        return detail;
    }
}
