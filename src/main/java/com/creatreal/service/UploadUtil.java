package com.creatreal.service;

import android.content.Context;
import android.os.Message;

import com.rennevia.CrownSDKWrapper;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads an image file as multipart form data through xUtils; the outcome goes to the script as
 * message IMG_UPLOAD_FINISH.
 */
public class UploadUtil {

	private static UploadUtil mInstance;

	/**
	 * Made lazily on first use. It has no fields, so one instance serves every upload.
	 */
	public static UploadUtil getInstance() {
		if (mInstance == null) {
			mInstance = new UploadUtil();
		}
		return mInstance;
	}

	/**
	 * Posts the file in the part named field, with content type type; code "0" and the server's
	 * answer on success, code "1" and the error's message on error, each with callback as given.
	 */
	public void uploadFile(Context context, String url, String filepath, String field, String type,
			final String callback) {
		RequestParams params = new RequestParams(url);
		params.setMultipart(true);
		params.addBodyParameter(field, new File(filepath), type);
		// The outcome goes to the wrapper's handler rather than straight to the script.
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				sendResult("0", callback, result);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// getMessage may be null. The "data" field then holds null.
				sendResult("1", callback, ex.getMessage());
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	private void sendResult(String code, String callback, String data) {
		Map<String, String> res = new HashMap<String, String>();
		res.put("code", code);
		res.put("callback", callback);
		res.put("data", data);
		// Message.obtain takes a message from the platform pool. The handler receives the JSON
		// text as obj.
		Message msg = Message.obtain();
		msg.what = CrownSDKWrapper.IMG_UPLOAD_FINISH;
		msg.obj = CommonUtil.packJson(res);
		CrownSDKWrapper.getHandler().sendMessage(msg);
	}
}
