/*
 * Serializable favourite entry that links a user id to a BusinessModel and a distance string.
 */
package com.almelix.gkp.model;

import java.io.Serializable;

public class FavModel implements Serializable {

    public boolean isNewRecord;
    public String id;
    public String createDate;
    public String usersId;
    public BusinessModel business;
    public String distance;

    @Override
    public boolean equals(Object o) {
        // Equal when the ids match; the argument must be a non-null FavModel.
        FavModel fav = (FavModel) o;
        return fav.id.equals(id);
    }
}
