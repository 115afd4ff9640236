/*
 * Checks CrownSDKWrapper on a launched activity: command dispatch, shares and login toasts, Adjust
 * and logged tracking, script callbacks and their escaping, device and config queries, and channel
 * info read from an APK signing block. Installed apps are faked in the shadow package manager.
 * Started activities, toasts and logs are read back through Robolectric shadows.
 */
package com.rennevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CrownSDKWrapperTest extends LaunchedActivityTest {

    /**
     * Registers a bare package so that getPackageInfo finds it, which is what
     * SysTools.isAppInstall checks.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /**
     * Takes the next recorded activity start off the shadow's queue, or null. Each call consumes
     * one, so null means the last command started nothing.
     */
    private Intent nextShare() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * A text share is an ACTION_SEND of text/plain aimed at packageName, with the text in
     * EXTRA_TEXT.
     */
    private static void assertTextShare(Intent intent, String packageName, String text) {
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        assertEquals(packageName, intent.getPackage());
        assertEquals(text, intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void unknownCommandDoesNothingAndExitAnswersAtOnce() throws InterruptedException {
        command("NoSuchMethod", "x");
        assertNull(nextShare());
        assertNull(ShadowToast.getLatestToast());
        // Only the launch's regetDeviceId lines may be in the script log, so the unknown name
        // never reached it.
        assertTrue(scripts().stream().allMatch(s -> s.contains("regetDeviceId")));

        command("SDKExit", "");
        // Exit answers at once. Its JSON sits inside a quoted script argument, so its quotes show
        // as backslash-quote.
        String exit = awaitScript("NativeUtil.SDKExitCallback(");
        assertTrue(exit, exit.contains("\\\"code\\\":\\\"0\\\""));
        assertTrue(exit, exit.contains("\\\"plat\\\":\\\"sdk\\\""));
        assertTrue(exit, exit.contains("\\\"support\\\":\\\"false\\\""));
    }

    @Test
    public void sharingStartsTheTargetAppOrToastsWhenItIsMissing() {
        String common = "{\"com_type\":\"1\",\"com_extra\":\"com.example.chat\",\"com_param\":\"hi\"}";
        // Type 1 shares com_param to the package named in com_extra once that package is
        // installed; before that, a toast is shown instead.
        command("SDKCommonHandle", common);
        assertNull(nextShare());
        assertEquals("Please Install Share App First.", ShadowToast.getTextOfLatestToast());
        install("com.example.chat");
        command("SDKCommonHandle", common);
        assertTextShare(nextShare(), "com.example.chat", "hi");
        command("SDKCommonHandle", "{\"com_type\":\"1\"}");
        assertNull(nextShare());

        // Facebook shares go to com.facebook.katana even though it is not installed here, and the
        // image command also sends plain text.
        command("FBShare", "fb text");
        assertTextShare(nextShare(), "com.facebook.katana", "fb text");
        command("FBImgShare", "fb image");
        assertTextShare(nextShare(), "com.facebook.katana", "fb image");

        // The system share has no target package and is wrapped in a chooser, whose EXTRA_INTENT
        // holds the text share.
        command("SysShare", "any app");
        Intent chooser = nextShare();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTextShare(chooser.getParcelableExtra(Intent.EXTRA_INTENT), null, "any app");

        command("WhatsShare", "wa");
        assertNull(nextShare());
        assertEquals("Please Install Whatsapp First.", ShadowToast.getTextOfLatestToast());
        install("com.whatsapp");
        command("WhatsShare", "wa");
        assertTextShare(nextShare(), "com.whatsapp", "wa");
    }

    @Test
    public void loginAndLogoutCommandsToast() {
        command("FBLogin", "");
        assertEquals("Connect Facebook Account...", ShadowToast.getTextOfLatestToast());
        command("GoogleLogin", "");
        assertEquals("Connect Google Account...", ShadowToast.getTextOfLatestToast());
        command("FBLogout", "");
        assertEquals("FaceBook Logout Successful.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trackingSendsAdjustEventsAndLogsTheOthers() throws InterruptedException {
        int from = TestCrownApplication.ADJUST_LOG.size();
        // tarckAdjustEvent sends the token as an Adjust event, with uid and flag as callback
        // parameters.
        wrapper.tarckAdjustEvent("evtrack", "u1", "f1");
        String track = awaitAdjust(from, "event_token      evtrack");
        assertTrue(track, track.contains("callback_params  {\"uid\":\"u1\",\"flag\":\"f1\"}"));
        // The purchase reports 250 as revenue 250.0 in INR, with the same callback parameters.
        wrapper.purchaseAdjustEvent(1, 250, "evbuy", "u2", "f2");
        String purchase = awaitAdjust(from, "event_token      evbuy");
        assertTrue(purchase, purchase.contains("callback_params  {\"uid\":\"u2\",\"flag\":\"f2\"}"));
        assertTrue(purchase, purchase.contains("revenue          250.0"));
        assertTrue(purchase, purchase.contains("currency         INR"));

        // tarckEvent only logs its three arguments under the tag SDK firebase.
        wrapper.tarckEvent("m", "t", "v");
        assertEquals("tarckFireBaseEvent mode = m, type = t, flag = v",
                ShadowLog.getLogsForTag("SDK firebase").get(0).msg);
    }

    @Test
    public void callbacksReachTheirScriptFunctionWithQuotesAndBackslashesEscaped() throws InterruptedException {
        String raw = "a\"b\\c";
        // Each argument is quoted and wrapped in parentheses, with every quote and backslash
        // escaped: a"b\c becomes ("a\"b\\c").
        String escaped = "(\"a\\\"b\\\\c\")";
        wrapper.SDKInitCallback(raw);
        wrapper.SDKLoginCallback(raw);
        wrapper.SDKPayCallback(raw);
        wrapper.SDKLogoutCallback(raw);
        wrapper.SDKCommonHandleCallback(raw);
        // A null payload must produce no script call; the count below checks this.
        wrapper.SDKCommonHandleCallback(null);
        // adModCallBack reaches the script as SDKAdCallback.
        wrapper.adModCallBack(raw);
        wrapper.SDKExitCallback(raw);
        wrapper.ImagePickCallback(raw);
        wrapper.ImageUploadCallback(raw);
        for (String name : new String[] {"SDKInitCallback", "SDKLoginCallback", "SDKPayCallback",
                "SDKLogoutCallback", "SDKCommonHandleCallback", "SDKAdCallback", "SDKExitCallback",
                "ImagePickCallback", "ImageUploadCallback"}) {
            assertEquals("NativeUtil." + name + escaped, awaitScript("NativeUtil." + name + "("));
        }
        assertEquals(9, scripts().stream().filter(s -> s.startsWith("NativeUtil.S") || s.startsWith("NativeUtil.I")).count());
    }

    @Test
    public void deviceAndConfigInfo() {
        assertEquals("DID42", wrapper.getDidCfgKey("42"));
        assertEquals("app", wrapper.getAppCfgName());
        String ip = wrapper.getLocalIpAddress();
        // The address must not be null. It is either empty where no usable address exists, or a
        // dotted IPv4 address outside 127.
        assertTrue(ip, ip.isEmpty() || ip.matches("\\d+\\.\\d+\\.\\d+\\.\\d+") && !ip.startsWith("127."));
        assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), wrapper.getSavePath());
        assertEquals(activity.getExternalCacheDir().getPath(), wrapper.getExStorage());

        wrapper.checkPermissions();
        assertEquals(201, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // A fixed three-byte signature makes the logged key hash fixed; the expected text keeps
        // the trailing newline that is logged.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
        wrapper.invokeFaceBookHash();
        assertEquals("cDeAcZjCKn0rCAc3HXY3eahP388=\n", ShadowLog.getLogsForTag("KeyHash:").get(0).msg);
    }

    /** A small zip; with json, a Walle pair (after another pair) in an APK Signing Block before its central directory. */
    private static byte[] apk(String json) throws IOException {
        // A one-entry zip is the base. With null json it comes back unchanged, as an APK with no
        // signing block.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write(1);
        }
        byte[] plain = zip.toByteArray();
        if (json == null) {
            return plain;
        }
        // The end-of-central-directory record is the last 22 bytes because the zip has no comment,
        // and its field at offset 16 gives where the central directory starts.
        int centralDirectory = ByteBuffer.wrap(plain).order(ByteOrder.LITTLE_ENDIAN).getInt(plain.length - 22 + 16);
        byte[] value = json.getBytes(StandardCharsets.UTF_8);
        // The parts are: size field 8, first pair 16 (length 8, id 4, int value 4), the second
        // pair's length and id 12, the json, then size 8 and magic 16. With the 32-byte json used
        // below, that is 92 bytes.
        ByteBuffer block = ByteBuffer.allocate(8 + 16 + 12 + value.length + 24).order(ByteOrder.LITTLE_ENDIAN);
        // Both size fields give the block length without the leading field, 84 in that example.
        // The second pair's length counts its id: 4 + 32 = 36.
        block.putLong(block.capacity() - 8).putLong(8).putInt(0x7109871a).putInt(7)
                .putLong(4 + value.length).putInt(0x71777777).put(value)
                .putLong(block.capacity() - 8).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        ByteBuffer apk = ByteBuffer.allocate(plain.length + block.capacity()).order(ByteOrder.LITTLE_ENDIAN);
        // The block goes between the entries and the central directory, which moves down by the
        // block's length.
        apk.put(plain, 0, centralDirectory).put(block.array()).put(plain, centralDirectory, plain.length - centralDirectory);
        // The record's offset is raised by the same length, so the block sits just before where
        // the record says the central directory starts.
        apk.putInt(apk.capacity() - 22 + 16, centralDirectory + block.capacity());
        return apk.array();
    }

    @Test
    public void channelInfoComesFromTheWalleBlockOfTheInstalledApk() throws IOException {
        File file = new File(activity.getCacheDir(), "base.apk");
        // Pointing sourceDir at the written file makes it the installed APK that the static
        // getters read.
        activity.getApplicationInfo().sourceDir = file.getPath();
        Files.write(file.toPath(), apk("{\"channel\":\"google\",\"extra\":\"x\"}"));
        assertEquals("google", CrownSDKWrapper.getWalletChannel());
        assertEquals("x", CrownSDKWrapper.getWalletExtraInfo());

        Files.write(file.toPath(), apk("{\"channel\":\"google\"}"));
        assertEquals("", CrownSDKWrapper.getWalletExtraInfo());
        // With no signing block, both getters give empty strings, as a missing extra key does.
        Files.write(file.toPath(), apk(null));
        assertEquals("", CrownSDKWrapper.getWalletChannel());
        assertEquals("", CrownSDKWrapper.getWalletExtraInfo());
    }
}
