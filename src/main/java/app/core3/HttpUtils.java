package app.core3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.UUID;

import app.audio.rewrite.AudioResult;
import app.plan.PlanManager;
import app.ui.LogCleanupTask;

/**
 * Static helpers. client and appContext must be set before any request or 401 handling.
 */
public abstract class HttpUtils {

    /**
     * Lenient parsing also accepts loosely formed JSON bodies.
     */
    public static final Gson gson = new GsonBuilder().setLenient().create();

    public static T2.v_2 client;
    public static Context appContext;

    /**
     * Failure codes: -2 for a timeout with a fixed message, and -1 otherwise with the exception's
     * message, which may be null.
     */
    public static void notifyFailure(ResponseCallback callback, Exception exception) {
        int code;
        String message;

        if (exception instanceof SocketTimeoutException) {
            code = -2;
            message = "请求超时，请检查网络连接";
        } else {
            code = -1;
            message = exception.getMessage();
        }

        Logger.errorWithException("HttpUtils", "请求失败: " + code + " - " + message, exception);
        callback.onFailure(code, message);
    }

    public static void handleResponse(ResponseCallback callback, String response, T2.z_2 request) {
        try {
            JsonObject jsonObj = gson.fromJson(response, JsonObject.class);
            // A body without a "code" field makes get return null. The resulting
            // NullPointerException lands in the generic catch as -4.
            int code = jsonObj.get("code").getAsInt();

            if (code == 200) {
                callback.onSuccess(response);
            } else if (code == 401) {
                // token无效或过期
                if (!"true".equals(request.c.c("No-Auth"))) {
                    // The logout runs before the callback, so the callback already sees the token
                    // removed.
                    logoutAndRedirect();
                    callback.onFailure(code, "登录已经过期，请重新登录。");
                } else {
                    String errorMessage = jsonObj.has("msg") ? jsonObj.get("msg").getAsString() : "接口返回401（免鉴权）";
                    callback.onFailure(code, errorMessage);
                }
            } else {
                String msg = jsonObj.has("msg") ? jsonObj.get("msg").getAsString() : "未知错误";
                callback.onFailure(code, msg);
            }
        } catch (JsonParseException e) {
            String rawMessage = "数据格式错误：" + response;
            Logger.errorWithException("HttpUtils", rawMessage, e);
            callback.onFailure(-3, rawMessage);
        } catch (Exception e) {
            Logger.errorWithException("HttpUtils", "处理响应异常", e);
            callback.onFailure(-4, "处理响应异常: " + e.getMessage());
        }
    }

    public static void logoutAndRedirect() {
        appContext.getSharedPreferences("account_info", 0).edit().remove("token").apply();
        AppUtils.setAccountExpired(appContext, Boolean.TRUE);
        
        // This is posted to the main looper, so the task runs on the UI thread whichever thread
        // received the response.
        new Handler(Looper.getMainLooper()).post(new LogCleanupTask(1));
    }

    /**
     * Applies the same 401 rule as handleResponse but returns the outcome. Success carries the
     * body, failure the message. Only parse errors are caught; a missing code field propagates.
     */
    public static AudioResult parseResult(String responseBody, T2.z_2 request) {
        try {
            JsonObject jsonObject = gson.fromJson(responseBody, JsonObject.class);
            int code = jsonObject.get("code").getAsInt();
            String message = jsonObject.has("msg") ? jsonObject.get("msg").getAsString() : "未知错误";

            if (code == 200) {
                return new AudioResult(code, responseBody, true);
            }

            // token无效或过期
            if (code == 401) {
                String headerValue = request.c.c("No-Auth");
                if (!"true".equals(headerValue)) {
                    logoutAndRedirect();
                    message = "登录已经过期，请重新登录。";
                }
            }
            
            return new AudioResult(code, message, false);
        } catch (JsonParseException e) {
            return new AudioResult(-3, "JSON解析错误", false);
        }
    }

    public static void uploadFile(String url, File file, ResponseCallback callback) {
        // A missing file is reported as -3 and nothing is sent.
        if (!file.exists()) {
            callback.onFailure(-3, "File does not exist!");
            return;
        }

        T2.r_2 mediaType = T2.r_2.b("application/octet-stream");
        T2.B_2 requestBody = new T2.B_2(mediaType, file);

        // Each upload gets a random multipart boundary.
        String boundary = UUID.randomUUID().toString();
        T2.r_2 mediaType2 = T2.t_2.e;
        ArrayList parts = new ArrayList<>();
        d3.h boundaryByteString = d3.h.c(boundary);

		if (mediaType2 == null) {
			throw new NullPointerException("type == null");
		} else if (mediaType2.b.equals("multipart")) {
            parts.add(T2.s_2.a("file", file.getName(), requestBody));

            if (parts.isEmpty()) {
                throw new IllegalStateException("Multipart body must have at least one part.");
            } else {
                post2(url, new T2.t_2(boundaryByteString, mediaType2, parts), callback);
            }
        } else {
			throw new IllegalArgumentException("multipart != " + mediaType2);
		}
    }

    public static void postJson(String endpoint, String json, ResponseCallback callback) {
        post2(endpoint, x1.a_2.o(T2.r_2.b("application/json; charset=utf-8"), json), callback);
    }

    /**
     * An unset client is reported as -3 instead of throwing. The endpoint is appended to a fixed
     * base URL, so it should begin with "/".
     */
    public static void post2(String endpoint, x1.a_2 requestBody, ResponseCallback callback) {
        if (client == null) {
            Logger.error("HttpUtils", "HttpUtils 未初始化");
            callback.onFailure(-3, "HttpUtils 未初始化");
            return;
        }

        H.d builder = new H.d();
        builder.l("https://api.example/prod-api" + endpoint);
        builder.f("POST", requestBody);
        enqueue(builder.a(), callback);
    }

    public static void enqueue(T2.z_2 request, ResponseCallback callback) {
        T2.v_2 client = HttpUtils.client;
        // Throws NullPointerException here if client was never set. Only post2 checks that first.
        client.getClass();
        T2.y_2 call = T2.y_2.c(client, request);
        PlanManager responseCallback = new PlanManager(callback, 23, request);

        synchronized (call) {
            if (call.d) {
                throw new IllegalStateException("Already Executed");
            }
            call.d = true;
        }

        W2.k_2 callInfo = call.b;
        callInfo.getClass();
        callInfo.f = a3.j_2.a.k();
        callInfo.d.getClass();

        A1.n_2 dispatcher = call.a.a;
        T2.x_2 asyncCall = new T2.x_2(call, responseCallback);
        synchronized (dispatcher) {
            ((ArrayDeque)dispatcher.c).add(asyncCall);
            T2.x_2 runningAsyncCall = dispatcher.f(call.c.a.d);
            if (runningAsyncCall != null) {
                asyncCall.c = runningAsyncCall.c;
            }
        }

        dispatcher.m();
    }
}
