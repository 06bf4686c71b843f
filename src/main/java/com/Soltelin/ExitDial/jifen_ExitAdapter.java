/*
 * Keeps an in-memory list of App entries, which addApp appends to and clean empties, and turns
 * each entry into a grid cell on demand. The ImageLoader is built once per adapter with its own
 * Volley request queue. Its cache reads and writes DisplayCache's disk files, so a picture
 * downloaded once is served from its file the next time. getView reuses the cell the grid hands
 * back, fills the three texts and then asks the loader to deliver the picture into the cell's img
 * view.
 */
package com.Soltelin.ExitDial;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import street.MMA.Fighter.R;
import street.MMA.Fighter.game.bean.App;
import street.MMA.Fighter.game.util.DisplayCache;

/**
 * The cells of JiFenExit's grid: each shows an app's picture, name, description and points. Volley
 * fetches the pictures off the UI thread; DisplayCache keeps them in the Temp folder.
 */
public class jifen_ExitAdapter extends BaseAdapter {
	private Context context;
	private GridView gv;
	private List<App> list_app = new ArrayList<App>();
	private ImageLoader imageLoader;

	public jifen_ExitAdapter(Context context, GridView gv) {
		this.context = context;
		this.gv = gv;
		// Final, so that the anonymous ImageCache below can capture it.
		final DisplayCache displayCache = new DisplayCache();
		// Volley consults getBitmap before it fetches anything. When that returns no bitmap,
		// Volley downloads the picture and passes it to putBitmap, which writes it to disk for
		// later calls.
		imageLoader = new ImageLoader(Volley.newRequestQueue(context), new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return displayCache.getBitmapFromDisk(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				displayCache.cacheBitmapToDisk(url, bitmap);
			}
		});
	}

	/**
	 * Only empties the list that getCount and getView read; this method sends no change notice to
	 * the grid.
	 */
	public void clean() {
		list_app.clear();
	}

	/**
	 * The App gets no url or type here. The same app added twice becomes two separate cells.
	 */
	public void addApp(String name, String desc, String img, String jifen) {
		App app = new App();
		app.setName(name);
		app.setDesc(desc);
		app.setImg(img);
		app.setJifen(jifen);
		list_app.add(app);
	}

	@Override
	public int getCount() {
		return list_app.size();
	}

	@Override
	public Object getItem(int position) {
		return list_app.get(position);
	}

	@Override
	public long getItemId(int position) {
		// App has no id of its own, so the position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A cell is inflated only when the grid has none to recycle; attachToRoot is false because
		// the GridView adds the cell itself.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.jifen_item, gv, false);
		}
		App app = list_app.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(app.getName());
		((TextView) convertView.findViewById(R.id.desc)).setText(app.getDesc());
		((TextView) convertView.findViewById(R.id.jifen)).setText(app.getJifen());
		// With 0 for both the default and the error image, nothing is drawn while the picture
		// loads or when it fails. A recycled cell therefore keeps its old picture until the new
		// one arrives.
		imageLoader.get(app.getImg(),
				ImageLoader.getImageListener(convertView.findViewById(R.id.img), 0, 0));
		return convertView;
	}
}
