package com.renriria.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helper: records every call made on a listener interface as "name arg…" (simple arguments
 * only), and sends page messages through a WebView's client as the page would.
 */
public final class Recorder implements InvocationHandler {
    public final List<String> events = new ArrayList<>();
    public Object[] lastArgs;
    private final String name;

    public Recorder() {
        this(null);
    }

    /** A named recorder also prints each call as it comes. */
    public Recorder(String name) {
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    public <T> T as(Class<T> type) {
        // The proxy implements only the given interface, so it fits any listener type.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        // Object methods are answered here and not recorded, so proxies compare by identity.
        if (method.getDeclaringClass() == Object.class) {
            return method.getName().equals("equals") ? proxy == args[0]
                    : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "Recorder";
        }
        StringBuilder event = new StringBuilder(method.getName());
        if (args != null) {
            for (Object arg : args) {
                // Enums are recorded by name, for example NETWORK_NO_FILL. Other object arguments
                // are left out.
                if (arg instanceof Enum) {
                    event.append(' ').append(((Enum<?>) arg).name());
                } else if (arg instanceof String || arg instanceof Boolean || arg instanceof Number) {
                    event.append(' ').append(arg);
                }
            }
        }
        events.add(event.toString());
        if (name != null) {
            System.out.println(name + ": " + event);
        }
        // Keeps every argument, including those left out of the event text.
        lastArgs = args;
        // boolean methods answer false and all others answer null. A method returning another
        // primitive would make the proxy throw on that null.
        return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
    }

    public static boolean send(WebView view, String url) {
        // Returns whether the client claimed the URL, then runs whatever handling posted.
        boolean handled = shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    /** Runs the main looper until the condition holds, as work off the main thread answers on it. */
    public static void await(BooleanSupplier condition) {
        // Up to 500 rounds of 10 ms, about 5 s, before timing out.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** The view of the request that registered last, as the adapters' tests can't reach it. */
    public static WebView lastAdView() {
        return MoPubMessageHandler.getAdRequest().getAdView();
    }
}
