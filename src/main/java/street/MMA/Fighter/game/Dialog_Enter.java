/*
 * Chooses one app from XTAD's static lists, moving a counter kept in DataStore forward so that
 * each launch features the following app. It shows the app's name and description and loads its
 * picture through XTAD's shared imageLoader. Tapping the app opens its url and closes the screen;
 * close just finishes. If both lists are null or empty, the activity finishes before it sets any
 * layout.
 */
package street.MMA.Fighter.game;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

import street.MMA.Fighter.R;
import street.MMA.Fighter.game.bean.App;
import street.MMA.Fighter.game.util.DataStore;

/**
 * The more-games screen that XTAD.showDialog starts. It features one app of the new list (of the
 * whole list when the new one is empty), the next one at each showing.
 */
public class Dialog_Enter extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The new list is used only when it is non-null and holds at least one app; otherwise the
		// whole list is used.
		ArrayList<App> apps = (XTAD.apps_new == null || XTAD.apps_new.isEmpty()) ? XTAD.apps_all : XTAD.apps_new;
		if (apps == null || apps.isEmpty()) {
			finish();
			return;
		}
		// The modulo wraps the stored counter onto the list. For example, a stored 5 with two apps
		// gives position 1 and stores 2, which maps to position 0 on the next showing.
		int position = DataStore.getShowPosition(this) % apps.size();
		DataStore.storeShowPosition(this, position + 1);
		final App app = apps.get(position);

		setContentView(R.layout.enter);
		((TextView) findViewById(R.id.name)).setText(app.getName());
		((TextView) findViewById(R.id.desc)).setText(app.getDesc());
		XTAD.imageLoader.get(app.getImg(),
				ImageLoader.getImageListener(findViewById(R.id.img), 0, 0));
		findViewById(R.id.app).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The url is opened exactly as stored, through whichever activity handles
				// ACTION_VIEW for it.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getUrl())));
				finish();
			}
		});
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
