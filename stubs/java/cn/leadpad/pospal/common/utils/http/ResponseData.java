// Stand-in for the Pospal open API SDK: the raw reply of a request (its body).
package cn.leadpad.pospal.common.utils.http;

public class ResponseData {

    private final String responseContent;

    public ResponseData(String responseContent) {
        this.responseContent = responseContent;
    }

    public String getResponseContent() {
        return responseContent;
    }
}
