/*
 * Generic envelope holding a code string, a message and a list of T results, all read-only.
 * Nothing here checks code, so callers must compare it before they use result, which may be null.
 */
package com.almelix.gkp.model;

import java.util.List;

/**
 * /api/... 接口的返回；code "1" 为成功
 */
public class OtherResponse<T> {
    private String code;
    private String message;
    private List<T> result;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<T> getResult() {
        return result;
    }
}
