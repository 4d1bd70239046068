/*
 * Plain carrier with public fields: LibraryHelper fills it and the receiver reads and casts them.
 */
package com.valnovan.library.bean;

import java.lang.reflect.Type;

/**
 * An HTTP result handed to aidHandleMessage: the caller's refreshType, the body (or "code:text" on
 * failure) and the type the body is to be parsed into.
 */
public class ResponseBean {

    public int refreshType;

    public Object obj;

    public Type mType;
}
