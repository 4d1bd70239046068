/*
 * Read-only area record holding an id, a parent path, names, a type and coordinates, all as
 * strings; only id and name have setters.
 */
package com.almelix.gkp.model;

/**
 * 广告区域（assets/areaList.json）；type "1".."4"，parentId 为以 "," 分隔的上级 id 路径
 */
public class AdAreaModel {
    private String id;
    private String parentId;
    private String name;
    private String fullName;
    private String type;
    /**
     * Coordinates are kept as text, so callers must parse them before any numeric use.
     */
    private String lat;
    private String lng;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFullName() {
        return fullName;
    }

    public String getType() {
        return type;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}
