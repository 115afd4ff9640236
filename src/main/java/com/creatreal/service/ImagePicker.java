package com.creatreal.service;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;

import com.rennevia.CrownActivity;
import com.rennevia.CrownSDKWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picks an image from the gallery or the camera, turns and crops it as the script asks, saves it
 * as a JPEG and hands the path to CrownActivity.onImageSaved.
 */
public class ImagePicker {

	// Own request codes, apart from the wrapper's 201 (location) and 2001 (storage).
	private static final int REQUEST_PHOTO = 3001;
	private static final int REQUEST_CAMERA = 3002;
	private static final int REQUEST_CAMERA_PERMISSION = 3003;

	/**
	 * Made lazily on first use. init must run before openPhoto or openCamera, which use mActivity
	 * without a null check.
	 */
	private static ImagePicker mInstance;
	private CrownActivity mActivity;
	private String mOrientation;
	private String mCut;

	public static ImagePicker getInstance() {
		if (mInstance == null) {
			mInstance = new ImagePicker();
		}
		return mInstance;
	}

	public void init(CrownActivity activity) {
		mActivity = activity;
	}

	public void openPhoto(String orientation, String cut) {
		// Kept for onActivityResult, which comes later. A second open before the first answers
		// overwrites both values.
		mOrientation = orientation;
		mCut = cut;
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		mActivity.startActivityForResult(intent, REQUEST_PHOTO);
	}

	/**
	 * Without the CAMERA permission it is asked for first, and the camera opens once it is granted.
	 */
	public void openCamera(String orientation, String cut) {
		mOrientation = orientation;
		mCut = cut;
		if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED) {
			mActivity.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
			return;
		}
		startCamera();
	}

	private void startCamera() {
		mActivity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the camera request is handled here. A denial or an empty result leaves the camera
		// closed, and the script gets no callback.
		if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			startCamera();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or empty results end here, and nothing is sent to the script.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		try {
			Bitmap bitmap;
			if (requestCode == REQUEST_PHOTO) {
				InputStream in = mActivity.getContentResolver().openInputStream(data.getData());
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} else if (requestCode == REQUEST_CAMERA) {
				// This intent has no output uri, so the picture arrives only as the bitmap in the
				// "data" extra.
				bitmap = (Bitmap) data.getExtras().get("data");
			} else {
				return;
			}
			mActivity.onImageSaved(save(transform(bitmap)));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns the bitmap by mOrientation degrees where that is a number, and crops it to a centred
	 * square where mCut is "1".
	 */
	private Bitmap transform(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		if (mOrientation != null && mOrientation.matches("-?\\d+")) {
			// Any whole number of degrees is taken. createBitmap places the turned result at the
			// origin, so a 6x4 image with "90" comes out 4x6.
			matrix.postRotate(Integer.parseInt(mOrientation));
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if ("1".equals(mCut)) {
			// The crop is measured on the unturned sides. A 6x4 image with cut "1" gives the 4x4
			// square from x 1, y 0.
			width = height = Math.min(width, height);
		}
		return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2,
				width, height, matrix, true);
	}

	private String save(Bitmap bitmap) throws IOException {
		// The file is named by the current millisecond, so two saves in the same millisecond write
		// one file.
		File file = new File(CrownSDKWrapper.getInstance().getExStorage(), System.currentTimeMillis() + ".jpg");
		try (FileOutputStream fos = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		}
		return file.getAbsolutePath();
	}
}
