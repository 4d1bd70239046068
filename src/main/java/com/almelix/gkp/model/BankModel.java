/*
 * Name-and-code pair for a bank, fixed at construction and read through getters; null is accepted
 * for either.
 */
package com.almelix.gkp.model;

public class BankModel {
    private String name;
    private String code;

    public BankModel(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
