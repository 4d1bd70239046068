package com.almelix.gkp.model;

import java.io.Serializable;

/**
 * Serializable bank card record with id, name, bankNo and bankType strings. It is also nested as
 * the bank of a withdraw record, and its getters return the stored values unchanged.
 */
public class UserCardModel implements Serializable {
    private String id;
    private String name;
    private String bankNo;
    private String bankType;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBankNo() {
        return bankNo;
    }

    public String getBankType() {
        return bankType;
    }
}
