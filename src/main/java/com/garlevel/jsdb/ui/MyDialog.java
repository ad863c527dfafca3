/*
 * Builds a loading dialog entirely in code. A centred vertical layout on a rounded, translucent
 * dark background holds a spinning ProgressBar with the white message under it. It sits in a
 * title-less Dialog whose window background is transparent, so only the rounded box shows. Sizes
 * are dp values multiplied by the display density.
 */
package com.garlevel.jsdb.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MyDialog {

	/**
	 * A small dialog with a spinning progress bar above msg, shown while a request runs. The
	 * caller shows and dismisses it.
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		float density = context.getResources().getDisplayMetrics().density;
		// 20 dp of padding: at density 3 it is 60 px around the box, and half of it, 30 px,
		// separates the text from the spinner.
		int padding = (int) (20 * density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.argb(0xcc, 0, 0, 0));
		background.setCornerRadius(8 * density);
		layout.setBackgroundDrawable(background);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(msg);
		text.setTextColor(Color.WHITE);
		text.setTextSize(15);
		text.setPadding(0, padding / 2, 0, 0);
		layout.addView(text);

		Dialog dialog = new Dialog(context);
		// requestWindowFeature must be called before setContentView, otherwise Dialog throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		// Without this the window's own background would show as a frame around the rounded box.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}
}
