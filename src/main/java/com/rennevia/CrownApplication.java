/*
 * Sets up process-wide libraries when the application starts: xUtils is initialised with its debug
 * output off, then Adjust attribution tracking is configured and started. The Adjust app token is
 * read from the manifest meta-data entry AF_APP_KEY through CommonUtil. Every Adjust listener
 * registered here only writes its result to the log under TAG, and the activity lifecycle
 * callbacks registered last likewise only log each event's name. All listeners are attached to the
 * config before Adjust.onCreate receives it.
 */
package com.rennevia;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.creatreal.service.CommonUtil;

import org.xutils.x;

public class CrownApplication extends Application {
    
	/**
	 * Log tag shared by the Adjust listeners and the lifecycle callback class.
	 */
	public static final String TAG = "Application";

	@Override
	public void onCreate() {
        super.onCreate();
        
        // Runs before any activity starts, so every screen can use xUtils; debug output is
        // switched off on the next line.
        x.Ext.init(this);
        x.Ext.setDebug(false);

        // The value goes straight into AdjustConfig as the app token, with no check here.
        String appKey = CommonUtil.GetMetaData(getApplicationContext(), "AF_APP_KEY");

        // Always reports to the production environment, while verbose logging is still set below.
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(this, appKey, environment);

        // Verbose level makes the Adjust SDK write its own detailed log output alongside the
        // listener logs below.
        config.setLogLevel(LogLevel.VERBOSE);

        // Logs the attribution each time Adjust reports a change to it.
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                Log.i(TAG, "Attribution callback called!");
                Log.i(TAG, "Attribution: " + attribution.toString());
            }
        });

        config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
                Log.i(TAG, "Event success callback called!");
                Log.i(TAG, "Event success data: " + eventSuccessResponseData.toString());
            }
        });

        // The event success and failure listeners only log the response data's toString; nothing
        // else reacts to a failed event.
        config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
                Log.i(TAG, "Event failure callback called!");
                Log.i(TAG, "Event failure data: " + eventFailureResponseData.toString());
            }
        });

        config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
            @Override
            public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData) {
                Log.i(TAG, "Session success callback called!");
                Log.i(TAG, "Session success data: " + sessionSuccessResponseData.toString());
            }
        });

        // Session listeners follow the same pattern, logging success or failure data only.
        config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
            @Override
            public void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailureResponseData) {
                Log.i(TAG, "Session failure callback called!");
                Log.i(TAG, "Session failure data: " + sessionFailureResponseData.toString());
            }
        });

        config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
            @Override
            public boolean launchReceivedDeeplink(Uri deeplink) {
                Log.i(TAG, "Deferred deep link callback called!");
                Log.i(TAG, "Deep link URL: " + deeplink);
                // Returning true lets Adjust open the deferred deep link itself; false would leave
                // it unopened.
                return true;
            }
        });

        // Starts Adjust with the finished config, once every listener is set.
        Adjust.onCreate(config);

        // Registered once for the whole process, so it logs the events of every activity,
        // CrownActivity included.
        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    /**
     * Each callback only logs the event name under TAG; none of them calls into Adjust or reads
     * the activity or bundle it receives.
     */
    private static final class AdjustLifecycleCallbacks implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Log.i(TAG, "===onActivityCreated===");
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Log.i(TAG, "===onActivityStarted===");
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Log.i(TAG, "===onActivityResumed===");
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Log.i(TAG, "===onActivityPaused===");
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Log.i(TAG, "===onActivityStopped===");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Log.i(TAG, "===onActivitySaveInstanceState===");
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.i(TAG, "===onActivityDestroyed===");
        }
    }
}
