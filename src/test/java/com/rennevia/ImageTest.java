/*
 * Drives the image flows through the wrapper: gallery pick, camera with its permission, multipart
 * upload and saving into the gallery. Inputs are blank bitmaps written to temp files. Each result
 * is checked where it lands: the path handed to ImagePickCallback, the body a loopback HTTP server
 * received, or the files under the QP folder.
 */
package com.rennevia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every test here uses ShadowGallery for MediaStore.Images.Media.
 */
@Config(shadows = ImageTest.ShadowGallery.class)
public class ImageTest extends LaunchedActivityTest {

    /**
     * Stands in for the device's gallery, which Robolectric lacks: MediaStore's insertImage from
     * a path decodes the file by its descriptor, which Robolectric's native graphics cannot do.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowGallery {
        /**
         * The list is static and never cleared, so paths collect over all tests in the run; checks
         * therefore use contains, not size.
         */
        static final List<String> INSERTED = new ArrayList<>();

        @Implementation
        protected static String insertImage(ContentResolver resolver, String imagePath, String name,
                String description) {
            INSERTED.add(imagePath);
            // No URL is returned; only the recorded path is checked.
            return null;
        }
    }

    /** A width x height image file in the given format. */
    private File image(int width, int height, Bitmap.CompressFormat format) throws IOException {
        // The suffix follows the format, and the bitmap is a blank ARGB image of the given size
        // written at quality 100.
        File file = File.createTempFile("image", format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(format, 100, out);
        }
        return file;
    }

    private static void assertJpeg(File file) throws IOException {
        // Every JPEG starts with the bytes FF D8.
        byte[] head = Arrays.copyOf(Files.readAllBytes(file.toPath()), 2);
        assertArrayEquals(new byte[] {(byte) 0xff, (byte) 0xd8}, head);
    }

    /** The image file that the script was told of, checked to be a JPEG of that size. */
    private static void assertPicked(int width, int height) throws Exception {
        String call = awaitScript("NativeUtil.ImagePickCallback(");
        // The path lies between the first and last double quote of the call. This holds as long as
        // the temp path has no quote or backslash that would be escaped.
        File file = new File(call.substring(call.indexOf('"') + 1, call.lastIndexOf('"')));
        assertJpeg(file);
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
        // Deleted so that picked images do not pile up.
        file.delete();
    }

    @Test
    public void photoPickedIsTurnedCroppedSavedAndHandedToTheScript() throws Exception {
        // A 6 by 4 PNG that the gallery pick will return.
        Uri picked = Uri.fromFile(image(6, 4, Bitmap.CompressFormat.PNG));
        // Turn by 90 degrees, no crop.
        wrapper.doPhoto("90", "0");
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // A cancelled result is dropped before any decoding, so the script hears nothing.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, new Intent().setData(picked));
        assertTrue(scripts().stream().noneMatch(s -> s.contains("ImagePickCallback")));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // 6 by 4 turned by 90 degrees is 4 wide and 6 high.
        assertPicked(4, 6);

        ShadowLog.clear();
        // No turn, crop on: the square side is min(6, 4) = 4, cut from x offset (6 - 4) / 2 = 1
        // and y offset 0, giving 4 by 4.
        wrapper.doPhoto("0", "1");
        pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertPicked(4, 4);
    }

    @Test
    public void cameraAsksForItsPermissionFirstAndOpensOnceGranted() throws Exception {
        // Without the permission, doCamera asks for it rather than opening the camera.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        wrapper.doCamera("0", "0");
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The camera request code must be neither the wrapper's storage code 2001 nor its location
        // code 201.
        assertFalse(requestCode == 2001 || requestCode == 201);
        String[] camera = {Manifest.permission.CAMERA};
        // A denied answer starts nothing.
        activity.onRequestPermissionsResult(requestCode, camera, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A granted answer for the same code opens the camera.
        activity.onRequestPermissionsResult(requestCode, camera, new int[] {PackageManager.PERMISSION_GRANTED});
        IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera hands back its picture as the Bitmap extra data; with no turn or crop, the 3
        // by 5 size is kept.
        Intent data = new Intent().putExtra("data", Bitmap.createBitmap(3, 5, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, data);
        assertPicked(3, 5);
    }

    @Test
    public void uploadPostsTheFileAsMultipartAndTellsTheScriptTheOutcome() throws Exception {
        File photo = image(2, 2, Bitmap.CompressFormat.JPEG);
        StringBuilder received = new StringBuilder();
        // Port 0 lets the system pick a free loopback port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/up", exchange -> {
            // ISO-8859-1 maps every byte to one char, so the binary JPEG part cannot break the
            // text searches below.
            received.append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            byte[] answer = "stored".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            // The arguments are url, file path, form field name, content type and callback tag.
            wrapper.doUpload("http://127.0.0.1:" + server.getAddress().getPort() + "/up", photo.getPath(),
                    "avatar", "image/jpeg", "cb1");
            String call = awaitScript("NativeUtil.ImageUploadCallback(");
            // Success is code 0, with the tag echoed and the server's answer as data.
            assertTrue(call, call.contains("\\\"code\\\":\\\"0\\\""));
            assertTrue(call, call.contains("\\\"callback\\\":\\\"cb1\\\""));
            assertTrue(call, call.contains("\\\"data\\\":\\\"stored\\\""));
            // The multipart body names the part avatar and carries the requested content type.
            assertTrue(received.toString(), received.toString().contains("name=\"avatar\""));
            assertTrue(received.toString(), received.toString().contains("Content-Type: image/jpeg"));
        } finally {
            server.stop(0);
        }

        int closedPort;
        // A port that was bound and then released has nothing listening, so this POST fails and
        // the outcome is code 1.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        ShadowLog.clear();
        wrapper.doUpload("http://127.0.0.1:" + closedPort + "/up", photo.getPath(), "avatar", "image/jpeg", "cb2");
        String call = awaitScript("NativeUtil.ImageUploadCallback(");
        assertTrue(call, call.contains("\\\"code\\\":\\\"1\\\""));
        assertTrue(call, call.contains("\\\"callback\\\":\\\"cb2\\\""));
    }

    private File[] galleryFiles() {
        // Gallery saves land in QP under the external cache storage, and listFiles gives null
        // while that folder is missing.
        File[] files = new File(wrapper.getExStorage(), "QP").listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void saveToGalleryWritesAJpegUnderQpAndWaitsForTheStoragePermission() throws Exception {
        wrapper.setSaveToGalleryPath(image(3, 3, Bitmap.CompressFormat.JPEG).getPath());
        // One save writes one JPEG under QP, passes its path to insertImage and broadcasts a media
        // scan for it.
        wrapper.doSaveImageToGallery();
        assertEquals(1, galleryFiles().length);
        File saved = galleryFiles()[0];
        assertJpeg(saved);
        assertTrue(ShadowGallery.INSERTED.contains(saved.getAbsolutePath()));
        Intent scan = shadowOf(activity).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());

        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(activity.getApplication()).denyPermissions(storage);
        // 2001 is the storage request code; a denied answer writes nothing more.
        activity.onRequestPermissionsResult(2001, storage, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(1, galleryFiles().length);
        shadowOf(activity.getApplication()).grantPermissions(storage);
        // A short pause before the second save, which must add a second file rather than replace
        // the first.
        Thread.sleep(2);
        // A granted answer makes the save happen again, adding a second file.
        activity.onRequestPermissionsResult(2001, storage, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(2, galleryFiles().length);
    }
}
