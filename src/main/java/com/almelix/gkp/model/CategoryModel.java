/*
 * Serializable merchant category with a name, sort order, description, logo and parent path ids,
 * plus res, uid and parentUid; equality compares only id.
 */
package com.almelix.gkp.model;

import java.io.Serializable;

/**
 * 所有商家分类
 */
public class CategoryModel implements Serializable {
    public String id;
    public boolean isNewRecord;
    public String createDate;
    public String updateDate;
    public String parentIds;
    public String name;//分类名称
    public int sort;//排序
    public String description;//描述
    public String logo;//LOGO

    public int res;
    public String uid;
    public String parentUid;

    @Override
    public boolean equals(Object o) {
        // Only ids are compared, so the argument must be a non-null CategoryModel, and its id and
        // this one's must both be set.
        CategoryModel category = (CategoryModel) o;
        return category.id.equals(id);
    }

    @Override
    public String toString() {
        // Prints the nine fields from id to logo and leaves out res, uid and parentUid; sort and
        // isNewRecord appear without quotes.
        return "CategoryModel{" +
                "id='" + id + '\'' +
                ", isNewRecord=" + isNewRecord +
                ", createDate='" + createDate + '\'' +
                ", updateDate='" + updateDate + '\'' +
                ", parentIds='" + parentIds + '\'' +
                ", name='" + name + '\'' +
                ", sort=" + sort +
                ", description='" + description + '\'' +
                ", logo='" + logo + '\'' +
                '}';
    }
}
