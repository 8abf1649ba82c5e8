/*
 * Holds the endpoint that AudioScriptTask posts scripts to for rewriting. The static block also
 * reads HttpUtils.client, which initializes HttpUtils first.
 */
package app.audio.rewrite;

import app.core3.HttpUtils;
import okhttp3.OkHttpClient;

public abstract class RewriteConstants {
    public static final String REWRITE_URL;

    static {
        OkHttpClient okHttpClient = HttpUtils.client;
        REWRITE_URL = "https://rewrite.example/prod-api/api/rewrite-proxy/rewrite";
    }
}
