/*
 * Does the work behind LibraryFragment's HTTP and dialog methods and keeps no state of its own.
 * sendHttp wraps an OkHttpRequest in a String callback that packs the outcome into a ResponseBean
 * and reports it through Target.aidsendMessage. The alert helpers turn button presses into
 * aidsendMessage calls with the caller's what and object. Progress dialogs are owned by the
 * caller, which passes the last one back in.
 */
package com.valnovan.library.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.valnovan.library.bean.ResponseBean;
import com.valnovan.library.utils.okhttp.callback.ResultCallback;
import com.valnovan.library.utils.okhttp.request.OkHttpRequest;

import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;

import okhttp3.Request;

/**
 * What LibraryActivity and LibraryFragment share: HTTP sends and dialogs, reporting back through
 * the owner's aidsendMessage.
 */
final class LibraryHelper {

    /**
     * Receives every result on the main thread, since OkHttpRequest delivers its callbacks there
     * and dialog clicks already run there.
     */
    interface Target {
        void aidsendMessage(int what, Object obj);
    }

    static void sendHttp(boolean post, String url, HashMap<String, String> params, final Type type,
                         final int refreshType, final Target target) {
        // Typed as String, so the body arrives unparsed; parsing into type is left to the
        // receiver, which finds it in ResponseBean.mType.
        ResultCallback<String> callback = new ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ResponseBean responseBean = new ResponseBean();
                responseBean.refreshType = refreshType;
                // The message is chosen by exception class; any other failure, including a
                // non-success HTTP status, takes the last branch. mType stays null on this path.
                if (e instanceof UnknownHostException) {
                    responseBean.obj = "10003:当前网络不可用，请检查网络再试";
                } else if (e instanceof SocketTimeoutException) {
                    responseBean.obj = "10003:请求超时，请稍后再试";
                } else {
                    responseBean.obj = "10003:网络异常，请稍后再试";
                }
                // Failures go out as what 10005 and successes as 10004, each carrying refreshType
                // so the receiver can match the result to its request.
                target.aidsendMessage(10005, responseBean);
            }

            @Override
            public void onResponse(String response) {
                ResponseBean responseBean = new ResponseBean();
                responseBean.refreshType = refreshType;
                responseBean.obj = response;
                responseBean.mType = type;
                target.aidsendMessage(10004, responseBean);
            }
        };
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder().url(url).params(params);
        if (post) {
            builder.post(callback);
        } else {
            builder.get(callback);
        }
    }

    static ProgressDialog showProgress(Context context, ProgressDialog dialog, String msg) {
        // Created only once; later calls just update the message and show it again if it was
        // closed, so the caller must store the returned dialog.
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog.setMessage(msg);
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return dialog;
    }

    static void dismissProgress(ProgressDialog dialog) {
        // A null or already closed dialog is ignored, so dismissing twice does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    static void showAlert(Context context, String title, String msg, String okText, String cancelText,
                          final int okWhat, final int cancelWhat, final Object okObj, final Object cancelObj,
                          final Target target) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg);
        // A null label leaves that button out; with both null the dialog has no buttons.
        if (okText != null) {
            builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    target.aidsendMessage(okWhat, okObj);
                }
            });
        }
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    target.aidsendMessage(cancelWhat, cancelObj);
                }
            });
        }
        builder.show();
    }

    /**
     * Informational alert with a fixed title and one button that only closes it; nothing is sent
     * back.
     */
    static void showAlert(Context context, String msg) {
        new AlertDialog.Builder(context).setTitle("提示").setMessage(msg).setPositiveButton("确定", null).show();
    }
}
