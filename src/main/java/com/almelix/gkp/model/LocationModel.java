/*
 * Read-only code with latitude and longitude, all kept as strings rather than numbers.
 */
package com.almelix.gkp.model;

public class LocationModel {
    private String code;
    private String lat;
    private String lon;

    public String getCode() {
        return code;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }
}
