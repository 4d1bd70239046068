/*
 * Base for OkHttpRequest callbacks; OkHttpRequest reads mType to choose between passing raw text
 * and parsing with Gson.
 */
package com.valnovan.library.utils.okhttp.callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Request;

/**
 * Result of an OkHttpRequest, delivered on the main thread. The body is handed on as it is when T
 * is String, otherwise it is parsed with Gson into T.
 */
public abstract class ResultCallback<T> {

    /**
     * T as written by the subclass (String when it cannot be read).
     */
    public final Type mType;

    public ResultCallback() {
        // Only the immediate superclass is read. An anonymous new ResultCallback<List<Integer>>()
        // yields that parameterized type, while a type variable, a raw subclass, or a deeper
        // subclass whose parent is not generic falls back to String.
        Type superType = getClass().getGenericSuperclass();
        Type t = String.class;
        if (superType instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) superType).getActualTypeArguments()[0];
            if (arg instanceof Class || arg instanceof ParameterizedType) {
                t = arg;
            }
        }
        mType = t;
    }

    public abstract void onError(Request request, Exception e);

    public abstract void onResponse(T response);

    /**
     * Share of a download done so far, 0..1.
     */
    public void inProgress(float progress) {
    }
}
