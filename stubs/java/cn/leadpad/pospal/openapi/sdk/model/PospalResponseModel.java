// Stand-in for the Pospal open API SDK: a reply {"status":"success"|..,"data":..}.
package cn.leadpad.pospal.openapi.sdk.model;

public class PospalResponseModel<T> {

    private String status;
    private T data;

    public String getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }
}
