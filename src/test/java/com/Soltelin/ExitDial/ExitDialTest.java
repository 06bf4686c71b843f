/*
 * Tests JiFenExit's offers dialog, the dialog's buttons and JiFenFunction's point calls, all
 * against the HTTP server that host starts before each test. The load helper runs addJFQ, waits
 * for the background thread that loads the offers, then opens the dialog and returns its grid. One
 * offered package is installed so the test can check that the grid leaves it out. The second half
 * checks where each dialog button and Rate send the user.
 */
package com.Soltelin.ExitDial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;
import street.MMA.Fighter.GameTest;
import street.MMA.Fighter.R;

@RunWith(RobolectricTestRunner.class)
public class ExitDialTest {
	/**
	 * The offers address used both by load and by the dialog that the buttons are clicked on.
	 */
	private static final String OFFERS = "http://203.0.113.10/app?cid=003001";
	private Activity activity;

	@Before
	public void host() throws Exception {
		// Starts the server that answers the requests, reports external storage as mounted and
		// builds a plain host activity.
		StandInServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void offersDialogShowsTheUninstalledOffersAndItsButtonsWork() throws Exception {
		// With this package installed, only two of the offers are expected to reach the grid.
		GameTest.install("com.example.bravochess");
		// The static uuid is appended to an offer's web address, as the second click checks with
		// its trailing uid=p1.
		JiFenExit.uuid = "&uid=p1";
		GridView grid = load(new JiFenExit(activity, OFFERS));
		ListAdapter offers = grid.getAdapter();
		assertEquals(2, offers.getCount());
		View cell = offers.getView(0, null, grid);
		assertEquals("Alpha Racer Race down the hills 30", ((TextView) cell.findViewById(R.id.name)).getText() + " "
				+ ((TextView) cell.findViewById(R.id.desc)).getText() + " " + ((TextView) cell.findViewById(R.id.jifen)).getText());
		// The picture arrives asynchronously, so waitFor runs the main looper until the image view
		// holds a drawable.
		GameTest.waitFor(() -> ((ImageView) cell.findViewById(R.id.img)).getDrawable() != null);

		// The first offer's store address is sent to the store app, while the second offer, a web
		// address, is opened with the uid appended.
		grid.performItemClick(null, 0, 0);
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.parse("market://details?id=com.example.alpharacer"), market.getData());
		assertEquals("com.android.vending", market.getComponent().getPackageName());
		grid.performItemClick(null, 1, 1);
		assertEquals(Uri.parse("http://203.0.113.10/offer?id=com.example.charliequiz&uid=p1"),
				shadowOf(activity).getNextStartedActivity().getData());

		// A new JiFenExit that never ran addJFQ is enough to test the buttons of the showMore
		// dialog.
		JiFenExit exit = new JiFenExit(activity, OFFERS);
		exit.showMore();
		ShadowDialog.getLatestDialog().findViewById(R.id.button4).performClick();
		// The share button starts a chooser, and the actual send intent travels inside its
		// EXTRA_INTENT.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + activity.getPackageName()));
		exit.showMore();
		ShadowDialog.getLatestDialog().findViewById(R.id.button3).performClick();
		assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()),
				shadowOf(activity).getNextStartedActivity().getData());
		Uri web = Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName());
		// Once the store app can't be resolved, Rate falls back to the web address.
		GameTest.noStoreApp(web);
		exit.Rate();
		assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
		exit.showMore();
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void offersThatFailToLoadLeaveTheGridEmpty() throws Exception {
		// A path that doesn't exist and a host that can't be reached both end in an empty grid
		// rather than an error.
		assertEquals(0, load(new JiFenExit(activity, "http://203.0.113.10/missing")).getAdapter().getCount());
		assertEquals(0, load(new JiFenExit(activity, "http://points.example/jifen.php?uid=p2")).getAdapter().getCount());
	}

	@Test
	public void pointsAreAddedSpentAndRefusedWhenShort() {
		// A new uid on every run, so points stored on the server under an earlier uid are not
		// counted.
		String uid = "player" + System.nanoTime();
		// Adding the offer worth 30 returns 1 and raises the balance to 30. Spending 20 leaves 10,
		// and a second spend of 20 is refused with 0, so the balance stays at 10.
		assertEquals(1, JiFenFunction.JiFen_Add(uid, "com.example.alpharacer"));
		assertEquals(30, JiFenFunction.JiFen_Get(uid));
		assertEquals(1, JiFenFunction.JiFen_Sub(uid, "20"));
		assertEquals(0, JiFenFunction.JiFen_Sub(uid, "20"));
		assertEquals(10, JiFenFunction.JiFen_Get(uid));

		String port = System.getProperty("http.proxyPort");
		// Points the HTTP proxy at port 1 so the request can't connect; the call then returns -1.
		// The finally block restores the previous port for the tests that follow.
		System.setProperty("http.proxyPort", "1");
		try {
			assertEquals(-1, JiFenFunction.JiFen_Sub(uid, "5"));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	/** addJFQ, then, once its loading thread is done, showMore: the grid that the dialog shows. */
	public static GridView load(JiFenExit exit) throws InterruptedException {
		// addJFQ does its loading on a background thread, and the dialog must not open before that
		// thread is done.
		exit.addJFQ();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// The loading thread is recognised by its class name ending in $setdata. Each match is
			// joined for at most 10 s, and a thread that has already ended is simply absent from
			// the set.
			if (thread.getClass().getName().endsWith("$setdata")) {
				thread.join(10000);
			}
		}
		// By this point the adapter holds the loaded offers, so the grid of the latest dialog can
		// be returned.
		exit.showMore();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		return dialog.findViewById(R.id.gridview);
	}
}
