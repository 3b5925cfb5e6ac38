package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * WebView whose JavaScript objects are reached through prompt() instead of the platform bridge:
 * addJavascriptInterface only records the object, injectJavascriptInterfaces defines a page-side
 * stub for each, and a stub call arrives at handleJsInterface as a prompt carrying
 * {"obj","func","args"}. Only public methods of the recorded objects can be called.
 */
public class CommonWebView extends WebView {

    private static final String MSG_PROMPT_HEADER = "MyApp:";
    private static final String VAR_JS = "_NewsSdkJsInterfaces_";

    private final HashMap<String, Object> mJsInterfaceMap = new HashMap<String, Object>();
    private String mJsStringCache;

    public CommonWebView(Context context) {
        super(context);
        removeUnsafeJavascriptImpl();
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        removeUnsafeJavascriptImpl();
    }

    public CommonWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        removeUnsafeJavascriptImpl();
    }

    /** Drops the objects the platform puts on every page for accessibility. */
    private void removeUnsafeJavascriptImpl() {
        super.removeJavascriptInterface("searchBoxJavaBridge_");
        super.removeJavascriptInterface("accessibility");
        super.removeJavascriptInterface("accessibilityTraversal");
    }

    @Override
    public void addJavascriptInterface(Object obj, String interfaceName) {
        if (TextUtils.isEmpty(interfaceName) || obj == null) {
            return;
        }
        mJsInterfaceMap.put(interfaceName, obj);
        mJsStringCache = null;
    }

    @Override
    public void removeJavascriptInterface(String interfaceName) {
        mJsInterfaceMap.remove(interfaceName);
        mJsStringCache = null;
    }

    /** Defines the page-side stubs of the recorded objects, once per page. */
    public void injectJavascriptInterfaces(WebView webView) {
        if (mJsInterfaceMap.isEmpty()) {
            return;
        }
        if (mJsStringCache == null) {
            mJsStringCache = genJavascriptInterfacesString();
        }
        webView.loadUrl(mJsStringCache);
    }

    private String genJavascriptInterfacesString() {
        StringBuilder script = new StringBuilder("javascript:(function JsAddJavascriptInterface_(){");
        script.append("if(typeof(window.").append(VAR_JS).append(")!='undefined'){return;}window.")
                .append(VAR_JS).append("=1;");
        for (Map.Entry<String, Object> entry : mJsInterfaceMap.entrySet()) {
            String name = entry.getKey();
            script.append("if(typeof(window.").append(name).append(")=='undefined'){window.").append(name)
                    .append("={");
            Method[] methods = entry.getValue().getClass().getMethods();
            boolean first = true;
            for (Method method : methods) {
                if (method.getDeclaringClass() == Object.class) {
                    continue;
                }
                if (!first) {
                    script.append(",");
                }
                first = false;
                script.append(method.getName()).append(":function(){")
                        .append("return prompt('").append(MSG_PROMPT_HEADER)
                        .append("'+JSON.stringify({obj:'").append(name).append("',func:'").append(method.getName())
                        .append("',args:Array.prototype.slice.call(arguments)}));}");
            }
            script.append("};}");
        }
        script.append("})()");
        return script.toString();
    }

    /**
     * Handles a prompt sent by an injected stub: calls the method and confirms the prompt with its
     * result. Returns false for prompts that are not stub calls.
     */
    public boolean handleJsInterface(WebView view, String url, String message, String defaultValue,
                                     JsPromptResult result) {
        if (message == null || !message.startsWith(MSG_PROMPT_HEADER)) {
            return false;
        }
        try {
            JSONObject call = new JSONObject(message.substring(MSG_PROMPT_HEADER.length()));
            Object obj = mJsInterfaceMap.get(call.optString("obj"));
            String func = call.optString("func");
            JSONArray args = call.optJSONArray("args");
            int count = args != null ? args.length() : 0;
            if (obj != null) {
                for (Method method : obj.getClass().getMethods()) {
                    if (method.getName().equals(func) && method.getParameterTypes().length == count) {
                        Object[] values = new Object[count];
                        Class<?>[] types = method.getParameterTypes();
                        for (int i = 0; i < count; i++) {
                            values[i] = convert(types[i], args.get(i));
                        }
                        Object ret = method.invoke(obj, values);
                        result.confirm(ret == null || method.getReturnType() == void.class ? "" : String.valueOf(ret));
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        result.cancel();
        return true;
    }

    private static Object convert(Class<?> type, Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (type == String.class) {
            return String.valueOf(value);
        } else if (type == int.class || type == Integer.class) {
            return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value));
        } else if (type == long.class || type == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(String.valueOf(value));
        } else if (type == boolean.class || type == Boolean.class) {
            return value instanceof Boolean ? value : Boolean.parseBoolean(String.valueOf(value));
        } else if (type == double.class || type == Double.class) {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(String.valueOf(value));
        }
        return value;
    }

    /**
     * Some Android 4.2 builds throw from setJavaScriptEnabled when accessibility is on, because the
     * accessibility injector is already torn down; this clears that injector so the call can be
     * made again.
     */
    public void fixedAccessibilityInjectorExceptionForSetJavaScriptEnabled() {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return;
        }
        try {
            Method getProvider = WebView.class.getDeclaredMethod("getWebViewProvider");
            getProvider.setAccessible(true);
            Object provider = getProvider.invoke(this);
            java.lang.reflect.Field injector = provider.getClass().getDeclaredField("mAccessibilityInjector");
            injector.setAccessible(true);
            injector.set(provider, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
