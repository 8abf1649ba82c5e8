package com.garrato.af_pub.jobs;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.htmlunit.MockWebConnection;
import org.htmlunit.Page;
import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlPage;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The tests' WebView stand-in: each view's pages come from HtmlUnit, which serves the html a test
 * gives for an address and runs what evaluateJavascript hands it in that page. The page scripts the
 * app keeps as hidden assets reach the view as null (the app cannot read them); such a call answers
 * the value the test queued, as the platform's script would.
 */
@Implements(WebView.class)
public class Pages extends ShadowWebView {
    /** Page html by address; any other address is an empty page. */
    static final Map<String, String> sites = new ConcurrentHashMap<>();
    /** The answers of the hidden page scripts, in turn. */
    static final Queue<String> hiddenAnswers = new ConcurrentLinkedQueue<>();

    private WebClient browser;

    static void clearSites() {
        sites.clear();
        hiddenAnswers.clear();
    }

    /** Runs an interactor's call off the main thread, as the worker does, while the views answer. */
    static <T> T onWorker(Callable<T> call) throws Exception {
        Future<T> result = Executors.newSingleThreadExecutor().submit(call);
        while (!result.isDone()) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        return result.get();
    }

    private void open(String url) {
        if (browser == null) {
            browser = new WebClient();
            browser.getOptions().setCssEnabled(false);
            browser.getOptions().setThrowExceptionOnScriptError(false);
            browser.setWebConnection(new MockWebConnection() {
                @Override
                public org.htmlunit.WebResponse getResponse(org.htmlunit.WebRequest request) throws java.io.IOException {
                    String address = request.getUrl().toExternalForm();
                    setResponse(request.getUrl(), sites.getOrDefault(address, "<html><body></body></html>"),
                            "text/html", StandardCharsets.UTF_8);
                    return super.getResponse(request);
                }
            });
        }
        try {
            browser.getPage(new URL(url.trim()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private HtmlPage page() {
        Page page = browser == null ? null : browser.getCurrentWindow().getEnclosedPage();
        return page instanceof HtmlPage ? (HtmlPage) page : null;
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        open(url);
    }

    @Implementation
    @Override
    protected String getUrl() {
        HtmlPage page = page();
        return page == null ? null : page.getUrl().toExternalForm();
    }

    @Implementation
    @Override
    protected void reload() {
        super.reload();
        open(getUrl());
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        String answer;
        if (script == null) {
            answer = hiddenAnswers.isEmpty() ? "null" : hiddenAnswers.poll();
        } else {
            // Like a WebView, the answer is the script's value in JSON.
            HtmlPage page = page();
            Object value = null;
            if (page != null) {
                page.executeJavaScript("window.__answer = eval(" + JSONObject.quote(script) + ")");
                value = page.executeJavaScript("JSON.stringify(window.__answer)").getJavaScriptResult();
            }
            answer = value instanceof String ? (String) value : "null";
        }
        if (callback != null) {
            callback.onReceiveValue(answer);
        }
    }
}
