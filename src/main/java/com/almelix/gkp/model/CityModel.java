/*
 * Serializable city record holding a name, sort order, code, type, parent path ids and fristChar,
 * with no methods of its own.
 */
package com.almelix.gkp.model;

import java.io.Serializable;

public class CityModel implements Serializable{
    public String id;
    public boolean isNewRecord;
    public String createDate;
    public String updateDate;
    public String parentIds;
    public String name;
    public int sort;
    public String code;
    public String type;
    public String fristChar;


}
