// Stand-in for the Mobvista SDK's resource lookup (the SDK is not served): the app's resources by
// name, 0 when there is none.
package com.mobvista.msdk.base.utils;

import android.content.Context;

public final class ResourceUtil {
    private final Context context;

    private ResourceUtil(Context context) {
        this.context = context;
    }

    public static ResourceUtil getInstance(Context context) {
        return new ResourceUtil(context);
    }

    public int getLayoutId(String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public int getId(String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
