package com.creatreal.service;

import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.rennevia.CrownActivity;

/**
 * A third-party SDK plugged into CrownSDKWrapper, which hands it the activity, the GL view and
 * every lifecycle callback.
 */
public interface SDKInterface {

	/**
	 * The other methods carry the Activity callbacks of the same names. There are no defaults, so
	 * every implementer must supply all fourteen.
	 */
	void init(CrownActivity activity);

	void setGLSurfaceView(GLSurfaceView glSurfaceView);

	void onResume();

	void onPause();

	void onDestroy();

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onNewIntent(Intent intent);

	void onRestart();

	void onStop();

	void onBackPressed();

	void onConfigurationChanged(Configuration newConfig);

	void onRestoreInstanceState(Bundle savedInstanceState);

	void onSaveInstanceState(Bundle outState);

	void onStart();
}
