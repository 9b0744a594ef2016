/*
 * Shows a modal spinner. onCreate adds a centered image and loads a repeating rotation with linear
 * timing, and show() starts that rotation each time the dialog appears. show() first asks
 * SdkUi.prepareToShow and does nothing if that returns false; otherwise it shows the dialog and
 * registers it with SdkUi.trackDialog.
 */
package com.zensatra.sdk.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zensatra.sdk.core.SdkUi;

public class JZDialogLoading extends Dialog {

	Animation anim;
	ImageView vLoading;
	Context context;

	public JZDialogLoading(Context context) {
		// The dialog is built on the UI context from SdkUi and on the JZDialogLoading style looked
		// up by name; the field keeps that UI context, not the argument.
		super(SdkUi.createUiContext(context), Util.getResourceId("JZDialogLoading", "style"));
		this.context = getContext();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(-1);
		super.onCreate(savedInstanceState);

		anim = AnimationUtils.loadAnimation(getContext(), Util.getResourceId("jzyx_rotate_repeat","anim"));
		anim.setInterpolator(new LinearInterpolator());

		vLoading = new ImageView(context);
		vLoading.setImageResource(Util.getResourceId("jzyx_loading_img", "drawable"));

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;

		addContentView(vLoading, params);

		setCanceledOnTouchOutside(false);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back only hides the dialog, keeping it and its views for the next show; touches
			// outside do not cancel it.
			hide();
			return true;
		}
		return false;
	}

	@Override
	public void show() {
		if (!SdkUi.prepareToShow(this)) {
			return;
		}
		super.show();
		SdkUi.trackDialog(this);
		// Dialog runs onCreate during the first show, so anim and vLoading exist by the time this
		// runs.
		vLoading.startAnimation(anim);
	}
}
