/*
 * Serializable Wi-Fi authentication reply with an integer auth value and a redirect string;
 * toString quotes only redirect.
 */
package com.almelix.gkp.model;

import java.io.Serializable;

public class WifiModel implements Serializable {
    public int auth;
    public String redirect;

    @Override
    public String toString() {
        return "WifiModel{" +
                "auth=" + auth +
                ", redirect='" + redirect + '\'' +
                '}';
    }
}
