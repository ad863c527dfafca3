/*
 * Builds a bottom-anchored sheet in code. builder() creates a padded vertical root holding a
 * rounded white panel for the items and a separate rounded 取消 row, then places it in a title-less
 * Dialog with a transparent, full-width window. builder() has to run before setCancelable,
 * setCanceledOnTouchOutside, addSheetItem or show, because those use the dialog and items fields
 * it creates. Sizes are dp values multiplied by the density read in the constructor.
 */
package com.garlevel.jsdb.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list of choices at the bottom of the screen with a 取消 button under it. Call builder()
 * first, then add the items and show(). An item's listener gets its 1-based place in the order
 * the items were added; choosing an item or 取消 closes the sheet.
 */
public class ActionSheetDialog {

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	public enum SheetItemColor {
		Blue(Color.rgb(0x03, 0x7b, 0xff));

		private final int color;

		SheetItemColor(int color) {
			this.color = color;
		}
	}

	private Context context;
	private Dialog dialog;
	private LinearLayout items;
	/**
	 * Numbers the items in the order they are added. It starts at 0 and is increased before use,
	 * so the first item gets 1.
	 */
	private int count = 0;
	/**
	 * Display density, used to turn dp sizes such as the 8 dp gap, 48 dp row height and 8 dp
	 * corner radius into pixels.
	 */
	private float density;

	public ActionSheetDialog(Context context) {
		this.context = context;
		density = context.getResources().getDisplayMetrics().density;
	}

	public ActionSheetDialog builder() {
		// At density 2 this gap is 16 px, used as padding around the sheet and as the space above
		// 取消.
		int gap = (int) (8 * density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(gap, gap, gap, gap);
		items = new LinearLayout(context);
		items.setOrientation(LinearLayout.VERTICAL);
		items.setBackgroundDrawable(whiteRound());
		root.addView(items);
		TextView cancel = newRow("取消", Color.rgb(0x33, 0x33, 0x33));
		cancel.setBackgroundDrawable(whiteRound());
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dialog is read when the click happens, after builder() has assigned it.
				dialog.dismiss();
			}
		});
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.topMargin = gap;
		root.addView(cancel, params);

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		// The transparent window background lets only the rounded panels show. setLayout with
		// MATCH_PARENT and bottom gravity stretch the sheet across the bottom of the screen.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String text, SheetItemColor color,
			final OnSheetItemClickListener listener) {
		// which is captured as a final copy, so each listener reports its own place and not the
		// count at click time.
		final int which = ++count;
		// A 1 px divider goes before every item except the first, so n items get n - 1 dividers.
		if (which > 1) {
			View line = new View(context);
			line.setBackgroundColor(Color.rgb(0xdd, 0xdd, 0xdd));
			items.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		TextView item = newRow(text, color.color);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sheet closes before the listener is called with the item's number.
				dialog.dismiss();
				listener.onClick(which);
			}
		});
		items.addView(item);
		return this;
	}

	public void show() {
		dialog.show();
	}

	private TextView newRow(String text, int color) {
		TextView row = new TextView(context);
		row.setText(text);
		row.setTextColor(color);
		row.setTextSize(18);
		row.setGravity(Gravity.CENTER);
		// The 48 dp minimum height gives every row, 取消 included, the same tap height however short
		// its text is.
		row.setMinHeight((int) (48 * density));
		return row;
	}

	private GradientDrawable whiteRound() {
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.WHITE);
		background.setCornerRadius(8 * density);
		return background;
	}
}
