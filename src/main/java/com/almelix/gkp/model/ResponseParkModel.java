/*
 * Read-only error_code and reason text; error_code is 0 when nothing sets it.
 */
package com.almelix.gkp.model;

public class ResponseParkModel {
    private int error_code;
    private String reason;

    public int getError_code() {
        return error_code;
    }

    public String getReason() {
        return reason;
    }
}
