// Stand-in for the Pospal open API SDK: a paged reply {"data":{"postBackParameter":..,"result":[..]}}.
package cn.leadpad.pospal.common.utils.http;

import java.util.List;

import cn.leadpad.pospal.openapi.sdk.PostBackParameter;

public class ResponsePospal<T> {

    private PageData<T> data;

    public PageData<T> getData() {
        return data;
    }

    public static class PageData<T> {

        private PostBackParameter postBackParameter;
        private List<T> result;

        public PostBackParameter getPostBackParameter() {
            return postBackParameter;
        }

        public List<T> getResult() {
            return result;
        }
    }
}
