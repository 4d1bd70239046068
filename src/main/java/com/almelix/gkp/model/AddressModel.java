/*
 * Serializable delivery address with consignee, phone, area and street text, compared by id.
 */
package com.almelix.gkp.model;

import java.io.Serializable;

public class AddressModel implements Serializable {

    public boolean isNewRecord;
    public String id;
    public String createDate;
    public String updateDate;
    public String consignee;//收货人
    public String phone;//收货人电话
    public String area;//收货地区
    public String address;//收货地址

    @Override
    public boolean equals(Object o) {
        // Equality rests on id alone, so the argument must be a non-null AddressModel and both ids
        // must be set.
        AddressModel address = (AddressModel) o;
        return address.id.equals(id);
    }
}
