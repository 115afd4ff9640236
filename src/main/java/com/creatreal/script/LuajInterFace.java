package com.creatreal.script;

import com.rennevia.CrownSDKWrapper;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Calls from native code into the game's script.
 */
public class LuajInterFace {

	/**
	 * Tells the script to read the device id again; the script engine is called on the GL thread.
	 */
	public static void CrownregetDeviceId(final int flag) {
		CrownSDKWrapper.getInstance().getContext().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// The flag is joined into the script source as text, so the script receives it as
				// a number literal.
				Cocos2dxJavascriptJavaBridge.evalString("NativeUtil.regetDeviceId(" + flag + ")");
			}
		});
	}
}
