// Stand-in for the Crosswalk web runtime (org.xwalk.core), which no package registry serves.
// Written from the app's callers only (RecruitmentDetailActivity, CrossWalkActivity).
package org.xwalk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A web page view. It hands its work on to the platform WebView it holds in a frame, its only
 * child (Crosswalk's view tree: the runtime's frame holding the page's view).
 * Objects given to addJavascriptInterface appear to page scripts under their name with the
 * methods marked with org.xwalk.core.JavascriptInterface, as the Crosswalk runtime showed them.
 */
public class XWalkView extends FrameLayout {

    private static final String TAG = "XWalkView";
    /** The platform bridge of an interface is registered under this prefix plus its name. */
    private static final String BRIDGE_PREFIX = "__xwalk_";
    /** Request code of the file chooser a page opens; its result comes back through onActivityResult. */
    private static final int REQUEST_FILE_CHOOSER = 0x7a11;

    private final FrameLayout mFrame;
    private final WebView mWebView;
    private final XWalkNavigationHistory mHistory;
    /** Interface name to the names of the methods pages may call on it. */
    private final Map<String, List<String>> mInterfaces = new LinkedHashMap<>();
    private XWalkResourceClient mResourceClient = new XWalkResourceClient(this);
    /** The page's file input waiting for the chooser's answer. */
    private ValueCallback<Uri[]> mFileCallback;

    public XWalkView(Context context) {
        this(context, null);
    }

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWebView = new WebView(context);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                injectInterfaces();
                mResourceClient.onLoadStarted(XWalkView.this, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                injectInterfaces();
                mResourceClient.onLoadFinished(XWalkView.this, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return mResourceClient.shouldOverrideUrlLoading(XWalkView.this, url);
            }
        });
        mWebView.setWebChromeClient(new FileChooserClient());
        mFrame = new FrameLayout(context);
        mFrame.addView(mWebView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mHistory = new XWalkNavigationHistory(mWebView);
    }

    /**
     * Loads url; with content, shows that HTML with url as its address instead. A "javascript:"
     * url runs its script in the current page.
     */
    public void load(String url, String content) {
        if (content != null) {
            mWebView.loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
        } else {
            mWebView.loadUrl(url);
        }
    }

    /** Shows object's JavascriptInterface methods to page scripts as window[name]. */
    public void addJavascriptInterface(Object object, String name) {
        List<String> methods = new ArrayList<>();
        for (Method method : object.getClass().getMethods()) {
            if (method.isAnnotationPresent(JavascriptInterface.class) && !methods.contains(method.getName())) {
                methods.add(method.getName());
            }
        }
        mInterfaces.put(name, methods);
        mWebView.addJavascriptInterface(new Bridge(object), BRIDGE_PREFIX + name);
        injectInterfaces();
    }

    public void setUIClient(XWalkUIClient client) {
        if (client.getView() != this) {
            throw new IllegalArgumentException("the client was made for another view");
        }
        mWebView.setWebChromeClient(client.toChromeClient());
    }

    public void setResourceClient(XWalkResourceClient client) {
        mResourceClient = client;
    }

    /** Hands the file chooser's answer to the page that asked for a file. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CHOOSER || mFileCallback == null) {
            return;
        }
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        mFileCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        mFileCallback = null;
    }

    public XWalkNavigationHistory getNavigationHistory() {
        return mHistory;
    }

    /** Pauses the timers of all pages of the app (layout, parsing, script). */
    public void pauseTimers() {
        mWebView.pauseTimers();
    }

    public void resumeTimers() {
        mWebView.resumeTimers();
    }

    /** The view went out of sight: the page stops its animations and media. */
    public void onHide() {
        mWebView.onPause();
    }

    public void onShow() {
        mWebView.onResume();
    }

    public void onDestroy() {
        mFrame.removeView(mWebView);
        mWebView.destroy();
    }

    /** Opens the address of a VIEW intent; false when the intent has none. */
    public boolean onNewIntent(Intent intent) {
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            load(intent.getData().toString(), null);
            return true;
        }
        return false;
    }

    /** Draws the page above (true) or with (false) the other views of the window. */
    public void setZOrderOnTop(boolean onTop) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setTranslationZ(onTop ? Float.MAX_VALUE : 0f);
        } else if (onTop) {
            bringToFront();
        }
    }

    /** Defines window[name] in the current page as an object whose methods call the bridge. */
    private void injectInterfaces() {
        for (Map.Entry<String, List<String>> entry : mInterfaces.entrySet()) {
            String name = JSONObject.quote(entry.getKey());
            String script = "(function(){var b=window[" + JSONObject.quote(BRIDGE_PREFIX + entry.getKey())
                    + "];if(!b)return;var o={};" + new JSONArray(entry.getValue()).toString()
                    + ".forEach(function(m){o[m]=function(){return JSON.parse(b.call(m,"
                    + "JSON.stringify(Array.prototype.slice.call(arguments))))[0];};});window["
                    + name + "]=o;})();";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWebView.evaluateJavascript(script, null);
            } else {
                mWebView.loadUrl("javascript:" + script);
            }
        }
    }

    /** Opens the system's file picker for a page's file input, from the activity holding the view. */
    class FileChooserClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback,
                                         FileChooserParams params) {
            if (!(getContext() instanceof Activity)) {
                return false;
            }
            mFileCallback = callback;
            ((Activity) getContext()).startActivityForResult(params.createIntent(), REQUEST_FILE_CHOOSER);
            return true;
        }
    }

    /** The platform-side object of one interface: calls its marked methods by name. */
    private static final class Bridge {
        private final Object mTarget;

        Bridge(Object target) {
            mTarget = target;
        }

        /** Calls method with the JSON array of arguments; answers a JSON array of the result. */
        @android.webkit.JavascriptInterface
        public String call(String method, String argsJson) {
            JSONArray result = new JSONArray();
            try {
                JSONArray args = new JSONArray(argsJson);
                for (Method m : mTarget.getClass().getMethods()) {
                    if (m.getName().equals(method) && m.isAnnotationPresent(JavascriptInterface.class)
                            && m.getParameterTypes().length == args.length()) {
                        m.setAccessible(true);
                        result.put(wrap(m.invoke(mTarget, toArguments(m.getParameterTypes(), args))));
                        return result.toString();
                    }
                }
                Log.w(TAG, "no JavascriptInterface method " + method + "/" + args.length());
            } catch (JSONException | IllegalAccessException | InvocationTargetException e) {
                Log.e(TAG, "call of " + method + " failed", e);
            }
            result.put(JSONObject.NULL);
            return result.toString();
        }

        private static Object wrap(Object value) {
            return value == null ? JSONObject.NULL : value;
        }

        private static Object[] toArguments(Class<?>[] types, JSONArray args) throws JSONException {
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                Object arg = args.isNull(i) ? null : args.get(i);
                Class<?> type = types[i];
                if (type == String.class) {
                    values[i] = arg == null ? null : String.valueOf(arg);
                } else if (type == int.class || type == Integer.class) {
                    values[i] = args.optInt(i);
                } else if (type == long.class || type == Long.class) {
                    values[i] = args.optLong(i);
                } else if (type == double.class || type == Double.class) {
                    values[i] = args.optDouble(i);
                } else if (type == float.class || type == Float.class) {
                    values[i] = (float) args.optDouble(i);
                } else if (type == boolean.class || type == Boolean.class) {
                    values[i] = args.optBoolean(i);
                } else {
                    values[i] = arg;
                }
            }
            return values;
        }
    }
}
