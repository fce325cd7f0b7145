// Stand-in for the Mobvista SDK's image listener (the SDK is not served).
package com.mobvista.msdk.base.common.image;

import android.graphics.Bitmap;

public interface ImageLoadListener {

    void onSuccessLoad(Bitmap bitmap, String url);

    void onFailedLoad(String message, String url);
}
