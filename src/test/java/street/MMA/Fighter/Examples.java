/*
 * Two runs that print instead of asserting. game launches the game activity and makes the calls
 * the Unity side makes, in order. exitDial loads the ExitDial offers and then repeats the sequence
 * of point calls. After each call, print adds the UnityPlayer and Ads log lines written since the
 * previous print; the field seen marks how far into ShadowLog's list printing has got.
 */
package street.MMA.Fighter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.Soltelin.ExitDial.ExitDialTest;
import com.Soltelin.ExitDial.JiFenExit;
import com.Soltelin.ExitDial.JiFenFunction;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import street.MMA.Fighter.game.Dialog_Enter;
import street.MMA.Fighter.game.XTAD;

/**
 * The two examples (not part of the default test run): the game, with Robolectric as Android and
 * these calls as the Unity game's, and the ExitDial library, with these calls as its caller's.
 */
@RunWith(RobolectricTestRunner.class)
public class Examples {
	/**
	 * Index of the first log entry not yet looked at. JUnit builds a new instance for each test,
	 * so it starts at 0 in both.
	 */
	private int seen;

	@Test
	public void game() throws Exception {
		// Android's part: the proxy points at the stand-in server, storage is mounted, the activity launches.
		StandInServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// setup runs create, start and resume. The controller is kept so the activity can be
		// paused, stopped and destroyed at the end.
		ActivityController<UnityPlayerActivity> android = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		UnityPlayerActivity game = android.get();
		// The lists load asynchronously; the more-games call below needs them filled.
		GameTest.waitFor(GameTest::listsLoaded);
		print("launch", "new apps " + GameTest.names(XTAD.apps_new) + ", all apps " + GameTest.names(XTAD.apps_all));

		// The Unity game's part.
		game.gameOver(0);
		print("gameOver(0)", "");
		game.playVedio(0);
		print("playVedio(0)", "");
		game.moreGame(0);
		// Robolectric only records the started intent, so the screen is built from that intent to
		// read what it shows.
		Dialog_Enter screen = Robolectric.buildActivity(Dialog_Enter.class, shadowOf(game).getNextStartedActivity()).setup().get();
		print("moreGame(0)", "the more-games screen shows " + ((TextView) screen.findViewById(R.id.name)).getText()
				+ ": " + ((TextView) screen.findViewById(R.id.desc)).getText());
		game.showadsUI02();
		// This call either shows an interstitial or starts the more-games screen. Only the screen
		// is named here; an ad shows up in the Ads lines instead.
		print("showadsUI02()", shadowOf(game).getNextStartedActivity() != null ? "the more-games screen" : "");
		game.Test();
		print("Test()", "toast " + ShadowToast.getTextOfLatestToast());
		game.exit(0);
		// No rating has been given yet, so exit shows the rating dialog; its negative button is
		// the one that rates.
		AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
		print("exit(0)", "rating dialog \"" + shadowOf(rating).getMessage() + "\" [" + rating.getButton(AlertDialog.BUTTON_POSITIVE).getText()
				+ "] [" + rating.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
		rating.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The game finishes only once the main looper has run.
		GameTest.waitFor(game::isFinishing);
		Intent store = shadowOf(game).getNextStartedActivity();
		print("Rate Now", "opens " + store.getData() + " on " + store.getComponent().getPackageName() + ", the game finishes");
		// stop empties both static lists, so this line prints two empty lists.
		game.xtad.stop();
		print("xtad.stop()", "lists " + XTAD.apps_new + " and " + XTAD.apps_all);
		android.pause().stop().destroy();
		print("Android: pause, stop, destroy", "");
	}

	@Test
	public void exitDial() throws Exception {
		StandInServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

		// Same offers address and loading helper as ExitDialTest.
		GridView grid = ExitDialTest.load(new JiFenExit(caller, "http://203.0.113.10/app?cid=003001"));
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			print("offer " + i, ((TextView) cell.findViewById(R.id.name)).getText() + ": " + ((TextView) cell.findViewById(R.id.desc)).getText()
					+ ", " + ((TextView) cell.findViewById(R.id.jifen)).getText() + " points");
		}
		// A fixed uid; the calls repeat pointsAreAddedSpentAndRefusedWhenShort but print each
		// result instead of asserting it.
		String uid = "player1";
		print("JiFen_Add(player1, com.example.alpharacer)", "" + JiFenFunction.JiFen_Add(uid, "com.example.alpharacer"));
		print("JiFen_Get(player1)", "" + JiFenFunction.JiFen_Get(uid));
		print("JiFen_Sub(player1, 20)", "" + JiFenFunction.JiFen_Sub(uid, "20"));
		print("JiFen_Sub(player1, 20)", "" + JiFenFunction.JiFen_Sub(uid, "20"));
		print("JiFen_Get(player1)", "" + JiFenFunction.JiFen_Get(uid));
	}

	/** Prints the call, its result and what reached the Unity player and the ads since the last call. */
	private void print(String call, String result) {
		StringBuilder line = new StringBuilder(call + " -> " + result);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		// Every new entry moves seen forward, whatever its tag, so no line is printed twice and
		// the other tags are skipped.
		for (; seen < logs.size(); seen++) {
			ShadowLog.LogItem item = logs.get(seen);
			if (item.tag.equals("UnityPlayer") || item.tag.equals("Ads")) {
				line.append("\n    ").append(item.tag).append(": ").append(item.msg);
			}
		}
		System.out.println(line);
	}
}
