/*
 * Serializable map location holding latitude and longitude as strings, together with the address
 * text and its province, city and region.
 */
package com.almelix.gkp.model;

import java.io.Serializable;

/**
 * 地图上的地址
 */
public class MapAddress implements Serializable {

    public String latitude;
    public String longitude;
    public String address;
    public String province;
    public String city;
    public String region;

    @Override
    public String toString() {
        // Prints all six fields in declaration order, each in quotes, so a missing part shows as
        // 'null'.
        return "MapAddress{" +
                "latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", address='" + address + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", region='" + region + '\'' +
                '}';
    }
}
