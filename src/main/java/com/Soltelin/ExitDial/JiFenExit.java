/*
 * Loads a list of promoted apps from the URL given to the constructor and shows them in an exit
 * dialog's grid, along with share, rate and exit buttons. addJFQ starts a setdata thread that
 * refills the shared list_app from the server response. It keeps only entries for which
 * PackageUtil.checkPackageExit returns false. showMore reads list_app at the moment it is called,
 * so the grid is empty or partial if the thread has not finished. Tapping a grid item opens its
 * url, through the Play Store activity for type "market" and otherwise as a plain view intent with
 * uuid appended.
 */
package com.Soltelin.ExitDial;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import street.MMA.Fighter.R;
import street.MMA.Fighter.game.bean.App;
import street.MMA.Fighter.game.util.PackageUtil;

public class JiFenExit {
	/**
	 * Static, so constructing another instance replaces the URL used by every instance's setdata
	 * thread.
	 */
	private static String URLEXIT;
	/**
	 * Appended as-is to non-market item urls; it stays empty unless set from outside.
	 */
	public static String uuid="";
	private Dialog dialog;
	private List<App> list_app=new ArrayList<App>();
	private  Context context;
	public JiFenExit(Context context,String urlPost) {
		this.context = context;
		URLEXIT=urlPost;
	}
	public void addJFQ() {
		// mkdir creates only the last level and its result is ignored, so the thread starts
		// whether or not the directory exists.
		File dirFile=new File(Environment.getExternalStorageDirectory() + "/Temp/");
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		new setdata().start(); 
	}
	public void showMore() {
			View mView = LayoutInflater.from(context).inflate(R.layout.dialog, null);
			final GridView gv=mView.findViewById(R.id.gridview);
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					if (list_app.get(position).getType().equals("market")) {
						try {
							Uri u = Uri.parse(list_app.get(position).getUrl());
							Intent it = new Intent(Intent.ACTION_VIEW, u);
							// Targets the Play Store activity explicitly; if it is absent, the
							// exception is swallowed and nothing opens.
							it.setClassName("com.android.vending","com.android.vending.AssetBrowserActivity");
							it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(it);
						} catch (Exception e) {
						}
					}else {
						try {
							// For example, a url ending in "u=" with uuid "42" opens a link ending
							// in "u=42".
							Uri u = Uri.parse(list_app.get(position).getUrl()+uuid);
							Intent it = new Intent(Intent.ACTION_VIEW, u);
							context.startActivity(it);
						} catch (Exception e) {
						}
					}
				}
			});
			jifen_ExitAdapter adapterExit=new jifen_ExitAdapter(context,gv);
			gv.setAdapter(adapterExit);
			// The adapter is cleared and then filled in list_app order, so grid positions match
			// the list_app indexes the click handler uses.
			adapterExit.clean();
			int len=list_app.size();
			for (int i = 0; i < len; i++) {
				adapterExit.addApp(list_app.get(i).getName(), list_app.get(i).getDesc(),list_app.get(i).getImg(),list_app.get(i).getJifen());
			}
			adapterExit.notifyDataSetChanged();
			dialog=new Dialog(context, com.xt.ads.game.R.style.processDialog);
			Button shareButton=mView.findViewById(R.id.button4);
			shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					share();
				}
			});
			
			Button exitButton=mView.findViewById(R.id.button1);
			// The handler casts context to Activity, so showMore needs an Activity context for
			// this button to work.
			exitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					((Activity)context).finish();
				}
			});
			Button rateButton=mView.findViewById(R.id.button3);
			rateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Rate();
				}
			});
			dialog.setCancelable(false);
			dialog.setContentView(mView);
			dialog.setCancelable(true);
			dialog.show();
	}
	public void Rate() {
		Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		it.setClassName("com.android.vending","com.android.vending.AssetBrowserActivity");
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(it);
		} catch (ActivityNotFoundException e) {
			// The fallback clears the explicit component and switches to the https store page so
			// any app that views web links can take it; a second failure propagates.
			it.setComponent(null);
			it.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
			context.startActivity(it);
		}
	}
	private void share() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
		intent.putExtra(Intent.EXTRA_TEXT,"Emulator Game List https://play.google.com/store/apps/details?id=" + context.getPackageName());
		context.startActivity(Intent.createChooser(intent, "Share"));
	}
	
	private class setdata extends Thread{
		@Override
		public void run() {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Clearing first keeps repeated addJFQ calls from duplicating entries.
			if (!list_app.isEmpty()) {
				list_app.clear();
			}
				jifen_MyHttp myGetExit=new jifen_MyHttp(URLEXIT);
				// A null response leaves list_app empty.
				String desExit = myGetExit.httpPost();
				if (desExit != null) {
					try {
						JSONArray js=new JSONArray(desExit);	
						int len=js.length();
						for (int i = 0; i < len; i++) {
							JSONObject jsb=js.getJSONObject(i);
							String url=jsb.getString("url");
							// package name is the value after the last '=' in the url
							String pkg = url.substring(url.lastIndexOf("=") + 1, url.length());
							// A url ending "id=com.a.b" yields pkg "com.a.b"; a url with no '='
							// yields the whole url.
							if (!PackageUtil.checkPackageExit(context, pkg)) {
								App app=new App();
								app.setName(jsb.getString("name"));
								app.setImg(jsb.getString("img"));
								app.setType(jsb.getString("type"));
								app.setUrl(jsb.getString("url"));
								app.setJifen(jsb.getString("jifen"));
								app.setDesc(jsb.getString("desc"));
								list_app.add(app);
								System.out.println(pkg);
							}
							System.out.println(jsb.getString("name"));
						}
					} catch (JSONException e) {
						// A malformed entry aborts the loop; apps already added stay in list_app.
						e.printStackTrace();
					}
				}
		}
	}
}
