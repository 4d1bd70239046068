// Stand-in for the Pospal open API SDK: POSTs the request as JSON (with "appId") to
// AppContants.pospalhost + apiPath and posts Message(what, ResponseData(body)) to the handler.
package cn.leadpad.pospal.openapi.sdk;

import android.os.Handler;
import android.util.Log;

import com.almelix.gkp.AppContants;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valnovan.library.utils.okhttp.request.OkHttpRequest;

import cn.leadpad.pospal.common.utils.http.ResponseData;
import cn.leadpad.pospal.openapi.sdk.model.PospalRequestOrderModel;
import cn.leadpad.pospal.openapi.sdk.model.PospalRequestOrderShipModel;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PospalApiSerivce {

    private static final String TAG = PospalApiSerivce.class.getName();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Gson GSON = new Gson();

    public static void sendRequestData(Handler handler, String apiPath, int what) {
        send(handler, apiPath, null, what);
    }

    public static void sendRequestData(Handler handler, String apiPath, PosaplOpenApiRequestData requestData, int what) {
        send(handler, apiPath, requestData, what);
    }

    public static void sendOrderRequestData(Handler handler, String apiPath, PospalRequestOrderModel order, int what) {
        send(handler, apiPath, order, what);
    }

    public static void sendOrderShipOrCompleteRequestData(Handler handler, String apiPath, PospalRequestOrderShipModel ship, int what) {
        send(handler, apiPath, ship, what);
    }

    // Runs on the caller's thread (the callers start a worker thread for it); nothing is posted when no reply arrives.
    private static void send(Handler handler, String apiPath, Object request, int what) {
        try {
            JsonObject body = request == null ? new JsonObject() : GSON.toJsonTree(request).getAsJsonObject();
            if (!body.has("appId")) {
                body.addProperty("appId", AppContants.pospalId);
            }
            Request httpRequest = new Request.Builder()
                    .url(OkHttpRequest.redirect(AppContants.pospalhost + apiPath))
                    .post(RequestBody.create(JSON, body.toString()))
                    .build();
            try (Response response = CLIENT.newCall(httpRequest).execute()) {
                String content = response.body() != null ? response.body().string() : null;
                handler.sendMessage(handler.obtainMessage(what, new ResponseData(content)));
            }
        } catch (Throwable e) {
            Log.e(TAG, "request failed: " + apiPath, e);
        }
    }
}
