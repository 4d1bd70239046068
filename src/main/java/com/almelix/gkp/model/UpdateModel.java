/*
 * Non-serializable bean holding one Res string behind a getter and setter.
 */
package com.almelix.gkp.model;

public class UpdateModel {
    private String Res;

    public String getRes() {
        return Res;
    }

    public void setRes(String res) {
        Res = res;
    }
}
