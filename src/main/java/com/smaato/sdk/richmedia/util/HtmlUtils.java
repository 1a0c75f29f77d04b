package com.smaato.sdk.richmedia.util;

import android.support.annotation.NonNull;

import com.smaato.sdk.BuildConfig;
import com.smaato.sdk.richmedia.mraid.dataprovider.ViewDataRequest;

import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes the page of a rich media creative: the MRAID environment and a mraid.js shim go in ahead
 * of the creative's own scripts. The shim keeps the MRAID properties that the native side sets
 * ({@code mraidbridge.set}), fires the events it is told of ({@code mraidbridge.fire}), and sends
 * the creative's calls as JSON messages {@code {"name":..,"value":..}} to the two bridges
 * {@link #EVENT_BRIDGE} and {@link #PROPERTIES_BRIDGE}.
 */
public class HtmlUtils {

    public static final String EVENT_BRIDGE = "MraidEventBridge";
    public static final String PROPERTIES_BRIDGE = "MraidPropertiesBridge";

    private static final String MRAID_JS = "(function(){if(window.mraid)return;"
            + "var E=window." + EVENT_BRIDGE + ",P=window." + PROPERTIES_BRIDGE + ",L={},p={state:'loading',placementType:'inline',"
            + "viewable:false,screenSize:{width:0,height:0},maxSize:{width:0,height:0},defaultPosition:{x:0,y:0,width:0,height:0},"
            + "currentPosition:{x:0,y:0,width:0,height:0},supports:[],location:-1,"
            + "currentAppOrientation:{orientation:'none',locked:false},expandProperties:{width:-1,height:-1,useCustomClose:false,"
            + "isModal:true},resizeProperties:{},orientationProperties:{allowOrientationChange:true,forceOrientation:'none'}};"
            + "function send(b,n,v){if(b)b.call(JSON.stringify({name:n,value:v===undefined?null:v}));}"
            + "function get(k){return function(){return p[k];};}"
            + "function ev(n){return function(v){send(E,n,v);};}"
            + "function props(k){return function(o){p[k]=o;send(P,k,o);};}"
            + "window.mraidbridge={set:function(o){for(var k in o)p[k]=o[k];},fire:function(n){"
            + "var a=Array.prototype.slice.call(arguments,1);if(n==='stateChange')p.state=a[0];"
            + "if(n==='viewableChange')p.viewable=a[0];(L[n]||[]).slice().forEach(function(f){f.apply(null,a);});}};"
            + "window.mraid={getVersion:function(){return '3.0';},getState:get('state'),getPlacementType:get('placementType'),"
            + "isViewable:get('viewable'),getScreenSize:get('screenSize'),getMaxSize:get('maxSize'),"
            + "getDefaultPosition:get('defaultPosition'),getCurrentPosition:get('currentPosition'),getLocation:get('location'),"
            + "getCurrentAppOrientation:get('currentAppOrientation'),getExpandProperties:get('expandProperties'),"
            + "getResizeProperties:get('resizeProperties'),getOrientationProperties:get('orientationProperties'),"
            + "supports:function(f){return p.supports.indexOf(f)>=0;},"
            + "addEventListener:function(n,f){(L[n]=L[n]||[]).push(f);send(E,'addEventListener',n);},"
            + "removeEventListener:function(n,f){L[n]=f?(L[n]||[]).filter(function(g){return g!==f;}):[];},"
            + "open:ev('open'),playVideo:ev('playVideo'),expand:ev('expand'),resize:ev('resize'),close:ev('close'),"
            + "unload:ev('unload'),useCustomClose:function(b){p.expandProperties.useCustomClose=b;},"
            + "setExpandProperties:props('expandProperties'),setResizeProperties:props('resizeProperties'),"
            + "setOrientationProperties:props('orientationProperties')};})();";
    private static final Pattern MRAID_SCRIPT = Pattern.compile("<script[^>]*mraid\\.js[^>]*>\\s*</script>", Pattern.CASE_INSENSITIVE);

    /**
     * The page of the creative: its mraid.js tag (or, without one, its start) gets the shim, and a
     * fragment is wrapped in a page without margins.
     */
    @NonNull
    public String buildHtml(@NonNull String content, @NonNull ViewDataRequest request) {
        final String scripts = "<script>window.MRAID_ENV={version:'3.0',sdk:'SmaatoSDK',sdkVersion:'" + BuildConfig.VERSION_NAME
                + "',appId:" + JSONObject.quote(request.packageName) + ",coppa:" + request.coppa + "};" + MRAID_JS + "</script>";
        final Matcher matcher = MRAID_SCRIPT.matcher(content);
        final String page = matcher.find() ? matcher.replaceFirst(Matcher.quoteReplacement(scripts)) : scripts + content;
        return page.toLowerCase().contains("<html") ? page
                : "<html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"></head>"
                + "<body style=\"margin:0;padding:0\">" + page + "</body></html>";
    }
}
