package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for the Cocos2d-x script engine's bridge (the engine and the game's scripts are not
 * part of this project): it logs each script it is asked to evaluate under its own tag.
 */
public class Cocos2dxJavascriptJavaBridge {

    public static final String TAG = "Cocos2dxJavascriptJavaBridge";

    /**
     * Runs nothing, unlike the engine's bridge, which evaluates the string as JavaScript.
     */
    public static void evalString(String value) {
        Log.i(TAG, value);
    }
}
