/*
 * Serves JavaScript from Android raw resources in place of WebView requests whose URL path has
 * been registered. The constructor lets the four message handlers register their paths. Both
 * createResponse overloads look up the request's path; on a match they open the resource, fire any
 * callback registered for that path with the WebView, and return the resource as a text/javascript
 * response. Unregistered paths give null.
 */
package com.renriria.sdk;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

class ResourceHandler {
    /**
     * Maps a URL path to a raw resource ID; registering the same path again replaces the earlier
     * ID.
     */
    private Map<String,Integer> injectionLookup = new HashMap<>();
    /**
     * Optional per-path callback, fired each time that path is served.
     */
    private Map<String,ValueCallback<WebView>> injectionEventLookup = new HashMap<>();

    private static final String TAG = "AdZoneResourceHandler";

    ResourceHandler(){
        LogMessageHandler.Register(this);
        FractionalMessageHandler.Register(this);
        MoPubMessageHandler.Register(this);
        MRAIDMessageHandler.Register(this);
    }

    WebResourceResponse createResponse(WebView webView,String url){

         // Only the path is compared, so host and query are ignored; for example, any URL with
         // path /x.js matches a registration of "/x.js".
         Uri uri = Uri.parse(url);

        if(injectionLookup.containsKey(uri.getPath())){
            return createJSResponse(webView,uri.getPath());
        }
        return null;
    }

    private WebResourceResponse createJSResponse(WebView webView, String path){
        InputStream jsStream = webView.getResources().openRawResource(injectionLookup.get(path));
        if(injectionEventLookup.containsKey(path))
            injectionEventLookup.get(path).onReceiveValue(webView);
        return new WebResourceResponse("text/javascript", "UTF-8", jsStream);
    }

    /**
     * Overload for the API 21 WebResourceRequest form; it does the same lookup on
     * request.getUrl().
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    WebResourceResponse createResponse(WebView webView,WebResourceRequest request){

        Uri uri = request.getUrl();

        if(injectionLookup.containsKey(uri.getPath())){
            return createJSResponse(webView,uri.getPath());
        }
        return null;
    }

    void registerInjectionRequest(String pathName,int resourceID,ValueCallback<WebView> injectionEvent){
        Log.v(TAG,"Adding injection target " + pathName + " - " + resourceID);
        injectionLookup.put(pathName,resourceID);
        // A null callback leaves any earlier callback for the same path in place.
        if(injectionEvent != null)
            injectionEventLookup.put(pathName,injectionEvent);
    }

}
