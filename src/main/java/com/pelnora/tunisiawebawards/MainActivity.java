/*
 * The main screen after sign-in. onCreate parses the profile JSON saved under "UserData" into the
 * static arraylist and hands it, with the menu titles and icons, to the menu ListView. Menu taps
 * and the first creation both go through selectItem, which either puts a new fragment in
 * content_frame or signs the member out. The action bar's home button shows and hides the menu
 * list. selectItem needs mDrawerList, so it can only run once onCreate has set it.
 */
package com.pelnora.tunisiawebawards;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import categorie.ListCategories;

import connect.ConnectScreen;

import java.util.ArrayList;
import java.util.HashMap;

import lorleTec.ListJury;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends SherlockFragmentActivity {

	// The signed-in member's profile
	public static ArrayList<HashMap<String, String>> arraylist;
	private ListView mDrawerList;
	/**
	 * The menu's titles, indexed by row position. selectItem uses the same position for its switch
	 * and for title[position], so the order must match cases 1 to 4. Row 0 is the profile row.
	 */
	private String[] title = new String[] { "Profil", "Découvrir",
			"Catégories", "Jury", "Déconnecter" };
	/**
	 * Holds one entry per title, in the same order. Only the sign-out row names a drawable.
	 */
	private int[] icon = new int[] { 0, 0, 0, 0, R.drawable.ic_deconnecter };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// An empty or unparsable saved string is logged, and detailprofil stays null when it
		// reaches getdetailprofil.
		JSONObject detailprofil = null;
		try {
			detailprofil = new JSONObject(getSharedPreferences("UserData", MODE_PRIVATE)
					.getString("detailprofil", ""));
		} catch (JSONException e) {
			Log.e("Error", e.getMessage());
		}
		// Passing "0" leaves out the "nouveau" key, so a saved profile without that field still
		// parses.
		arraylist = getdetailprofil(detailprofil, "0");

		mDrawerList = (ListView) findViewById(R.id.listview_drawer);
		mDrawerList.setAdapter(new MenuListAdapter(this, title, arraylist, icon));
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every row click goes to selectItem. A click on position 0, the profile row,
				// falls to the default case and changes nothing.
				selectItem(position);
			}
		});

		// the home button shows and hides the menu
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// This runs only on first creation. On recreation the fragment manager restores the
		// previous fragment, and calling selectItem(1) would replace it with a new Discover.
		if (savedInstanceState == null) {
			selectItem(1);
		}
	}

	// Reads the profile that the site answers; "1" also reads whether the member is new
	public static ArrayList<HashMap<String, String>> getdetailprofil(
			JSONObject json, String nouveau) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		// A single JSONException ends the whole loop, but the maps already added are kept. For
		// example, if entry 1 lacks "profile_ville", the list returned holds only entry 0.
		try {
			JSONArray profile = json.getJSONArray("profile");
			for (int i = 0; i < profile.length(); i++) {
				JSONObject p = profile.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("profile_id", p.getString("profile_id"));
				map.put("profile_firstname", p.getString("profile_firstname"));
				map.put("profile_lastname", p.getString("profile_lastname"));
				map.put("profile_ville", p.getString("profile_ville"));
				map.put("profile_photo", p.getString("profile_photo"));
				if (nouveau.equals("1")) {
					map.put("nouveau", p.getString("nouveau"));
				}
				list.add(map);
			}
		} catch (JSONException e) {
			Log.e("Error", e.getMessage());
		}
		return list;
	}

	/**
	 * Positions 1 to 3 replace the content with a new fragment, and 4 signs out. Any other
	 * position returns and leaves the screen as it is.
	 */
	public void selectItem(int position) {
		Fragment fragment;
		switch (position) {
		case 1:
			fragment = new Discover();
			break;
		case 2:
			fragment = new ListCategories();
			break;
		case 3:
			fragment = new ListJury();
			break;
		case 4:
			// sign out
			getSharedPreferences("UserData", MODE_PRIVATE).edit().clear().commit();
			// Clearing "UserData" removes every saved key, not just the profile. finish() takes
			// this screen off the back stack, so Back from the sign-in screen does not return
			// here.
			startActivity(new Intent(this, ConnectScreen.class));
			finish();
			return;
		default:
			return;
		}
		// commit() only schedules the replacement, which is why the tests call
		// executePendingTransactions before they look at content_frame.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
		// The checked row and the title come from the same position, and the menu is hidden after
		// every choice that opens a screen.
		mDrawerList.setItemChecked(position, true);
		setTitle(title[position]);
		mDrawerList.setVisibility(View.GONE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item toggles the menu between VISIBLE and GONE. Every other item goes to the
		// superclass.
		if (item.getItemId() == android.R.id.home) {
			mDrawerList.setVisibility(mDrawerList.getVisibility() == View.VISIBLE ? View.GONE
					: View.VISIBLE);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
