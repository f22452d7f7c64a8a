/*
 * Looks up resource ids by name at runtime through getIdentifier, within the app's own package via
 * App.appContext, which must already be set. Each public method fixes the resource type, and a
 * name with no match gives 0.
 */
package com.melretec.gamecenter.utils;

import com.melretec.gamecenter.App;

public class ResUtils {
    private static int getResourceId(String type, String name) {
        return App.appContext.getResources().getIdentifier(name, type, App.appContext.getPackageName());
    }


    public static int getAnimId(String resName) {
        return getResourceId("anim", resName);
    }

    public static int getLayoutId(String resName) {
        return getResourceId("layout", resName);
    }

    public static int getIdId(String resName) {
        return getResourceId("id", resName);
    }

    public static int getStyleId(String resName) {
        return getResourceId("style", resName);
    }
}
