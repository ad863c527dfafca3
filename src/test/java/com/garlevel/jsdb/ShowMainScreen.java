/*
 * Walks the launcher's intent into MainFragment and waits until its list has more than three row
 * views laid out. It then prints the pager's tab titles and, per row, the visible text that texts
 * collects depth-first. The window's decor view is drawn into an ARGB bitmap and saved as PNG; the
 * closing assertion repeats the condition waitFor already met.
 */
package com.garlevel.jsdb;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app: the backend stand-in, then the launcher under Robolectric (the app's host here), waits for the
 * main screen's first news page, prints what it shows and writes target/main-screen.png.
 * Run: mvn -B -q test -Dtest=ShowMainScreen
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShowMainScreen extends AppTestBase {

	@Test
	public void show() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		MainFragment main = open(MainFragment.class, nextStarted(welcome));
		final ListView[] list = new ListView[1];
		// getChildCount counts laid-out row views, so this waits for rows to be drawn, not only
		// for data to arrive.
		waitFor(() -> (list[0] = (ListView) main.findViewById(R.id.listview)) != null && list[0].getChildCount() > 3);
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		StringBuilder tabs = new StringBuilder();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			// The separator goes only between titles, giving e.g. "A | B | C".
			tabs.append(i == 0 ? "" : " | ").append(pager.getAdapter().getPageTitle(i));
		}
		System.out.println("Tabs: " + tabs);
		for (int i = 0; i < list[0].getChildCount(); i++) {
			StringBuilder row = new StringBuilder();
			texts(list[0].getChildAt(i), row);
			// Rows of height 0 are left out even when they hold text.
			if (row.length() > 0 && list[0].getChildAt(i).getHeight() > 0) {
				System.out.println("Row " + i + ":" + row);
			}
		}
		View root = main.getWindow().getDecorView().getRootView();
		// Sized from the laid-out decor view under the configured screen qualifiers.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must already exist, as it does under a Maven build.
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: target/main-screen.png");
		assertTrue(list[0].getChildCount() > 3);
	}

	/**
	 * A TextView, Buttons and EditTexts included, is printed only when shown and non-empty and is
	 * never searched further; other groups are searched child by child.
	 */
	private static void texts(View view, StringBuilder out) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			out.append(" [").append(((TextView) view).getText()).append(']');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
