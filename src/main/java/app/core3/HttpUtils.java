/*
 * Sends POST requests through a shared OkHttp client to one fixed API base URL, with either a JSON
 * body or a single-file multipart body, and turns each reply into a ResponseCallback success or
 * failure. The reply body is parsed as a JSON object whose "code" field decides the outcome. A
 * code of 200 succeeds. A code of 401 clears the stored token and marks the account expired,
 * unless the request carried a No-Auth header of "true". Any other code fails with the "msg" text.
 * The static client and appContext must be set before use. parseResult applies the same code rules
 * synchronously and returns an AudioResult instead of calling a callback.
 */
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
import app.ui.LogCleanupTask;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.ByteString;

public abstract class HttpUtils {

    /**
     * Lenient parsing accepts some JSON that a strict parser would reject, so slightly nonstandard
     * replies can still reach the code checks.
     */
    public static final Gson gson = new GsonBuilder().setLenient().create();

    /**
     * post2 reports failure -3 when this is null, but enqueue called directly uses it without a
     * check.
     */
    public static OkHttpClient client;
    /**
     * Read by logoutAndRedirect to reach shared preferences, so it must be set before any 401
     * reply is handled.
     */
    public static Context appContext;

    /**
     * Maps transport errors to negative codes. A SocketTimeoutException gives -2 with a fixed
     * timeout message. Any other exception gives -1 with its own message, which may be null. When
     * reached from enqueue, this runs on OkHttp's background thread.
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

    /**
     * Errors are mapped to codes this way. Malformed JSON throws a JsonParseException subtype and
     * gives -3 with the raw body. An empty body makes fromJson return null, and a missing "code"
     * field makes get return null; both then throw and give -4. For example,
     * {"code":500,"msg":"x"} calls onFailure(500, "x").
     */
    public static void handleResponse(ResponseCallback callback, String response, Request request) {
        try {
            JsonObject jsonObj = gson.fromJson(response, JsonObject.class);
            int code = jsonObj.get("code").getAsInt();

            if (code == 200) {
                callback.onSuccess(response);
            } else if (code == 401) {
                // token无效或过期
                if (!"true".equals(request.header("No-Auth"))) {
                    // Without a No-Auth value of "true" the request counts as authenticated, so a
                    // 401 means the stored token was rejected; the session is cleared before the
                    // failure is reported.
                    logoutAndRedirect();
                    callback.onFailure(code, "登录已经过期，请重新登录。");
                } else {
                    // For No-Auth requests a 401 is passed through with the server text or a fixed
                    // fallback, and the session is left intact.
                    String errorMessage = jsonObj.has("msg") ? jsonObj.get("msg").getAsString() : "接口返回401（免鉴权）";
                    callback.onFailure(code, errorMessage);
                }
            } else {
                String msg = jsonObj.has("msg") ? jsonObj.get("msg").getAsString() : "未知错误";
                callback.onFailure(code, msg);
            }
        } catch (JsonParseException e) {
            // The whole raw body goes into both the log entry and the failure message.
            String rawMessage = "数据格式错误：" + response;
            Logger.errorWithException("HttpUtils", rawMessage, e);
            callback.onFailure(-3, rawMessage);
        } catch (Exception e) {
            Logger.errorWithException("HttpUtils", "处理响应异常", e);
            callback.onFailure(-4, "处理响应异常: " + e.getMessage());
        }
    }

    /**
     * The token removal uses apply(), so it is written asynchronously. The task is posted to the
     * main looper, so it runs on the UI thread even when this is called from an OkHttp worker
     * thread.
     */
    public static void logoutAndRedirect() {
        appContext.getSharedPreferences("account_info", 0).edit().remove("token").apply();
        AppUtils.setAccountExpired(appContext, Boolean.TRUE);
        
        new Handler(Looper.getMainLooper()).post(new LogCleanupTask(1));
    }

    /**
     * Success keeps the raw body, and failure keeps the message. Only JsonParseException is caught
     * here, so a null parse result or a missing "code" field throws to the caller.
     */
    public static AudioResult parseResult(String responseBody, Request request) {
        try {
            JsonObject jsonObject = gson.fromJson(responseBody, JsonObject.class);
            int code = jsonObject.get("code").getAsInt();
            // Read before the code check, so every non-200 code other than an authenticated 401
            // reports the server text or the fallback.
            String message = jsonObject.has("msg") ? jsonObject.get("msg").getAsString() : "未知错误";

            if (code == 200) {
                return new AudioResult(code, responseBody, true);
            }

            // token无效或过期
            if (code == 401) {
                String headerValue = request.header("No-Auth");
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

    /**
     * A missing file fails with -3 before any request is built. Otherwise the file is sent as one
     * form part named "file" with an octet-stream type, and a random UUID serves as the multipart
     * boundary.
     */
    public static void uploadFile(String url, File file, ResponseCallback callback) {
        if (!file.exists()) {
            callback.onFailure(-3, "File does not exist!");
            return;
        }

        MediaType mediaType = MediaType.get("application/octet-stream");
        RequestBody requestBody = RequestBody.create(mediaType, file);

        String boundary = UUID.randomUUID().toString();
        MediaType mediaType2 = MultipartBody.FORM;
        ArrayList parts = new ArrayList<>();
        ByteString boundaryByteString = ByteString.encodeUtf8(boundary);

		if (mediaType2 == null) {
			throw new NullPointerException("type == null");
		} else if (mediaType2.type().equals("multipart")) {
            parts.add(MultipartBody.Part.createFormData("file", file.getName(), requestBody));

            if (parts.isEmpty()) {
                throw new IllegalStateException("Multipart body must have at least one part.");
            } else {
                // The url is passed to post2, so it is a path relative to the fixed base, like the
                // endpoint of postJson.
                post2(url, new MultipartBody.Builder(boundaryByteString.utf8()).setType(mediaType2).addPart((MultipartBody.Part) parts.get(0)).build(), callback);
            }
        } else {
			throw new IllegalArgumentException("multipart != " + mediaType2);
		}
    }

    /**
     * The json string is sent unchanged as a UTF-8 application/json body; nothing here validates
     * it.
     */
    public static void postJson(String endpoint, String json, ResponseCallback callback) {
        post2(endpoint, RequestBody.create(MediaType.get("application/json; charset=utf-8"), json), callback);
    }

    /**
     * endpoint is appended directly to the base string with no separator, so it must begin with
     * "/".
     */
    public static void post2(String endpoint, RequestBody requestBody, ResponseCallback callback) {
        if (client == null) {
            Logger.error("HttpUtils", "HttpUtils 未初始化");
            callback.onFailure(-3, "HttpUtils 未初始化");
            return;
        }

        Request.Builder builder = new Request.Builder();
        builder.url("https://api.example/prod-api" + endpoint);
        builder.method("POST", requestBody);
        enqueue(builder.build(), callback);
    }

    /**
     * Asynchronous, and both callbacks run on OkHttp's background thread, so ResponseCallback code
     * that touches views must switch to the main thread itself.
     */
    public static void enqueue(Request request, ResponseCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, java.io.IOException e) {
                notifyFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws java.io.IOException {
                // The HTTP status is not checked; the outcome depends only on the JSON "code"
                // field. string() reads the whole body and closes it.
                handleResponse(callback, response.body().string(), request);
            }
        });
    }
}
