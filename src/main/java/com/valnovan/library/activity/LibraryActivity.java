/*
 * Funnels clicks, HTTP replies and dialog buttons through one main-thread Handler into
 * aidHandleMessage, which subclasses override to dispatch on what. A click sends the view id as
 * what and the view as obj. LibraryHelper's HTTP and dialog helpers get this activity as their
 * Target and call aidsendMessage back. Progress and alert dialogs are shown only while the
 * activity is not finishing.
 */
package com.valnovan.library.activity;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Base activity: clicks, HTTP results and dialog buttons all arrive as (what, obj) in
 * aidHandleMessage on the main thread.
 */
public abstract class LibraryActivity extends AppCompatActivity implements View.OnClickListener, LibraryHelper.Target {

    private ProgressDialog mProgressDialog;

    /**
     * Bound to the main looper, so messages sent from worker threads are handled on the UI thread,
     * in send order.
     */
    private final Handler mAidHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            aidHandleMessage(msg.what, msg.obj);
            // Returning true marks every message as handled.
            return true;
        }
    });

    @Override
    public void onClick(View v) {
        // View ids share the what values with the HTTP codes 10004 and 10005 and with the dialog
        // codes, so they must not collide.
        aidsendMessage(v.getId(), v);
    }

    /**
     * May be called from any thread; aidHandleMessage(what, obj) runs later on the main thread.
     */
    @Override
    public void aidsendMessage(int what, Object obj) {
        mAidHandler.obtainMessage(what, obj).sendToTarget();
    }

    /**
     * Ignores everything by default; subclasses override it to act on what.
     */
    public void aidHandleMessage(int what, Object obj) {
    }

    /**
     * GET with params as the query; the body comes back as aidHandleMessage(10004, ResponseBean),
     * a failure as aidHandleMessage(10005, ResponseBean with obj "10003:text").
     */
    public void sendHttpGet(String url, HashMap<String, String> params, Type type, int refreshType) {
        LibraryHelper.sendHttp(false, url, params, type, refreshType, this);
    }

    /**
     * Form POST of params, answered like sendHttpGet.
     */
    public void sendHttpPost(String url, HashMap<String, String> params, Type type, int refreshType) {
        LibraryHelper.sendHttp(true, url, params, type, refreshType, this);
    }

    public void showProgressDialog() {
        showProgressDialog("加载中...");
    }

    public void showProgressDialog(String msg) {
        if (!isFinishing()) {
            // The helper gets the existing dialog and returns the one to keep, stored here for
            // dismissProgressDialog.
            mProgressDialog = LibraryHelper.showProgress(this, mProgressDialog, msg);
        }
    }

    public void dismissProgressDialog() {
        LibraryHelper.dismissProgress(mProgressDialog);
    }

    public void showAlertDialog(String msg) {
        if (!isFinishing()) {
            LibraryHelper.showAlert(this, msg);
        }
    }

    /**
     * The buttons send (okWhat, okObj) and (cancelWhat, cancelObj) to aidHandleMessage.
     */
    public void showAlertDialog(String title, String msg, String okText, String cancelText, int okWhat,
                                int cancelWhat, Object okObj, Object cancelObj) {
        if (!isFinishing()) {
            LibraryHelper.showAlert(this, title, msg, okText, cancelText, okWhat, cancelWhat, okObj, cancelObj, this);
        }
    }
}
