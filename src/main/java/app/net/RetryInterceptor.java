package app.net;

import java.io.IOException;

import app.core3.AppUtils;
import app.core3.HttpUtils;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the account token to every request that does not carry No-Auth: true, and tries a request
 * up to maxTries times while it fails with an IOException.
 */
public final class RetryInterceptor implements Interceptor {
    /**
     * The setting that points the app's servers (the *.example hosts) at another base URL, such as
     * http://127.0.0.1:8080 for a local server. Unset, the URLs stay as the code names them.
     */
    public static final String SERVER_PROPERTY = "af_pub.server";

    public final int maxTries;

    public RetryInterceptor(int maxTries) {
        this.maxTries = maxTries;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null && request.url().host().endsWith(".example")) {
            HttpUrl base = HttpUrl.get(server);
            builder.url(request.url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build());
        }
        if (!"true".equals(request.header("No-Auth")) && request.header("Authorization") == null
                && HttpUtils.appContext != null) {
            builder.header("Authorization", AppUtils.getToken(HttpUtils.appContext));
        }
        Request sent = builder.build();
        IOException failure = null;
        for (int attempt = 0; attempt < maxTries; attempt++) {
            try {
                return chain.proceed(sent);
            } catch (IOException e) {
                failure = e;
            }
        }
        throw failure;
    }
}
