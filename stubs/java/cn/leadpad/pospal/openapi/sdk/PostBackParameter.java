// Stand-in for the Pospal open API SDK: paging cursor sent back to get the next page.
package cn.leadpad.pospal.openapi.sdk;

public class PostBackParameter {

    private String parameterType;
    private String parameterValue;

    public PostBackParameter(String parameterType, String parameterValue) {
        this.parameterType = parameterType;
        this.parameterValue = parameterValue;
    }

    public String getParameterType() {
        return parameterType;
    }

    public String getParameterValue() {
        return parameterValue;
    }
}
