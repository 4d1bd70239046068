/*
 * Read-only holder of a single notice title string.
 */
package com.almelix.gkp.model;

public class NoticeModel {
    private String title;

    public String getTitle() {
        return title;
    }
}
