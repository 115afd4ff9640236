package com.rennevia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** Launches the app as Android does before each test: the Application, then CrownActivity resumed. */
@RunWith(RobolectricTestRunner.class)
public abstract class LaunchedActivityTest {

    ActivityController<CrownActivity> controller;
    CrownActivity activity;
    CrownSDKWrapper wrapper;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(CrownActivity.class).setup();
        activity = controller.get();
        wrapper = CrownSDKWrapper.getInstance();
    }

    static void idle() {
        // Posted tasks, including those posted from other threads, run only when this is called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the app has handed to the script engine so far. */
    static List<String> scripts() {
        // Idle first, so evalString calls posted through runOnGLThread reach the log before it is
        // read.
        idle();
        return ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG).stream()
                .map(log -> log.msg).collect(Collectors.toList());
    }

    /** The first script call that contains text, waiting for it for at most ten seconds. */
    static String awaitScript(String text) throws InterruptedException {
        // 200 rounds of 50 ms give the ten seconds. Each round idles the main looper through
        // scripts(), so posted calls keep running while waiting.
        for (int i = 0; i < 200; i++) {
            for (String script : scripts()) {
                if (script.contains(text)) {
                    return script;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no script call with " + text + " in " + scripts());
    }

    /**
     * The first thing Adjust has said, from its message number from on, that contains text,
     * waiting for it for at most ten seconds.
     */
    static String awaitAdjust(int from, String text) throws InterruptedException {
        // Nothing here clears this list, so from lets a caller skip lines from earlier steps. It
        // must not exceed the list's current size, or subList throws.
        List<String> log = TestCrownApplication.ADJUST_LOG;
        for (int i = 0; i < 200; i++) {
            for (String line : log.subList(from, log.size())) {
                if (line.contains(text)) {
                    return line;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("Adjust did not say " + text + ": " + TestCrownApplication.ADJUST_LOG);
    }

    static void command(String name, String param) {
        // Idle afterwards, so whatever the command posts to the main looper has run before the
        // test checks.
        CrownSDKWrapper.InvokeSDKMethod(name, param);
        idle();
    }
}
