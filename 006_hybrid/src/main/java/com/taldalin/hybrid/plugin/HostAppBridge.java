/*
 * Exposes a scope class's static methods to page JavaScript through prompt(). attach installs this
 * chrome client and a view client whose onPageFinished injects SCRIPT with the bridged method
 * names. Each page call is turned into a prompt that onJsPrompt intercepts; call then resolves the
 * overload by reflection and invokes it. The JSON passed to confirm becomes the prompt's return
 * value. The scope class is looked up by name on every injection and every call.
 */
package com.taldalin.hybrid.plugin;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The bridge between a page and the scope class named by ProjectNativeMethod. When a page has
 * loaded, the object HostApp is put into it, with one function per public static method of the
 * scope class whose first parameter is a WebView. A call such as HostApp.read("01") reaches this
 * client as prompt("HostApp:" + {"method","types","args"}); the method is chosen by name, count
 * and the JS types of the arguments (string, number, boolean, object, function, null), invoked
 * with the WebView first, and its value handed back as {"result":…} or {"error":…}. Functions
 * are kept in the page by id and reach Java as NativeCallJS. Native code calls back into the page
 * with javascript: urls (HostApp.__callback__ for events, HostApp.__call__ for functions).
 */
public class HostAppBridge extends WebChromeClient {

    public static final String PREFIX = "HostApp:";

    /**
     * Template with a single %s, filled with the JSON array of method names; it must contain no
     * other % sign, because it goes through String.format. Function arguments are stored in f
     * under the ids f0, f1 and so on, and only the id is sent. n only grows during the page's
     * life, so ids are never reused.
     */
    private static final String SCRIPT = "(function(){var h=window.HostApp||{},f={},n=0;"
            + "if(!h.__callback__)h.__callback__=function(){};"
            + "h.__call__=function(id,d){f[id](d);};"
            + "h.__invoke__=function(m,a){var t=[],v=[];for(var i=0;i<a.length;i++){var x=a[i],y=x===null||x===undefined?'null':typeof x;"
            + "if(y=='function'){f['f'+n]=x;x='f'+(n++);}t.push(y);v.push(y=='null'?null:x);}"
            + "var r=JSON.parse(prompt('" + PREFIX + "'+JSON.stringify({method:m,types:t,args:v}),''));"
            + "if('error' in r)throw new Error(r.error);return r.result;};"
            + "%s.forEach(function(k){h[k]=function(){return h.__invoke__(k,[].slice.call(arguments));};});"
            + "window.HostApp=h;document.dispatchEvent(new Event('HostAppReady'));})();";

    private final String scopeClass;

    public HostAppBridge(String scopeClass) {
        this.scopeClass = scopeClass;
    }

    /** Sets this bridge on the WebView and puts HostApp into each page it loads. */
    public void attach(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    // An existing window.HostApp and its __callback__ are reused, and the bridged
                    // methods are added on top of them.
                    view.loadUrl("javascript:" + String.format(SCRIPT, new JSONArray(methodNames())));
                } catch (ClassNotFoundException e) {
                    // A missing scope class leaves the page without HostApp methods and only logs
                    // to the console; HostAppReady is not dispatched.
                    view.loadUrl("javascript:console.error(" + JSONObject.quote("HostApp: " + e) + ");");
                }
            }
        });
    }

    private Set<String> methodNames() throws ClassNotFoundException {
        // The set drops the repeated names of overloads, because overloads are resolved per call
        // by argument types.
        Set<String> names = new LinkedHashSet<String>();
        for (Method m : Class.forName(scopeClass).getMethods()) {
            if (bridged(m)) names.add(m.getName());
        }
        return names;
    }

    private static boolean bridged(Method m) {
        Class<?>[] p = m.getParameterTypes();
        // Only static methods whose first parameter is exactly WebView are exposed; instance
        // methods can never be called from the page.
        return Modifier.isStatic(m.getModifiers()) && p.length > 0 && p[0] == WebView.class;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (message == null || !message.startsWith(PREFIX)) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        JSONObject out = new JSONObject();
        try {
            // The inner try turns any failure of the call into error. If put itself fails,
            // whatever out already holds is still confirmed.
            try {
                Object value = call(view, new JSONObject(message.substring(PREFIX.length())));
                out.put("result", value == null ? JSONObject.NULL : value);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                out.put("error", cause.getMessage() != null ? cause.getMessage() : cause.toString());
            } catch (Exception e) {
                out.put("error", e.getMessage() != null ? e.getMessage() : e.toString());
            }
        } catch (Exception e) {
            // put fails only for a non-finite number
        }
        // confirm is reached on every path, so the page's synchronous prompt always gets an
        // answer, which it JSON.parses and throws on when error is present.
        result.confirm(out.toString());
        return true;
    }

    private Object call(WebView view, JSONObject call) throws Exception {
        String name = call.getString("method");
        JSONArray types = call.getJSONArray("types");
        JSONArray args = call.getJSONArray("args");
        for (Method m : Class.forName(scopeClass).getMethods()) {
            Class<?>[] p = m.getParameterTypes();
            // A candidate needs the same name and exactly one more parameter than there are
            // arguments, for the WebView. For example, HostApp.read("01") matches read(WebView,
            // String) but not read(WebView, String, int).
            if (!bridged(m) || !m.getName().equals(name) || p.length != args.length() + 1) continue;
            Object[] values = new Object[p.length];
            values[0] = view;
            boolean match = true;
            for (int i = 0; i < args.length() && match; i++) {
                values[i + 1] = convert(view, p[i + 1], types.getString(i), args.get(i));
                match = values[i + 1] != NO_MATCH;
            }
            // The first matching method in getMethods order wins, and Java does not specify that
            // order.
            if (match) return m.invoke(null, values);
        }
        throw new NoSuchMethodException(name + " with " + types);
    }

    /**
     * Sentinel for a rejected conversion, kept distinct from null because null is a valid value
     * for reference parameters.
     */
    private static final Object NO_MATCH = new Object();

    private static Object convert(WebView view, Class<?> p, String type, Object v) {
        if ("null".equals(type)) return p.isPrimitive() ? NO_MATCH : null;
        if ("string".equals(type)) return p == String.class ? v : NO_MATCH;
        if ("boolean".equals(type)) return p == boolean.class ? v : NO_MATCH;
        if ("function".equals(type)) return p == NativeCallJS.class ? new NativeCallJS(view, (String) v) : NO_MATCH;
        if ("object".equals(type)) return p.isInstance(v) ? v : NO_MATCH;
        if ("number".equals(type)) {
            Number n = (Number) v;
            // Only whole numbers convert: 3 fits an int or long parameter, 3.5 matches nothing,
            // and float, double or boxed parameters never take a number.
            boolean integral = n.doubleValue() == Math.rint(n.doubleValue());
            if (p == int.class && integral) return n.intValue();
            if (p == long.class && integral) return n.longValue();
        }
        return NO_MATCH;
    }
}
