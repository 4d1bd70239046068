/*
 * Serializable record of nineteen public string fields with uppercase names, from CCID to CCLX,
 * and no methods or default values.
 */
package com.almelix.gkp.model;

import java.io.Serializable;

public class ParkModel implements Serializable {
    public String CCID;
    public String CCMC;
    public String CCDZ;
    public String CCFL;
    public String CCTP;
    public String KCW;
    public String ZCW;
    public String KCWZT;
    public String QYCS;
    public String SFKF;
    public String JCSFA;
    public String JCSFB;
    public String WD;
    public String JD;
    public String YYKSSJ;
    public String YYJSSJ;
    public String BTTCJG;
    public String WSTCJG;
    public String CCLX;
}
