/*
 * Checks the launched game activity: application start-up, the first screen, the splash and chat
 * views, orientation modes and lifecycle forwarding to Adjust. Tests act on the activity, wrapper
 * and controller of the shared base class. They send script commands through command, then wait
 * for text to reach the script engine or the Adjust log with awaitScript and awaitAdjust.
 */
package com.rennevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.creatreal.service.ChatView;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.xutils.x;

public class CrownActivityTest extends LaunchedActivityTest {

    /**
     * Returns the first direct child of the content frame that has the given type, or null. The
     * splash, the GL view and the chat button are all found this way, so only the first ImageView
     * child counts as the splash.
     */
    private View contentChild(Class<?> type) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (type.isInstance(content.getChildAt(i))) {
                return content.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void appStartReadiesXUtilsAndStartsAdjustWithTheManifestToken() throws InterruptedException {
        assertTrue(x.app() instanceof CrownApplication);
        // Starting at index 0 also searches entries written before the test body ran, such as the
        // session sent during launch.
        String session = awaitAdjust(0, "Path:      /session");
        assertTrue(session, session.contains("app_token        placeholder0"));
    }

    @Test
    public void gameScreenStartsInLandscapeWithSplashAndHiddenChatAndAsksForTheDeviceId()
            throws InterruptedException {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // The flags are masked because the window carries other flags besides keep-screen-on.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertSame(activity, wrapper.getContext());
        assertNotNull(contentChild(Cocos2dxGLSurfaceView.class));
        ImageView splash = (ImageView) contentChild(ImageView.class);
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertNotNull(splash.getDrawable());
        assertEquals(View.GONE, contentChild(ChatView.class).getVisibility());
        // This is the script line that LuajInterFace.CrownregetDeviceId builds for flag 1.
        awaitScript("NativeUtil.regetDeviceId(1)");
    }

    @Test
    public void splashHidesOnCommonHandleTypeZero() {
        // Type 0 hides the splash. The check comes after idle, so the hide may run as posted work
        // rather than inside command.
        command("SDKCommonHandle", "{\"com_type\":\"0\",\"com_extra\":\"\",\"com_param\":\"\"}");
        idle();
        assertEquals(View.GONE, contentChild(ImageView.class).getVisibility());
    }

    @Test
    public void chatButtonShowsOverTheGameAndHidesAgain() {
        View chat = contentChild(ChatView.class);
        activity.doShowFloatButton("k");
        assertEquals(View.VISIBLE, chat.getVisibility());
        assertEquals("Chat", ((ChatView) chat).getText().toString());
        activity.doHideFloatButton();
        assertEquals(View.GONE, chat.getVisibility());
    }

    @Test
    public void orientationModesSwitchOnlyFromTheirOwnStartingOrientation() {
        int landscape = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        int portrait = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        int sensorLandscape = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        int sensorPortrait = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        // mode, starting orientation, orientation after
        int[][] cases = {
            {1, sensorLandscape, sensorPortrait}, {2, sensorPortrait, sensorLandscape},
            {3, sensorLandscape, landscape}, {4, sensorPortrait, portrait},
            {5, landscape, sensorLandscape}, {6, portrait, sensorPortrait},
            {7, landscape, portrait}, {8, portrait, landscape},
            {1, landscape, landscape}, {8, landscape, landscape}, {9, landscape, landscape},
        };
        // The start orientation is set before each mode because the outcome depends on it. The
        // last three rows, a mode from the wrong start and the unknown mode 9, must leave
        // landscape unchanged.
        for (int[] c : cases) {
            activity.setRequestedOrientation(c[1]);
            activity.setLandscape(c[0]);
            assertEquals("mode " + c[0] + " from " + c[1], c[2], activity.getRequestedOrientation());
        }
    }

    @Test
    public void pauseAndResumeReachAdjustAndBackDoesNotFinish() throws InterruptedException {
        // The log size is taken before each step, so awaitAdjust only looks at entries written
        // after it.
        int from = TestCrownApplication.ADJUST_LOG.size();
        controller.pause();
        awaitAdjust(from, "Subsession end");
        from = TestCrownApplication.ADJUST_LOG.size();
        controller.resume();
        awaitAdjust(from, "Subsession start");
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }
}
