/*
 * Finds the app's single launcher activity through the package manager and builds it. It checks
 * the title, the ad banner and the six menu rows, then taps each row and builds the activity that
 * row starts.
 */
package com.bradalix.schedulesms.mejenta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Starts the app as the launcher would: the manifest's MAIN/LAUNCHER activity is resolved, created
 * and its menu printed; each row's action must resolve to an activity that opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensHomeMenuAndEachRowOpensItsScreen() throws Exception {
		// setPackage limits the query to this app, so exactly one match must be found.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0);
		assertEquals(1, found.size());
		Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name)
				.asSubclass(Activity.class);
		Activity home = Robolectric.buildActivity(launcher, launch).setup().get();

		System.out.println(home.getTitle());
		assertEquals("Menu: Scheduling Text Messages", home.getTitle().toString());
		ViewGroup ad = home.findViewById(R.id.AD_LAYOUT);
		// The first child of AD_LAYOUT must be the ad view.
		assertTrue(ad.getChildAt(0) instanceof AdView);

		ListView menu = home.findViewById(R.id.schedule_list_view);
		String[] rows = { "Compose Message", "Inbox", "Drafts", "Outbox", "SentItems",
				"Scheduled Messages" };
		assertEquals(rows.length, menu.getAdapter().getCount());
		// Laid out on screen, the banner leaves the menu room for all its rows.
		shadowOf(Looper.getMainLooper()).idle();
		// getChildCount counts only rows laid out on screen, unlike the adapter count above, so
		// this fails if the banner pushes rows off.
		assertEquals(rows.length, menu.getChildCount());
		for (int i = 0; i < rows.length; i++) {
			ViewGroup row = (ViewGroup) menu.getAdapter().getView(i, null, menu);
			String text = ((TextView) row.findViewById(R.id.list_text)).getText().toString();
			System.out.println("  " + text);
			assertEquals(rows[i], text);
			assertNotNull(((ImageView) row.findViewById(R.id.list_image)).getDrawable());

			// Tapping row i must start an intent whose action resolves in the manifest. The
			// assertion message is that action.
			shadowOf(menu).performItemClick(i);
			Intent started = shadowOf(home).getNextStartedActivity();
			ResolveInfo target = home.getPackageManager().resolveActivity(started, 0);
			assertNotNull(started.getAction(), target);
			// setup runs each target screen through resume, so a crash while opening fails the
			// test.
			Robolectric.buildActivity(Class.forName(target.activityInfo.name)
					.asSubclass(Activity.class), started).setup();
		}
	}
}
