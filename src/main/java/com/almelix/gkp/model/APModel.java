/*
 * Serializable device record holding its id, model, device id, enable flag, MAC address, and Wi-Fi
 * SSID and password, all as strings.
 */
package com.almelix.gkp.model;

import java.io.Serializable;

public class APModel implements Serializable {
    public String id;
    public String model;
    public String deviceid;
    public String isEnable;
    public String mac;
    public String wifiSsid;
    public String wifiPwd;

    @Override
    public String toString() {
        // All seven fields are joined in declaration order and each is wrapped in single quotes,
        // so a null field prints as 'null'.
        return "APModel{" +
                "id='" + id + '\'' +
                ", model='" + model + '\'' +
                ", deviceid='" + deviceid + '\'' +
                ", isEnable='" + isEnable + '\'' +
                ", mac='" + mac + '\'' +
                ", wifiSsid='" + wifiSsid + '\'' +
                ", wifiPwd='" + wifiPwd + '\'' +
                '}';
    }
}
