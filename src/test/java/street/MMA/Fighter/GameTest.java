/*
 * Runs UnityPlayerActivity and its XTAD plug-in under Robolectric against the local HTTP server.
 * It covers list loading and filtering, how lifecycle and input reach the Unity player,
 * interstitial and rewarded ads, the more-games screen, the exit rating dialog and the picture
 * caches. Every XTAD created is recorded in plugins and stopped after the test, because XTAD's app
 * lists are static and a running plug-in could refill them during a later test. waitFor moves the
 * main looper forward in steps, log reads ShadowLog by tag, and install and noStoreApp set up the
 * shadow package manager.
 */
package street.MMA.Fighter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.sun.management.UnixOperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import street.MMA.Fighter.game.Dialog_Enter;
import street.MMA.Fighter.game.XTAD;
import street.MMA.Fighter.game.bean.App;
import street.MMA.Fighter.game.util.DataStore;
import street.MMA.Fighter.game.util.DisplayCache;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * The ad unit ids expected in the Ads log lines; AD_01 is the interstitial tried first and
	 * AD_02 the one used when AD_01 isn't loaded.
	 */
	private static final String AD_01 = "ca-app-pub-0000000000000000/0000000001";
	private static final String AD_02 = "ca-app-pub-0000000000000000/0000000002";
	/**
	 * Used both as the new-apps address and as the all-apps address.
	 */
	private static final String LIST = "http://203.0.113.10/app?cid=003001";

	/** Each test's ad plug-ins, stopped after it so that no later test gets their answers. */
	private static final List<XTAD> plugins = new ArrayList<XTAD>();

	/** What Android does before the game runs: the proxy points at the stand-in server, storage is mounted. */
	@Before
	public void host() throws Exception {
		StandInServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stopPlugins() {
		// stop cancels the plug-in's requests and empties the static lists. Clearing plugins keeps
		// the next test from stopping plug-ins twice.
		for (XTAD xtad : plugins) {
			xtad.stop();
		}
		plugins.clear();
	}

	@Test
	public void launchLoadsBothListsWithoutInstalledAppsStoresThemAndPrefetchesTheFirstPicture() {
		// Installed before launch so the lists must leave it out, while the stored JSON, checked
		// below, still contains it.
		install("com.example.bravochess");
		UnityPlayerActivity activity = launch();
		DisplayCache disk = new DisplayCache();
		// Waits both for the lists and for the file of the first new app's picture, which launch
		// fetches ahead of time.
		waitFor(() -> listsLoaded() && disk.checkFileExist(XTAD.apps_new.get(0).getImg()));

		assertEquals("[Alpha Racer, Charlie Quiz]", names(XTAD.apps_new));
		assertEquals("[Alpha Racer, Charlie Quiz]", names(XTAD.apps_all));
		assertTrue(DataStore.getNewJsonString(activity).contains("com.example.bravochess"));
		assertTrue(DataStore.getAllJsonString(activity).contains("com.example.bravochess"));
	}

	@Test
	public void unityPlayerGetsTheLifecycleAndTheInput() {
		// The controller is kept to drive the configuration change and the final pause, stop and
		// destroy.
		ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		UnityPlayerActivity activity = controller.get();
		plugins.add(activity.xtad);
		activity.onWindowFocusChanged(true);
		// These two trims and onLowMemory are three calls, but the expected log holds only two
		// lowMemory entries.
		activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
		activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
		activity.onLowMemory();
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		// The multi-character key event also reaches the player, as the third injectEvent
		// KeyEvent.
		activity.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), "ab", 0, 0));
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		activity.onGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0));
		// Destroying the activity makes the player quit, the last entry expected.
		controller.pause().stop().destroy();

		assertEquals("[created, start, resume, windowFocusChanged true, lowMemory, lowMemory, configurationChanged,"
				+ " injectEvent KeyEvent, injectEvent KeyEvent, injectEvent KeyEvent, injectEvent MotionEvent,"
				+ " injectEvent MotionEvent, pause, stop, quit]", log("UnityPlayer").toString());
	}

	@Test
	public void gameEventsShowInterstitial01FirstElse02AndReloadIt() {
		UnityPlayerActivity activity = launch();
		// Seven game events but six expected AD_01 showings, so one of these calls shows no
		// interstitial.
		activity.gameOver(0);
		activity.pause(0);
		activity.restart(0);
		activity.pass(0);
		activity.shop(0);
		activity.startbutton(0);
		activity.resume(0);
		assertEquals(6, log("Ads").stream().filter(m -> m.equals("interstitial shown " + AD_01)).count());
		// After every showing, interstitial 01 is loaded again.
		assertTrue(activity.mInterstitial01.isLoaded());

		// A new, never-loaded InterstitialAd makes 01 unavailable, so the next event falls back to
		// AD_02.
		activity.mInterstitial01 = new InterstitialAd(activity);
		activity.gameOver(0);
		assertTrue(log("Ads").contains("interstitial shown " + AD_02));
		assertTrue(activity.mInterstitial02.isLoaded());

		// With neither interstitial loaded, an event adds nothing to the Ads log.
		activity.mInterstitial02 = new InterstitialAd(activity);
		int shown = log("Ads").size();
		activity.gameOver(0);
		assertEquals(shown, log("Ads").size());
	}

	@Test
	public void rewardedVideoTellsUnityOnlyWhenLoadedAndRelivesOnlyOnTheReward() {
		UnityPlayerActivity activity = launch();
		// Each video call that earns the reward sends both the loaded message and the relive
		// message, so two calls give two of each.
		activity.playVedio(0);
		activity.playVedio2(0);
		assertEquals(2, log("UnityPlayer").stream()
				.filter(m -> m.equals("UnitySendMessage ShowVedioWindow.LoadVedioSeccessFromJava(true)")).count());
		assertEquals(2, log("UnityPlayer").stream()
				.filter(m -> m.equals("UnitySendMessage ShowVedioWindow.ReliveFromJava(true)")).count());
		assertEquals(2, log("Ads").stream().filter(m -> m.startsWith("rewarded shown")).count());
		assertTrue(activity.rewardedAd.isLoaded());

		// the user closes the video before its end
		activity.rewardedAd = new RewardedAd(activity, "closed early") {
			@Override
			public boolean isLoaded() {
				return true;
			}

			@Override
			public void show(Activity shownOn, RewardedAdCallback callback) {
				callback.onRewardedAdOpened();
				callback.onRewardedAdClosed();
			}
		};
		activity.playVedio(0);
		assertEquals("UnitySendMessage ShowVedioWindow.LoadVedioSeccessFromJava(true)", last(log("UnityPlayer")));

		// A never-loaded rewarded ad sends the Unity player nothing at all.
		activity.rewardedAd = new RewardedAd(activity, "not loaded");
		int messages = log("UnityPlayer").size();
		activity.playVedio(0);
		assertEquals(messages, log("UnityPlayer").size());
	}

	@Test
	public void moreGamesScreenFeaturesTheNextAppAndOpensIt() {
		UnityPlayerActivity activity = launch();
		// The screen reads XTAD's static lists, so they must be filled before it is built.
		waitFor(GameTest::listsLoaded);
		activity.moreGame(0);
		Dialog_Enter screen = Robolectric.buildActivity(Dialog_Enter.class, next(activity)).setup().get();
		assertEquals("Alpha Racer", ((TextView) screen.findViewById(R.id.name)).getText().toString());
		ImageView picture = screen.findViewById(R.id.img);
		waitFor(() -> picture.getDrawable() != null);
		screen.findViewById(R.id.app).performClick();
		// Tapping the app opens its url and closes the screen.
		assertEquals(Uri.parse("market://details?id=com.example.alpharacer"), shadowOf(screen).getNextStartedActivity().getData());
		assertTrue(screen.isFinishing());

		// Each of these four calls starts the screen. The stored counter moves on by one per
		// screen, so they continue from the second app and wrap round the three-app list.
		activity.moreGame2(0);
		activity.start(0);
		activity.showmoregameUI();
		activity.showxtadsss();
		for (String name : new String[] {"Bravo Chess", "Charlie Quiz", "Alpha Racer", "Bravo Chess"}) {
			screen = Robolectric.buildActivity(Dialog_Enter.class, next(activity)).setup().get();
			assertEquals(name, ((TextView) screen.findViewById(R.id.name)).getText().toString());
		}
	}

	@Test
	public void moreGamesWithEmptyListsRefillsThemFromTheStoredJson() {
		UnityPlayerActivity activity = launch();
		waitFor(GameTest::listsLoaded);
		// With both lists emptied and a listed package now installed, moreGame refills the lists
		// from the stored JSON and drops the installed app.
		XTAD.apps_new.clear();
		XTAD.apps_all.clear();
		install("com.example.alpharacer");
		activity.moreGame(0);
		assertEquals("[Bravo Chess, Charlie Quiz]", names(XTAD.apps_new));
		assertEquals("[Bravo Chess, Charlie Quiz]", names(XTAD.apps_all));
		// Asserts that the screen was still started after the refill.
		next(activity);
	}

	@Test
	public void mixedCallsShowAnInterstitialOrTheMoreGamesScreen() {
		UnityPlayerActivity activity = launch();
		int ads = 0;
		int screens = 0;
		// Alternates the two calls 40 times. Each call must give exactly one of an ad showing or a
		// started screen, and both outcomes must occur over the run. getNextStartedActivity
		// removes the intent it returns, so no screen is counted twice.
		for (int i = 0; i < 40; i++) {
			int shown = log("Ads").size();
			if (i % 2 == 0) {
				activity.showadsUI_map();
			} else {
				activity.showadsUI02();
			}
			boolean ad = log("Ads").size() > shown;
			boolean screen = shadowOf(activity).getNextStartedActivity() != null;
			assertTrue(ad != screen);
			ads += ad ? 1 : 0;
			screens += screen ? 1 : 0;
		}
		assertTrue(ads > 0 && screens > 0);
	}

	@Test
	public void exitAsksForARatingUntilOneIsGiven() {
		UnityPlayerActivity later = launch();
		later.exit(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button is Maybe Later; it finishes the game without starting anything.
		assertEquals("Maybe Later", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(later::isFinishing);
		assertNull(shadowOf(later).getNextStartedActivity());

		UnityPlayerActivity rate = launch();
		rate.exit(0);
		// The negative button rates: it opens the store address through the store app and then
		// finishes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(rate::isFinishing);
		Intent store = shadowOf(rate).getNextStartedActivity();
		assertEquals(Uri.parse("market://details?id=street.MMA.Fighter"), store.getData());
		assertEquals("com.android.vending", store.getComponent().getPackageName());

		// The reset makes getLatestAlertDialog return null unless a new dialog shows. The rating
		// given above is kept, so this launch finishes at once on exit.
		ShadowAlertDialog.reset();
		UnityPlayerActivity rated = launch();
		rated.exit(0);
		assertTrue(rated.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		Uri web = Uri.parse("https://play.google.com/store/apps/details?id=street.MMA.Fighter");
		// With the store app unresolvable, RateExit opens the web address instead.
		noStoreApp(web);
		rated.RateExit();
		assertEquals(web, shadowOf(rated).getNextStartedActivity().getData());
	}

	@Test
	public void testCallsShowTheirToasts() {
		UnityPlayerActivity activity = launch();
		activity.Test();
		assertEquals("-----------------", ShadowToast.getTextOfLatestToast());
		activity.Test1111();
		assertEquals("111111111111111111", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void stopCancelsTheRequestsEmptiesTheListsAndKeepsTheMemoryCacheWorking() {
		UnityPlayerActivity activity = launch();
		// Turns the disk picture cache off and the memory cache on, then starts and at once stops
		// the plug-in.
		activity.xtad.setCacheDisplay(false);
		activity.xtad.setCacheMemory(true);
		activity.xtad.start();
		activity.xtad.stop();
		assertTrue(XTAD.apps_new.isEmpty() && XTAD.apps_all.isEmpty());

		// the answers to the requests that start() made are not delivered
		long end = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > end);
		assertTrue(XTAD.apps_new.isEmpty());

		// the more-games screen still shows the stored apps, and keeps their pictures in memory
		DataStore.storeNewJsonString(activity, "[{name:'Alpha Racer', img:'http://203.0.113.10/img/alpha.png', url:'market://details?id=a'}]");
		activity.moreGame(0);
		ImageView picture = Robolectric.buildActivity(Dialog_Enter.class, next(activity)).setup().get().findViewById(R.id.img);
		waitFor(() -> picture.getDrawable() != null);
		activity.moreGame(0);
		// This screen is only created. Its picture is already set because the first screen left it
		// in the memory cache, and Volley's ImageLoader answers a cache hit inside get.
		assertNotNull(((ImageView) Robolectric.buildActivity(Dialog_Enter.class, next(activity)).create().get().findViewById(R.id.img)).getDrawable());

		// With no stored JSON and empty lists, the screen finishes itself on creation.
		DataStore.storeNewJsonString(activity, "");
		DataStore.storeAllJsonString(activity, "");
		XTAD.apps_new.clear();
		XTAD.apps_all.clear();
		activity.moreGame(0);
		assertTrue(Robolectric.buildActivity(Dialog_Enter.class, next(activity)).setup().get().isFinishing());
	}

	@Test
	public void filterPackSkipsInstalledAndNamedPackagesTakingThePackageAfterTheLastEquals() {
		install("com.example.installed");
		UnityPlayerActivity activity = launch();
		ArrayList<App> apps = new ArrayList<App>();
		// The first two entries are skipped by name and the third because it is installed. The
		// last address contains two equals signs; the package is taken after the last one, which
		// is not installed, so that entry is kept.
		activity.xtad.filterPack("[{name:'captain', url:'market://details?id=com.do.Captain'},"
				+ " {name:'axc', url:'market://details?id=a.x.c'},"
				+ " {name:'installed', url:'market://details?id=com.example.installed'},"
				+ " {name:'last', url:'http://x/?ref=com.example.installed&id=com.example.new'}]", apps);
		assertEquals("[last]", names(apps));
	}

	@Test
	public void firstNewPictureIsPrefetchedOnlyWhenTurnedOnAndTheListenerHearsOfIt() {
		// One flag per plug-in, set by its download listener.
		final boolean[] told = {false, false};
		XTAD off = new XTAD(RuntimeEnvironment.getApplication(), LIST, LIST);
		plugins.add(off);
		// With the prefetch off, the listener is never called and no picture file is written.
		off.setDownNewAtStart(false);
		off.setResultForDown(() -> told[0] = true);
		off.start();
		waitFor(GameTest::listsLoaded);
		assertFalse(told[0]);
		assertFalse(new DisplayCache().checkFileExist(XTAD.apps_new.get(0).getImg()));

		XTAD on = new XTAD(RuntimeEnvironment.getApplication(), LIST, LIST);
		plugins.add(on);
		on.setResultForDown(() -> told[1] = true);
		on.start();
		// With the default setting, the listener is called once the first new app's picture has
		// been saved.
		waitFor(() -> told[1]);
		DisplayCache disk = new DisplayCache();
		assertTrue(disk.checkFileExist(XTAD.apps_new.get(0).getImg()));

		// reading the picture back leaves no file open
		UnixOperatingSystemMXBean system = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		long open = system.getOpenFileDescriptorCount();
		for (int i = 0; i < 100; i++) {
			disk.getBitmapFromDisk(XTAD.apps_new.get(0).getImg());
		}
		assertTrue(system.getOpenFileDescriptorCount() < open + 50);
	}

	static UnityPlayerActivity launch() {
		UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		// Every launched activity's plug-in is registered here so that stopPlugins can stop it.
		plugins.add(activity.xtad);
		return activity;
	}

	/** The more-games screen that the activity started. */
	static Intent next(UnityPlayerActivity activity) {
		// getNextStartedActivity removes the intent it returns, so each call checks a different
		// start.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Dialog_Enter.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Both app lists hold apps. */
	public static boolean listsLoaded() {
		return !XTAD.apps_new.isEmpty() && !XTAD.apps_all.isEmpty();
	}

	static String last(List<String> messages) {
		return messages.get(messages.size() - 1);
	}

	/** The device has no Play Store activity to bind to; a browser opens the web address. */
	public static void noStoreApp(Uri web) {
		// With activity checking on, startActivity fails for an intent nothing resolves, which is
		// what the store-app intent now becomes; only the web address resolves, to the browser
		// below.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "com.example.browser.Browser";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
	}

	public static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// Makes getPackageInfo find the package, so the code counts it as installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	public static String names(List<App> apps) {
		List<String> names = new ArrayList<String>();
		for (App app : apps) {
			names.add(app.getName());
		}
		// List.toString gives the bracketed, comma-separated form that the asserts compare with.
		return names.toString();
	}

	static List<String> log(String tag) {
		List<String> messages = new ArrayList<String>();
		// Only the messages, in the order they were logged.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** Runs the main looper, where Volley delivers, until the condition holds (at most 10 s). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// idleFor moves the shadow clock on 20 ms and runs what has become due on the main
			// looper. The sleep below then gives background threads real time to work.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			// Fails the test once the 10 s have run out with the condition still false.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
