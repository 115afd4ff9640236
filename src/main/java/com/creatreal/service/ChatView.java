/*
 * Makes a white-on-blue text button reading Chat and adds it to the activity's content, on top of
 * what is already there; show and hide only switch its visibility, and hide also frees its layout
 * space.
 */
package com.creatreal.service;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The floating chat button, laid over the game at its top right corner.
 */
public class ChatView extends TextView {

	public ChatView(Activity activity) {
		super(activity);
		setText("Chat");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(0x15, 0x65, 0xc0));
		setPadding(24, 12, 24, 12);
		activity.addContentView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
	}

	public void show(String appkey) {
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}
}
