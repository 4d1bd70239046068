/*
 * Serializable wrapper with an integer result and a WifiModel values object, printed through that
 * model's own toString.
 */
package com.almelix.gkp.model;

import java.io.Serializable;

public class WifiResponseModel implements Serializable {

    public int result;
    public WifiModel values;

    @Override
    public String toString() {
        return "WifiResponseModel{" +
                "result=" + result +
                ", values=" + values +
                '}';
    }
}
