package androidx.activity;

import android.os.Handler;
import android.os.Looper;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.core3.Logger;
import app.ui.ConfirmClickListener;
import webview.ElementHelperCallback;
import webview.JsonResultCallback;

/**
 * The app's DOM helper for the platform pages (despite the package, this is app code): XPath
 * lookups, clicks and text input, each one blocking evaluateJavascript call. Found nodes are kept
 * in the page (window.__afEls) and an instance stands for one of them. Never call it on the UI
 * thread: it waits for the page's answer.
 */
public final class p_2 {
    private static final String TAG = "WebElementHelper";
    private static final long EVAL_TIMEOUT_MS = 10000;

    /**
     * The page helper script (an encrypted asset), kept once read.
     */
    public static String d;

    public final WebView webView;
    public final int index;

    public p_2(WebView webView, int index) {
        this.webView = webView;
        this.index = index;
    }

    /**
     * Runs a page script after making sure the page helper is there; the script answers
     * {success, value}. Null when the page gives no usable answer in time.
     */
    public static JSONObject d(WebView webView, String script) {
        ConfirmClickListener holder = new ConfirmClickListener(new JSONObject[1], -1, new CountDownLatch(1));
        ElementHelperCallback probe = new ElementHelperCallback(webView, script, holder, 0);
        return await(webView, holder, () -> webView.evaluateJavascript("(typeof window.AndroidElementAPI !== 'undefined')", probe));
    }

    /**
     * An evaluateJavascript answer as an object: either the object itself or a JSON string of it.
     */
    public static JSONObject e(String value) {
        if (value == null || "null".equals(value)) {
            return null;
        }
        try {
            Object parsed = new JSONTokener(value).nextValue();
            if (parsed instanceof String) {
                parsed = new JSONTokener((String) parsed).nextValue();
            }
            return parsed instanceof JSONObject ? (JSONObject) parsed : null;
        } catch (Exception e) {
            Logger.warn(TAG, "Unreadable script result: " + value);
            return null;
        }
    }

    public static p_2 f(WebView webView, String xpath) {
        p_2[] found = find(webView, "document", "document", xpath, false, 1);
        return found.length == 0 ? null : found[0];
    }

    /**
     * Looks inside the document of the iframe that iframeXpath finds.
     */
    public static p_2 g(WebView webView, String xpath, String iframeXpath) {
        String doc = "(function(){var f=document.evaluate(" + JSONObject.quote(iframeXpath)
                + ",document,null,9,null).singleNodeValue;return f&&f.contentDocument;})()";
        p_2[] found = find(webView, doc, doc, xpath, false, 1);
        return found.length == 0 ? null : found[0];
    }

    /**
     * Looks inside the frame whose name or address contains name, or in the page without one.
     */
    public static p_2 i(WebView webView, String xpath, String name) {
        String doc = "(function(){var f=[].slice.call(document.querySelectorAll('iframe')).filter(function(x){"
                + "return (x.name||'').indexOf(" + JSONObject.quote(name) + ")>=0||(x.src||'').indexOf("
                + JSONObject.quote(name) + ")>=0;})[0];return f&&f.contentDocument||document;})()";
        p_2[] found = find(webView, doc, doc, xpath, false, 1);
        return found.length == 0 ? null : found[0];
    }

    /**
     * Looks in the page, then in each frame the page can reach.
     */
    public static p_2 u(WebView webView, String xpath) {
        p_2 element = f(webView, xpath);
        for (int frame = 0; element == null && frame < frameCount(webView); frame++) {
            String doc = "(function(){var f=document.querySelectorAll('iframe')[" + frame + "];try{return f.contentDocument;}catch(e){return null;}})()";
            p_2[] found = find(webView, doc, doc, xpath, false, 1);
            element = found.length == 0 ? null : found[0];
        }
        return element;
    }

    /**
     * Up to max matches: the last ones, newest first, when fromEnd; else in document order.
     */
    public static p_2[] j(WebView webView, String xpath, boolean fromEnd, int max) {
        return find(webView, "document", "document", xpath, fromEnd, max);
    }

    /**
     * Waits up to timeoutMs for the element to appear.
     */
    public static p_2 t(WebView webView, String xpath, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        p_2 element = f(webView, xpath);
        while (element == null && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
            element = f(webView, xpath);
        }
        return element;
    }

    /**
     * Clicks the element if there is one.
     */
    public static boolean b(WebView webView, String xpath) {
        p_2 element = f(webView, xpath);
        return element != null && element.a();
    }

    /**
     * The page's address, or null without an answer.
     */
    public static String m(WebView webView) {
        JSONObject result = eval(webView, "location.href");
        return result == null ? null : result.optString("value", null);
    }

    public static void o(WebView webView, String url) {
        eval(webView, "(location.href=" + JSONObject.quote(url) + ")");
    }

    public static void s(WebView webView) {
        eval(webView, "(location.reload(),true)");
    }

    public boolean a() {
        JSONObject result = evalOn("(el.click(),true)");
        return result != null && result.optBoolean("value");
    }

    /**
     * Calls a "function(el){...}" script with this element.
     */
    public JSONObject c(String function) {
        return evalOn("(" + function + ")(el)");
    }

    /**
     * The first match of a path relative to this element.
     */
    public p_2 h(WebView webView, String relativeXpath) {
        p_2[] found = find(webView, "window.__afEls[" + index + "].ownerDocument", "window.__afEls[" + index + "]",
                relativeXpath, false, 1);
        return found.length == 0 ? null : found[0];
    }

    public String k(String attribute) {
        JSONObject result = evalOn("el.getAttribute(" + JSONObject.quote(attribute) + ")");
        return result == null ? null : result.optString("value", null);
    }

    public String l(String property) {
        JSONObject result = evalOn("(el[" + JSONObject.quote(property) + "]==null?null:String(el[" + JSONObject.quote(property) + "]))");
        return result == null ? null : result.optString("value", null);
    }

    /**
     * Types text into an input or text area the way the page's own handlers see typing.
     */
    public boolean n(String text) {
        JSONObject result = evalOn("(function(){var p=Object.getPrototypeOf(el),d=Object.getOwnPropertyDescriptor(p,'value');"
                + "if(d&&d.set){d.set.call(el," + JSONObject.quote(text) + ");}else{el.value=" + JSONObject.quote(text) + ";}"
                + "el.dispatchEvent(new Event('input',{bubbles:true}));el.dispatchEvent(new Event('change',{bubbles:true}));return true;})()");
        return result != null && result.optBoolean("value");
    }

    @Override
    public String toString() {
        return "p_2{element " + index + "}";
    }

    private JSONObject evalOn(String expression) {
        return eval(webView, "(function(){var el=window.__afEls&&window.__afEls[" + index + "];if(!el)return null;return " + expression + ";})()");
    }

    private static int frameCount(WebView webView) {
        JSONObject result = eval(webView, "document.querySelectorAll('iframe').length");
        return result == null ? 0 : result.optInt("value");
    }

    private static p_2[] find(WebView webView, String documentExpression, String contextExpression, String xpath,
            boolean fromEnd, int max) {
        String script = "(function(){var doc=" + documentExpression + ";if(!doc)return [];var r=doc.evaluate("
                + JSONObject.quote(xpath) + "," + contextExpression + ",null,7,null),n=r.snapshotLength,out=[];"
                + "var s=window.__afEls||(window.__afEls=[]);for(var k=0;k<n&&out.length<" + max + ";k++){"
                + "s.push(r.snapshotItem(" + (fromEnd ? "n-1-k" : "k") + "));out.push(s.length-1);}return out;})()";
        JSONObject result = eval(webView, script);
        JSONArray indexes = result == null ? null : result.optJSONArray("value");
        p_2[] elements = new p_2[indexes == null ? 0 : indexes.length()];
        for (int k = 0; k < elements.length; k++) {
            elements[k] = new p_2(webView, indexes.optInt(k));
        }
        return elements;
    }

    /**
     * Evaluates an expression and answers {success, value} like the page scripts do.
     */
    private static JSONObject eval(WebView webView, String expression) {
        String script = "(function(){try{return JSON.stringify({success:true,value:" + expression
                + "});}catch(e){return JSON.stringify({success:false,value:String(e)});}})()";
        ConfirmClickListener holder = new ConfirmClickListener(new JSONObject[1], -1, new CountDownLatch(1));
        return await(webView, holder, () -> webView.evaluateJavascript(script, new JsonResultCallback(holder, 1)));
    }

    private static JSONObject await(WebView webView, ConfirmClickListener holder, Runnable evaluation) {
        new Handler(Looper.getMainLooper()).post(evaluation);
        try {
            if (!((CountDownLatch) holder.data).await(EVAL_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                Logger.warn(TAG, "No answer from the page in time");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return ((JSONObject[]) holder.target)[0];
    }
}
