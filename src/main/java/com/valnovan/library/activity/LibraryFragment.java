/*
 * Funnels view clicks, HTTP results and alert button presses into one main-thread callback,
 * aidHandleMessage, keyed by an int what and an object. Clicks post the view's id with the view
 * itself. The HTTP and dialog helpers in LibraryHelper report back through aidsendMessage, which
 * this class implements as LibraryHelper.Target. Subclasses override aidHandleMessage and tell the
 * sources apart by what.
 */
package com.valnovan.library.activity;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Base fragment with the message API of LibraryActivity.
 */
public abstract class LibraryFragment extends Fragment implements View.OnClickListener, LibraryHelper.Target {

    private ProgressDialog mProgressDialog;

    /**
     * Bound to the main looper, so aidHandleMessage always runs on the UI thread and never inside
     * the aidsendMessage call, even when that call is made from the UI thread.
     */
    private final Handler mAidHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            aidHandleMessage(msg.what, msg.obj);
            return true;
        }
    });

    @Override
    public void onClick(View v) {
        aidsendMessage(v.getId(), v);
    }

    @Override
    public void aidsendMessage(int what, Object obj) {
        mAidHandler.obtainMessage(what, obj).sendToTarget();
    }

    public void aidHandleMessage(int what, Object obj) {
    }

    public void sendHttpGet(String url, HashMap<String, String> params, Type type, int refreshType) {
        LibraryHelper.sendHttp(false, url, params, type, refreshType, this);
    }

    public void sendHttpPost(String url, HashMap<String, String> params, Type type, int refreshType) {
        LibraryHelper.sendHttp(true, url, params, type, refreshType, this);
    }

    public void showProgressDialog() {
        // Skips when the fragment has no activity or the activity is finishing. The dialog is kept
        // in the field so repeated calls reuse it and dismissProgressDialog can close it.
        if (getActivity() != null && !getActivity().isFinishing()) {
            mProgressDialog = LibraryHelper.showProgress(getActivity(), mProgressDialog, "加载中...");
        }
    }

    public void dismissProgressDialog() {
        LibraryHelper.dismissProgress(mProgressDialog);
    }

    public void showAlertDialog(String title, String msg, String okText, String cancelText, int okWhat,
                                int cancelWhat, Object okObj, Object cancelObj) {
        if (getActivity() != null) {
            LibraryHelper.showAlert(getActivity(), title, msg, okText, cancelText, okWhat, cancelWhat, okObj, cancelObj, this);
        }
    }
}
