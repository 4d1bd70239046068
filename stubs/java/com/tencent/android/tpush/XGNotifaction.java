// Stand-in for the Tencent XG push SDK: a notification sent by the push server.
package com.tencent.android.tpush;

public class XGNotifaction {

    private final String title;
    private final String content;

    public XGNotifaction(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "XGNotifaction{title=" + title + ", content=" + content + "}";
    }
}
