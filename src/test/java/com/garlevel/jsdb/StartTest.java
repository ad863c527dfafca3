/*
 * Checks the launcher flow against BackendStub: WelcomeActivity must start MainFragment and finish
 * itself, and MainFragment's pager must have one page per entry of PublicValue.CATEGORYS, the
 * first titled with its getCname. The category list is read only after the launch, so the test
 * relies on the launcher having filled it.
 */
package com.garlevel.jsdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.garlevel.jsdb.tools.PublicValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

	@Test
	public void launcherStoresCategoriesAndOpensMainScreenWithATabEach() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent next = nextStarted(welcome);
		assertEquals(MainFragment.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		MainFragment main = open(MainFragment.class, next);
		// The pager may only appear after background work, so its presence is awaited.
		waitFor(() -> main.findViewById(R.id.pager) != null);
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		int categories = PublicValue.CATEGORYS.size();
		// More than one category, so the page count comparison is not met by chance.
		assertTrue(categories > 1);
		assertEquals(categories, pager.getAdapter().getCount());
		assertEquals(PublicValue.CATEGORYS.get(0).getCname(), pager.getAdapter().getPageTitle(0).toString());
	}
}
