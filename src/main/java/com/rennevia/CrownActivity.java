/*
 * Hosts a landscape Cocos2d-x game screen and passes the activity's lifecycle, permission, result
 * and intent callbacks on to the CrownSDKWrapper singleton. In onCreate the wrapper is set up with
 * this activity first, because showSplash takes its context from the wrapper; the ChatView
 * floating button is then built hidden. The splash image covers the content until hideSplash is
 * called, and the button stays hidden until doShowFloatButton. Most lifecycle methods call super
 * before the wrapper, but onStart, onConfigurationChanged and the instance-state methods call the
 * wrapper first.
 */
package com.rennevia;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.creatreal.service.ChatView;
import com.rennevia.goldrusha.R;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class CrownActivity extends Cocos2dxActivity {
	/**
	 * Static, so it outlives this instance; each showSplash call overwrites it, and hideSplash
	 * only hides the latest view without removing it from the layout.
	 */
	private static ImageView m_splash_imageview; 
	
	/**
	 * Null until createFloatButton runs in onCreate; the show and hide methods do nothing while it
	 * is null.
	 */
	private ChatView m_chat_view = null;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// With plain landscape set here, only modes 5 and 7 of setLandscape can change anything
		// until another mode alters the requested orientation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		//通知手机唤醒屏幕，保持不黑屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Must come before showSplash, which reads its context from the wrapper.
		CrownSDKWrapper.getInstance().init(this);

		showSplash();

		createFloatButton();
	}
	
	public void showSplash() {
		m_splash_imageview = new ImageView(CrownSDKWrapper.getInstance().getContext());
		
		m_splash_imageview.setBackgroundColor(Color.WHITE);
		
		m_splash_imageview.setImageResource(R.drawable.splash_slogan_with_bg);
		m_splash_imageview.setScaleType(ImageView.ScaleType.CENTER);
		
		// The view fills the whole window on top of the existing content, so the white background
		// hides what is drawn beneath it until hideSplash.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
	            ViewGroup.LayoutParams.MATCH_PARENT, 
	            ViewGroup.LayoutParams.MATCH_PARENT);
		
		CrownSDKWrapper.getInstance().getContext().addContentView(m_splash_imageview, params);
	}
	
	public void hideSplash() {
		// Views must be changed on the UI thread, so the hide is posted there and callers on other
		// threads can use this method.
		CrownSDKWrapper.getInstance().getContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Guards against a call before showSplash has created the view.
				if (m_splash_imageview != null) {
					m_splash_imageview.setVisibility(View.GONE);  
				}
			}  
		});
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		// The surface gets no alpha channel in its colour config and is handed to the wrapper
		// before it is returned.
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		
		// RGB565, depth 16, stencil 8
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		
		// CrownSDKを設定する
		CrownSDKWrapper.getInstance().setGLSurfaceView(glSurfaceView, this);

		return glSurfaceView;
	}

    //para1: The request code passed in
    //para2: The requested permissions
    //para3: The grant results for the corresponding permissions
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		//注意傳入CrownSDKWrapper在此
		CrownSDKWrapper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	// mode ごとに、現在の向きが条件に合う場合のみ画面の向きを切り替える
	public void setLandscape(int mode) {
		Log.d("setLandscape", "mode = " + mode);
		Log.d("setLandscape", "getRequestedOrientation = " + this.getRequestedOrientation());
		// Each mode changes the orientation only from one expected starting value: 1 and 3 from
		// sensor landscape, 2 and 4 from sensor portrait, 5 and 7 from landscape, 6 and 8 from
		// portrait. For example, mode 7 right after onCreate switches landscape to portrait, while
		// mode 1 at that point changes nothing; modes outside 1 to 8 are ignored.
		if (mode == 1) {
			if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		} else if (mode == 2) {
			if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
		} else if (mode == 3) {
			if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else if (mode == 4) {
			if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} else if (mode == 5) {
			if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
		} else if (mode == 6) {
			if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		} else if (mode == 7) {
			if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} else if (mode == 8) {
			if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}
	
	public void onImageSaved(String path) {
		// Message.obtain takes a pooled message, and handleMessage is called directly, so the
		// wrapper handles the path at once on the calling thread rather than through a message
		// queue.
		Message msg = Message.obtain();
		msg.what = CrownSDKWrapper.IMG_PICK_FINISH;
		msg.obj = path;
		CrownSDKWrapper.getInstance().handleMessage(msg);
	}

    public void doShowFloatButton(String appkey) {
		if (m_chat_view != null) {
			m_chat_view.show(appkey);
		}	
	}

	public void doHideFloatButton() {
		if (m_chat_view != null) {
			m_chat_view.hide();
		}	
	}
	
	public void createFloatButton() {
		m_chat_view = new ChatView(this);
		
		// Starts hidden; only doShowFloatButton with an app key makes it visible.
		m_chat_view.hide();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// CrownSDK にライフサイクル通知 > onResume
		CrownSDKWrapper.getInstance().onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// CrownSDK にライフサイクル通知 > onPause
		CrownSDKWrapper.getInstance().onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the root activity of the task notifies the wrapper, so destroying an extra instance
		// above the root skips the wrapper's onDestroy.
		if (!isTaskRoot()) {
			return;
		}

		// CrownSDK にライフサイクル通知 > onDestroy
		CrownSDKWrapper.getInstance().onDestroy();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// CrownSDK にライフサイクル通知 > onActivityResult
		CrownSDKWrapper.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// CrownSDK にライフサイクル通知 > onNewIntent
		CrownSDKWrapper.getInstance().onNewIntent(intent);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// CrownSDK にライフサイクル通知 > onRestart
		CrownSDKWrapper.getInstance().onRestart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// CrownSDK にライフサイクル通知 > onStop
		CrownSDKWrapper.getInstance().onStop();
	}
	
	/**
	 * super is not called, so the default finish on back does not happen and the wrapper alone
	 * decides what back does.
	 */
	@Override
	public void onBackPressed() {
		// CrownSDK にライフサイクル通知 > onBackPressed
		CrownSDKWrapper.getInstance().onBackPressed();
	}
	
	/**
	 * The wrapper sees the new configuration before the base class handles it.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// CrownSDK にライフサイクル通知 > onConfigurationChanged 
		CrownSDKWrapper.getInstance().onConfigurationChanged(newConfig);
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// CrownSDK にライフサイクル通知 > onRestoreInstanceState 
		CrownSDKWrapper.getInstance().onRestoreInstanceState(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// CrownSDK にライフサイクル通知 > onSaveInstanceState
		CrownSDKWrapper.getInstance().onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
    }

	/**
	 * The wrapper is notified before super here, unlike onResume and onStop.
	 */
	@Override
    protected void onStart() {
		// CrownSDK にライフサイクル通知 > onStart 
    	CrownSDKWrapper.getInstance().onStart();
    	super.onStart();
	}

}
