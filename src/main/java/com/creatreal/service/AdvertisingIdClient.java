package com.creatreal.service;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.OnDeviceIdsRead;

import java.util.concurrent.CountDownLatch;

/**
 * Reads the Google advertising id through Adjust.
 */
public class AdvertisingIdClient {

	/**
	 * Blocks until Adjust has read the id, so it must not run on the main thread, where Adjust
	 * delivers it. Null where the device has no Google Play services.
	 */
	public static String getGoogleAdId(Context context) throws InterruptedException {
		// A one-element array, because the callback may only use effectively final locals. The
		// latch makes its write visible before the read below.
		final String[] id = new String[1];
		final CountDownLatch read = new CountDownLatch(1);
		Adjust.getGoogleAdId(context, new OnDeviceIdsRead() {
			@Override
			public void onGoogleAdIdRead(String googleAdId) {
				id[0] = googleAdId;
				read.countDown();
			}
		});
		// Waits with no timeout. If Adjust never answers, this thread stays blocked.
		read.await();
		return id[0];
	}
}
