/*
 * Generic two-argument callback; the message handlers use it with a WebView and Uri.
 */
package com.renriria.sdk;

interface Callback2<T, U> {

    void callback(T obj1, U obj2);
}
