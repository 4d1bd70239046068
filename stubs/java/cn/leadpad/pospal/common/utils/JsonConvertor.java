// Stand-in for the Pospal open API SDK: JSON helper.
package cn.leadpad.pospal.common.utils;

import com.google.gson.Gson;

public class JsonConvertor {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
