/*
 * A singleton bridges the game's script layer and Android. Script code calls InvokeSDKMethod with
 * a command name and a string parameter. The name is turned into an integer id and posted to a
 * Handler, and handleMessage then runs the matching method on the activity's UI thread. Results go
 * back to the script side through the *Callback methods, which escape their payload and evaluate a
 * NativeUtil JavaScript call on the GL thread. Activity lifecycle events are passed to every
 * SDKInterface in sdkClasses (and to Adjust for resume and pause); setGLSurfaceView creates that
 * list, so it must run before init and the lifecycle forwarders.
 */
package com.rennevia;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.creatreal.script.LuajInterFace;
import com.creatreal.service.AdvertisingIdClient;
import com.creatreal.service.CommonUtil;
import com.creatreal.service.ImagePicker;
import com.creatreal.service.SDKInterface;
import com.creatreal.service.SysTools;
import com.creatreal.service.UploadUtil;
import com.meituan.android.walle.WalleChannelReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class CrownSDKWrapper implements android.os.Handler.Callback 
{
	/**
	 * Read and written only through getBattery and setBattery; nothing else in this class changes
	 * it, and being static it is shared by every caller.
	 */
	private static float m_battery = 0;
    private static String TAG = "SDKWrapper";
	private static final int RC_SIGN_IN = 0;  
    /**
     * Command ids that handleMessage switches on: the 1000 range covers account, payment and exit
     * actions, and the 2000 range covers login, share and ad actions. getInstance maps each public
     * command name to one of these.
     */
    public static final int SDK_INIT =  1000;
    public static final int SDK_LOGIN = 1001;
    public static final int SDK_PAY = 1002;
    public static final int TO_USER_CENTER = 1003;
    public static final int COMMON_HANDLE = 1004;
    public static final int SDK_CHECK_UPDATE = 1005;
    public static final int SDK_EXIT = 1006;
    public static final int ON_FB_LOGIN = 2001;
	public static final int ON_GOOGLE_AD = 2002;
    public static final int ON_FB_SHARE = 2003;
    public static final int ON_GG_LOGIN = 2004;
    public static final int ON_FBIMG_SHARE = 2005;
    public static final int ON_UN_AD = 2006;
    public static final int ON_GG_LOGOUT = 2007;
    public static final int ON_FB_LOGOUT = 2008;
    public static final int ON_SYS_SHARE = 2009;
    public static final int ON_WHATS_SHARE = 2010;
    
    /**
     * These two ids have no name in m_method_map, so InvokeSDKMethod can never produce them. They
     * reach handleMessage only when a message with this id is sent straight to the handler from
     * getHandler.
     */
    public static final int IMG_PICK_FINISH	= 4001;
    public static final int IMG_UPLOAD_FINISH = 4002;

	/**
	 * Created once, together with mInstance, inside getInstance. Handler(Callback) binds to the
	 * Looper of the thread that makes the first getInstance call.
	 */
	private static Handler m_handler;	
	private static Map<String, Integer> m_method_map;		
    private CrownActivity mainActive = null;
	public CrownSDKWrapper () {};
	private List<SDKInterface> sdkClasses;	
	/**
	 * A placeholder until init replaces it with SysTools.getHostIpAddress(). getLocalIpAddress
	 * turns a null result into an empty string.
	 */
	private static String m_host_address = "0.0.0.0";
	private static CrownSDKWrapper mInstance;	
    private static final String PREFS_FILE = "app";
    private static final String DID_KEY = "DID";
    private final int REQUEST_LOCATION = 201;
	/**
	 * Builds the instance on the first call and, in the same step, creates the handler and fills
	 * the name-to-id map. Later calls return the same object without touching either.
	 */
	public static CrownSDKWrapper getInstance() 
	{
		
		if(mInstance==null){
			mInstance = new CrownSDKWrapper();
			m_handler = new Handler(mInstance);
			m_method_map = new HashMap<String, Integer>();
			m_method_map.put("SDKInit",  SDK_INIT);
			m_method_map.put("SDKLogin", SDK_LOGIN);
			m_method_map.put("SDKPay",  SDK_PAY);
			m_method_map.put("SDKToUserCenter",  TO_USER_CENTER);
            m_method_map.put("SDKCommonHandle",  COMMON_HANDLE);
            m_method_map.put("SDKCheckUpdate",  SDK_CHECK_UPDATE);
            m_method_map.put("SDKExit",  SDK_EXIT);
            m_method_map.put("FBLogin",  ON_FB_LOGIN);
			m_method_map.put("GoogleAd",  ON_GOOGLE_AD);
            m_method_map.put("FBShare",  ON_FB_SHARE);
			m_method_map.put("GoogleLogin",  ON_GG_LOGIN);
            m_method_map.put("FBImgShare",  ON_FBIMG_SHARE);
			m_method_map.put("UnityAd",  ON_UN_AD);
			m_method_map.put("GoogleLogout",  ON_GG_LOGOUT);
            m_method_map.put("FBLogout",  ON_FB_LOGOUT);
            m_method_map.put("SysShare",  ON_SYS_SHARE);
            m_method_map.put("WhatsShare",  ON_WHATS_SHARE);
		}
		return mInstance;
	}
	
	public int GetMethodID(String cmd_str){
		try {
			// Map.get returns null for an unknown name, and unboxing that null throws, which the
			// catch turns into 0. For example, "Foo" yields 0; no case in handleMessage matches 0,
			// so the command is dropped.
			return m_method_map.get(cmd_str);
		}catch (Exception e) {
			return 0;
		}
	}
	
	/**
	 * sdkClasses must already exist (setGLSurfaceView creates it), or the loop fails. Each SDK
	 * gets init before SDKInit runs, and the ad-id lookup and host address follow.
	 */
	public void init(CrownActivity m_main){
		this.mainActive = m_main;
		for(SDKInterface item:sdkClasses){
			item.init(mainActive);
		}
		
		SDKInit();
		// The advertising-id lookup runs on its own single-thread executor, off the calling
		// thread. The id is only logged. The Lua side is told through CrownregetDeviceId(1) only
		// when the lookup does not throw.
		Executors.newSingleThreadExecutor().execute(new Runnable(){
			@Override
			public void run(){
				String id;
				try{
                    id = AdvertisingIdClient.getGoogleAdId(mainActive.getApplicationContext());
                    Log.e(TAG, "adid:" + id);
					LuajInterFace.CrownregetDeviceId(1);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		m_host_address = SysTools.getHostIpAddress();
	}
	
	public  CrownActivity getContext(){
		return mainActive;
	}
	
	public float getBattery(){
		return m_battery;
	}
	public void setBattery(float battery){
		m_battery = battery;
	}
    
    /**
     * Prefixes the account key with DID_KEY; for example, "abc" becomes "DIDabc".
     */
    public String getDidCfgKey(String acc_key)
    {
        return DID_KEY + acc_key;
    }
    
    public String getAppCfgName()
    {
        return PREFS_FILE;
    }

	public String getLocalIpAddress(){
		String host_address = m_host_address;
		if(host_address==null){
			return "";
		}
        return host_address;        
	}
	
	/**
	 * Reads the channel value from the installed package through the current activity, so
	 * mainActive must already be set.
	 */
	public static String getWalletChannel(){
		return WalleChannelReader.getChannel(getInstance().getContext());
	}
	
	public static String getWalletExtraInfo(){
		try{
			// Any exception, for instance a missing "extra" entry causing a failure, yields ""
			// instead of propagating.
			return WalleChannelReader.get(getInstance().getContext(), "extra");		
		} catch(Exception e){
			return "";
		}
	}

	public static Handler getHandler(){
		return m_handler;
	}
	
	/**
	 * The method runs later on the handler's thread, not inside this call, because sendMessage
	 * only queues. An unknown name becomes what = 0.
	 */
	public static final void InvokeSDKMethod(String jfunc,final String param) {
        Log.i(TAG, "ThirdPlatManager InvokeSDKMethod is: " + jfunc);		
		Message msg = new Message();
		msg.what = getInstance().GetMethodID(jfunc);
		msg.obj = param;
		m_handler.sendMessage(msg);
	
	}
	
	@Override  
	public boolean handleMessage(final Message msg) {  
		// Work is moved again onto the UI thread. true is returned at once, marking the message
		// handled before the target method has run.
		getContext().runOnUiThread(new Runnable()
		{
			 @Override
			 public void run() 
			 {
				String param = "";
				// A null obj becomes an empty string, so target methods always receive a non-null
				// param from this path.
				if(msg.obj!=null){
					param = msg.obj.toString();
				}else{
					Log.w(TAG, "handleMessage method param is empty");
				}
							
				// Any id without a case, including 0 from an unknown name, reaches default and
				// does nothing.
				switch(msg.what) { 			
					case SDK_LOGIN:
						CrownSDKWrapper.this.SDKLogin(param);
						break;
					case SDK_PAY:   
						CrownSDKWrapper.this.SDKPay(param);        
						break;
					case TO_USER_CENTER:      
						CrownSDKWrapper.this.SDKToUserCenter(param);        
						break;
					case COMMON_HANDLE:        
						CrownSDKWrapper.this.SDKCommonHandle(param);        
						break;
                    case SDK_CHECK_UPDATE:
                        CrownSDKWrapper.this.SDKCheckUpdate(param);
                        break;
                    case SDK_EXIT:
                        CrownSDKWrapper.this.SDKExit(param);
                        break;
                    case ON_FB_LOGIN:
                        CrownSDKWrapper.this.FBLogin(param);
                        break;
					case ON_GOOGLE_AD:
                        CrownSDKWrapper.this.GoogleAd(param);
                        break;
                    case ON_FB_SHARE:
                        CrownSDKWrapper.this.FBShare(param);
                        break;
					case ON_GG_LOGIN:
                        CrownSDKWrapper.this.GoogleLogin(param);
                        break;
                    case ON_FBIMG_SHARE:
                        CrownSDKWrapper.this.FBImgShare(param);
                        break;
					case ON_UN_AD:
                        CrownSDKWrapper.this.UnityAd(param);
                        break;
					case ON_GG_LOGOUT:
						CrownSDKWrapper.this.GoogleLogout(param);
						break;
                    case ON_FB_LOGOUT:
                        CrownSDKWrapper.this.FBLogout(param);
                        break;
                    case ON_SYS_SHARE:
                        CrownSDKWrapper.this.SysShare(param);
                        break;
					case ON_WHATS_SHARE:
                        CrownSDKWrapper.this.WhatsShare(param);
                        break;	
					case IMG_PICK_FINISH:
						CrownSDKWrapper.this.ImagePickCallback(param);
						break;
					case IMG_UPLOAD_FINISH:
						CrownSDKWrapper.this.ImageUploadCallback(param);
						break;
					default:        
					break;    
				}
			 }
		 });
        return true;  
    }
    
    /**
     * Asks for fine location only when it is not yet granted, using request code REQUEST_LOCATION.
     * onRequestPermissionsResult passes that code to ImagePicker but does nothing with it itself.
     */
    public void checkPermissions(){
    	if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)  
          != PackageManager.PERMISSION_GRANTED) {
			getContext().requestPermissions(  
             new String[]{Manifest.permission.ACCESS_FINE_LOCATION},  
             REQUEST_LOCATION);    
		}
    }
	
	/**
	 * Logs one Base64 line per signing certificate: the SHA digest of the certificate bytes. Any
	 * exception ends the method without output.
	 */
	public void invokeFaceBookHash(){
		try{
			String packageName = SysTools.GetPackageName();
			PackageInfo info = getContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.i("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
		}
        } catch (Exception e) {
    
        }
	}
	
	/**
	 * ImagePicker is given the activity here, before any doCamera or doPhoto call depends on it.
	 */
	public void SDKInit()
    {
        ImagePicker.getInstance().init(mainActive);
		doFacebookStart();
		doGoogleStart();
    }
	
	private void doFacebookStart()
    {
    }
	
	private void doGoogleStart()
    {
    }
	
	private void createAndLoadRewardedAd() {
		
	}
	
	public void SDKLogin(String param)
    {
        Log.i(TAG, "===SDKLogin===");
	}

    public void SDKExit(String param)
    {
        // Always reports that exit is unsupported: code "0", plat "sdk", support "false", packed
        // as JSON and returned through SDKExitCallback.
        Map<String, String> res = new HashMap<String, String>();
        res.put("code", "0");
        res.put("plat", "sdk");
        res.put("support", "false");
        SDKExitCallback(CommonUtil.packJson(res));
    }

    public void SDKToUserCenter(String param)
    {
    }

    public void SDKPay(String param)
    {
        Log.i(TAG, "===SDKPay===");

    }

    public void SDKCommonHandle(String param)
    {
        // Null or empty input is ignored.
        if(param==null||param.equals("")){
            return;
        }
        try {
            // All three keys must be present. A missing one makes getString throw JSONException,
            // and then nothing happens.
            JSONObject json = new JSONObject(param);
            String com_type = json.getString("com_type");
            String com_extra = json.getString("com_extra");
            String com_param = json.getString("com_param");
            // Type "0" hides the splash screen before the install check, so com_extra does not
            // need to name an installed app.
            if(com_type.equals("0")){
                getContext().hideSplash();
                return;
            }
            // For every other type, com_extra must be an installed package name, or a toast is
            // shown and nothing else runs.
            if(!SysTools.isAppInstall(getContext(),com_extra)){
                Toast.makeText(getContext(), "Please Install Share App First.", Toast.LENGTH_LONG).show();
                return;
            }
            // Only type "1" acts after the install check: it sends com_param as plain text
            // straight to the com_extra package.
            if(com_type.equals("1")){
                Intent share_intent = new Intent();
                share_intent.setAction(Intent.ACTION_SEND);
                share_intent.putExtra(Intent.EXTRA_TEXT, com_param);
                share_intent.setType("text/plain");
                share_intent.setPackage(com_extra);
                getContext().startActivity(share_intent);
            }

        } catch (JSONException e) {
        }
    }

    public void SDKCheckUpdate(String param)
    {
    }

    /**
     * Sends param as plain text to one fixed package. If no activity there accepts it,
     * startActivity throws and the catch only prints the trace.
     */
    public void FBShare(String param)
    {
        Log.i(TAG, "===FBShare===" + param);
        try{
            Intent share_intent = new Intent();
            share_intent.setAction(Intent.ACTION_SEND);
            share_intent.putExtra(Intent.EXTRA_TEXT, param);
            share_intent.setType("text/plain");
            share_intent.setPackage("com.facebook.katana");
            getContext().startActivity(share_intent);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows a toast only; it starts no login and sends no callback.
     */
    public void FBLogin(String param)
    {
        Toast.makeText(getContext(),"Connect Facebook Account...",Toast.LENGTH_LONG).show();
    }

    public void GoogleLogin(String param)
    {
        Toast.makeText(getContext(),"Connect Google Account...",Toast.LENGTH_LONG).show();
    }

    /**
     * Builds the same plain-text intent as FBShare; param is sent as text and no image is
     * attached.
     */
    public void FBImgShare(String param)
    {
        Log.i(TAG, "===FBImgShare===" + param);
        try{
            Intent share_intent = new Intent();
            share_intent.setAction(Intent.ACTION_SEND);
            share_intent.putExtra(Intent.EXTRA_TEXT, param);
            share_intent.setType("text/plain");
            share_intent.setPackage("com.facebook.katana");
            getContext().startActivity(share_intent);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

	public void GoogleAd(String param)
    {
    }

    public void UnityAd(String param)
    {
        
	}

    public void GoogleLogout(String param)
    {
    }
	
	private void doGooglerevokeAccess() {

	}
	
	private void doGoogleLoginResult(int requestCode, Intent data) {
      
	}
	
    public void FBLogout(String param)
    {
        // Logs and shows a toast only; no logout callback is sent to the script side.
        Log.i("SDK facebook", "logout"+param);
        Toast.makeText(getContext(),"FaceBook Logout Successful.",Toast.LENGTH_SHORT).show();

    }
    public void SysShare(String param)
    {
         try {
                Intent share_intent = new Intent(Intent.ACTION_SEND);
                share_intent.setType("text/plain");
                share_intent.putExtra(Intent.EXTRA_TEXT, param);
                // Wrapping the intent in a chooser lets the user pick the target app instead of
                // binding it to one package.
                getContext().startActivity(Intent.createChooser(share_intent, "Share"));
         }catch(Exception e){
                    e.printStackTrace();
         }
    }
    public void WhatsShare(String param)
    {
        try {
            String pack_name = "com.whatsapp";
            // Checks the fixed package first, so a missing app shows a toast instead of causing a
            // failed startActivity.
            if(!SysTools.isAppInstall(getContext(),pack_name)){
                Toast.makeText(getContext(), "Please Install Whatsapp First.", Toast.LENGTH_LONG).show();
                return;
            }
             Intent share_intent = new Intent();
             share_intent.setAction(Intent.ACTION_SEND);
             share_intent.putExtra(Intent.EXTRA_TEXT, param);
             share_intent.setType("text/plain");
             share_intent.setPackage(pack_name);
             getContext().startActivity(share_intent);

        }catch(Exception e){
                e.printStackTrace();
        }
    }

    /**
     * Logs and then forwards to tarckFireBaseEvent, which also only logs.
     */
    public void tarckEvent(String mode, String type, String value){
        Log.i("SDK tarckEvent", "mode = " + mode + ", type = " + type + ", flag = " + value);
        tarckFireBaseEvent(mode, type, value);
    }
    
    /**
     * Only logs. The log labels do not match the parameter names.
     */
    public void purchaseEvent(int mode, int orderid, String iso, String price, String currency){
        Log.i("SDK purchaseEvent", "revenue = "+mode+", num = "+orderid+", itemid = "+iso+", orderid = "+price+", receiptid = "+currency);
    }

    public void tarckFireBaseEvent(String mode, String type, String value){
        Log.i("SDK firebase", "tarckFireBaseEvent mode = " + mode + ", type = " + type + ", flag = " + value);
    }

	/**
	 * Sends an Adjust event for the given token, with uid and flag attached as callback
	 * parameters.
	 */
	public void tarckAdjustEvent(String eventToken, String uid, String flag){
        Log.i("SDK tarckAdjustEvent", "event = "+eventToken + ", uid = " + uid + ", flag = " + flag);
		AdjustEvent adjustEvent = new AdjustEvent(eventToken);
		adjustEvent.addCallbackParameter("uid", uid);
		adjustEvent.addCallbackParameter("flag", flag);
		Adjust.trackEvent(adjustEvent);
    }
    
    /**
     * The revenue amount is taken from orderid and always reported in INR.
     */
    public void purchaseAdjustEvent(int mode, int orderid, String eventToken, String uid, String flag){
        Log.i("SDK purchaseAdjustEvent", "revenue = "+mode+", num = "+orderid+", event = " + eventToken + ", uid = " + uid + ", flag = " + flag);
		AdjustEvent adjustEvent = new AdjustEvent(eventToken);
		adjustEvent.setRevenue(orderid,"INR");
		adjustEvent.addCallbackParameter("uid", uid);
		adjustEvent.addCallbackParameter("flag", flag);
		Adjust.trackEvent(adjustEvent);
    }
	
	/**
	 * callback_param must not be null, because replace is called on it. When there is no activity,
	 * the result is dropped.
	 */
	public void ImagePickCallback(String callback_param){
		if(getContext()==null){
			return;
		}
		// Backslashes are escaped before quotes so that the backslashes added for quotes are not
		// doubled. For example, a"b\c becomes a\"b\\c, which fits inside the double-quoted
		// JavaScript literal.
		final String format_param = callback_param.replace("\\", "\\\\").replace("\"", "\\\"");
		// The JavaScript bridge is called on the GL thread, where the cocos2d-x script engine
		// runs, rather than on the UI thread.
		getContext().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// For the input ok, this evaluates NativeUtil.ImagePickCallback("ok").
				org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.evalString(String.format("NativeUtil.ImagePickCallback(\"%s\")", format_param));
			}
		});
	}
	
	public void ImageUploadCallback(String callback_param){
		if(getContext()==null){
			return;
		}
		// Same escaping and GL-thread hand-off as ImagePickCallback, aimed at
		// NativeUtil.ImageUploadCallback.
		final String format_param = callback_param.replace("\\", "\\\\").replace("\"", "\\\"");
		getContext().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.evalString(String.format("NativeUtil.ImageUploadCallback(\"%s\")", format_param));
			}
		});
	}
	
	public void SDKInitCallback(String callback_param){
		if(getContext()==null){
			return;
		}
		// Same escaping and GL-thread hand-off as ImagePickCallback, aimed at
		// NativeUtil.SDKInitCallback.
		final String format_param = callback_param.replace("\\", "\\\\").replace("\"", "\\\"");
		getContext().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.evalString(String.format("NativeUtil.SDKInitCallback(\"%s\")", format_param));
			}
		});
	}
	
	public void SDKLogoutCallback(String callback_param){
		if(getContext()==null){
			return;
		}
		// Same pattern, aimed at NativeUtil.SDKLogoutCallback.
		final String format_param = callback_param.replace("\\", "\\\\").replace("\"", "\\\"");
		getContext().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.evalString(String.format("NativeUtil.SDKLogoutCallback(\"%s\")", format_param));
			}
		});
	}
    
    public void SDKPayCallback(String callback_param){
		if(getContext()==null){
			return;
		}
		// Same pattern, aimed at NativeUtil.SDKPayCallback.
		final String format_param = callback_param.replace("\\", "\\\\").replace("\"", "\\\"");
		getContext().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.evalString(String.format("NativeUtil.SDKPayCallback(\"%s\")", format_param));
			}
		});
	}

    public void SDKCommonHandleCallback(String callback_param){
        Log.i(TAG, "===SDKCommonHandleCallback callback_param is: " + callback_param);
		if(getContext()==null){
			return;
		}
		// Of the callbacks, only this one returns early on a null payload.
		if(callback_param==null){
			return;
		}
        final String format_param = callback_param.replace("\\", "\\\\").replace("\"", "\\\"");
		getContext().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.evalString(String.format("NativeUtil.SDKCommonHandleCallback(\"%s\")", format_param));
			}
		});
    }
	
	public void SDKLoginCallback(final String callback_param)
    {
		if(getContext()==null){
			return;
		}
        Log.i(TAG, "===SDKLoginCallback param is: " + callback_param);
        
        // Same escaping and GL-thread hand-off; callback_param must be non-null.
        final String format_param = callback_param.replace("\\", "\\\\").replace("\"", "\\\"");
		getContext().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.evalString(String.format("NativeUtil.SDKLoginCallback(\"%s\")", format_param));
			}
		});
    }
	
	public void adModCallBack(String callback_param){
		if(getContext()==null){
			return;
		}
		final String format_param = callback_param.replace("\\", "\\\\").replace("\"", "\\\"");
		getContext().runOnGLThread(new Runnable() {
			 @Override
			 public void run() {
				// The script function called is SDKAdCallback, not a name matching this method.
				org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.evalString(String.format("NativeUtil.SDKAdCallback(\"%s\")", format_param));
			 }			
		});		
	}

    public void SDKExitCallback(String callback_param){
        if(getContext()==null){
            return;
        }
        // Receives the JSON built by SDKExit and passes it to NativeUtil.SDKExitCallback.
        final String format_param = callback_param.replace("\\", "\\\\").replace("\"", "\\\"");
        getContext().runOnGLThread(new Runnable() {
             @Override
             public void run() {
                org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.evalString(String.format("NativeUtil.SDKExitCallback(\"%s\")", format_param));
             }
        });
	}
	
	public void loadSDKClass()
    {
		// Makes a new empty list each time, so each setGLSurfaceView call drops any SDKInterface
		// objects added to an earlier list.
		sdkClasses = new ArrayList<SDKInterface>();  	
    }
    
    /**
     * Set by setSaveToGalleryPath and read by doSaveImageToGallery, so the path must be set before
     * a save.
     */
    private String m_image_path = "";
    public void setSaveToGalleryPath( String pathname){
        m_image_path =  pathname;
    }
    
    public void doSaveImageToGallery(){
        // Reads the source image, writes it as a JPEG under a "QP" folder in the cache directory
        // chosen by getExStorage, registers it with MediaStore and then asks the media scanner to
        // index it.
        Bitmap bmp = BitmapFactory.decodeFile(m_image_path);
        
        String storePath = getExStorage();
        File appDir = new File(storePath, "QP");
        if (!appDir.exists()) {
            // mkdir creates only the last folder, so storePath itself must already exist.
            appDir.mkdir();
        }
        // The current time in milliseconds names the file, so saves in different milliseconds get
        // distinct names.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // Quality 100 is the highest JPEG quality.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 其次把文件插入到系统图库
        try {
            // insertImage copies the file into the system image store with fileName as title; the
            // cache copy stays in place.
            MediaStore.Images.Media.insertImage(getContext().getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 最后通知图库更新
        getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

    }
    
    public String getExStorage(){
        String state = Environment.getExternalStorageState();
        String path = "";
        // Uses the external cache when external storage is mounted or cannot be removed, and
        // otherwise the internal cache.
        if (Environment.MEDIA_MOUNTED.equals(state)|| !Environment.isExternalStorageRemovable()) {
            path = getContext().getExternalCacheDir().getPath();
        } else {
            path = getContext().getCacheDir().getPath();
        }
        return path;
    }
    
    public void doCamera( String orientation,  String cut){
        ImagePicker.getInstance().openCamera(orientation,cut);
    }
    
    public void doPhoto( String orientation,  String cut){
        ImagePicker.getInstance().openPhoto(orientation,cut);
    }
    
    public void doUpload( String url,  String filepath,  String field, String type, String callback){
        UploadUtil.getInstance().uploadFile(getContext(),url,filepath,field,type,callback);   
    }
     public String getSavePath() {
  		
         // From Android Q on, returns the app-specific external files directory; older versions
         // get the shared external storage root.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return mainActive.getExternalFilesDir(null).getAbsolutePath();
         } else {
                return  Environment.getExternalStorageDirectory().getPath();
            }
    }

    /**
     * Returns the asset's text trimmed, or "" if reading throws IOException.
     */
    private String getJson(Context context, String fileName) {
        StringBuilder sb = new StringBuilder();
        AssetManager am = context.getAssets();
        try {
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    am.open(fileName)));
            String line;
            while ((line = bf.readLine()) != null) {
                // readLine strips line endings, so lines are joined with no separator; "{", "  x",
                // "}" become "{  x}".
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            sb.delete(0,sb.length());
        }
        return sb.toString().trim();
    }
    
	/**
	 * Must run before init and every lifecycle forwarder, because it creates the sdkClasses list
	 * they loop over.
	 */
	public void setGLSurfaceView( GLSurfaceView m_gl,CrownActivity m_main) {
		mainActive = m_main;
		loadSDKClass();
		for(SDKInterface item:sdkClasses){
			item.setGLSurfaceView(m_gl);
		}
	}
	
	/**
	 * Each SDK resumes first, then Adjust.onResume; onPause keeps the same order.
	 */
	public void onResume() {
		Log.i(TAG, "===onResume===");
		for(SDKInterface item:sdkClasses){
			item.onResume();
		}
		Adjust.onResume();
		
	}
	
	public void onPause() {
		Log.i(TAG, "===onPause===");
		for(SDKInterface item:sdkClasses){
			item.onPause();
		}
		Adjust.onPause();
	}
	
	public void onDestroy() {
		Log.i(TAG, "===onDestroy===");
		for(SDKInterface item:sdkClasses){
			item.onDestroy();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
       Log.i(TAG, "onActivityResult requestCode is: " + requestCode);  
       Log.i(TAG, "onActivityResult resultCode is: " + resultCode);  
        
		// Each SDK sees the result first, then the Google login step, then ImagePicker.
		for(SDKInterface item:sdkClasses){
			item.onActivityResult(requestCode,resultCode,data);
		}
		doGoogleLoginResult(requestCode, data);
        ImagePicker.getInstance().onActivityResult(requestCode,resultCode,data);
	}
	
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // ImagePicker receives every permission result, whatever the request code.
        ImagePicker.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
        // request code used when asking for storage access to save an image
        if(requestCode==2001){
        	// The current grant state is checked instead of grantResults; the save runs only when
        	// write access is now held.
        	if (ContextCompat.checkSelfPermission(this.getContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
   				return;
            }
            doSaveImageToGallery();
        }
	}
	
	public void onNewIntent(Intent intent) {
		Log.i(TAG, "===onNewIntent===");
		for(SDKInterface item:sdkClasses){
			item.onNewIntent(intent);
		}
	}
	
	public void onRestart() {
		Log.i(TAG, "===onRestart===");
		
		for(SDKInterface item:sdkClasses){
			item.onRestart();
		}
	}
	
	public void onStop() {
		// Unlike the other forwarders, this one logs after the SDKs have been notified.
		for(SDKInterface item:sdkClasses){
			item.onStop();
		}
		Log.i(TAG, "===onStop===");
	}

	public void onBackPressed(){
		for(SDKInterface item:sdkClasses){
			item.onBackPressed();
		}
	}
	
	public void onConfigurationChanged(Configuration paramConfiguration) {
		for(SDKInterface item:sdkClasses){
			item.onConfigurationChanged(paramConfiguration);
		}
	}
	
	public void onRestoreInstanceState(Bundle bundle){
		for(SDKInterface item:sdkClasses){
			item.onRestoreInstanceState(bundle);
		}
	}
	
	public void onSaveInstanceState(Bundle outState){
		for(SDKInterface item:sdkClasses){
			item.onSaveInstanceState(outState);
		}
	}
	
	public void onStart() {
		Log.i(TAG, "===onStart===");
		for(SDKInterface item:sdkClasses){
			item.onStart();
		}
	}
	
	
}
