// Stand-in for the Pospal open API SDK: body of a paged query.
package cn.leadpad.pospal.openapi.sdk;

public class PosaplOpenApiRequestData {

    private PostBackParameter postBackParameter;

    public void setPostBackParameter(PostBackParameter postBackParameter) {
        this.postBackParameter = postBackParameter;
    }
}
