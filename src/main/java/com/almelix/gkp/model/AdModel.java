/*
 * Serializable ad record passed between screens as an intent extra. AdvertActivity, for example,
 * reads it as "admModel", shows the title and splits images on "|". Every field is text, including
 * amounts and counts, and id, lingqufenshu and createDate have no setters.
 */
package com.almelix.gkp.model;

import java.io.Serializable;

/**
 * 红包广告；images 为以 "|" 分隔的图片地址
 */
public class AdModel implements Serializable {
    private String id;
    private String title;
    /**
     * Stored raw; AdvertActivity skips blank entries after splitting, so "a||b" yields two images.
     */
    private String images;
    private String areaId;
    private String lat;
    private String lng;
    /**
     * danjia, fenshu and zongjia are kept as text, so any arithmetic needs parsing first, and a
     * blank value will not parse as a number.
     */
    private String danjia;
    private String fenshu;
    private String lingqufenshu;
    private String zongjia;
    private String createDate;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getDanjia() {
        return danjia;
    }

    public void setDanjia(String danjia) {
        this.danjia = danjia;
    }

    public String getFenshu() {
        return fenshu;
    }

    public void setFenshu(String fenshu) {
        this.fenshu = fenshu;
    }

    public String getLingqufenshu() {
        return lingqufenshu;
    }

    public String getZongjia() {
        return zongjia;
    }

    public void setZongjia(String zongjia) {
        this.zongjia = zongjia;
    }

    public String getCreateDate() {
        return createDate;
    }
}
