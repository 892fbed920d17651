/*
 * A single walk through the main screen for a new member. It opens on Discover, the menu's header
 * row shows the member's name and city and loads the photo, selectItem and menu clicks switch to
 * the categories and jury screens, and the last menu row signs out, clears the saved data, starts
 * the sign-in screen and finishes.
 */
package com.pelnora.tunisiawebawards;

import static com.pelnora.tunisiawebawards.TestSupport.signedInMember;
import static com.pelnora.tunisiawebawards.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import categorie.ListCategories;

import connect.ConnectScreen;

import lorleTec.ListJury;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void theMenuShowsTheMemberReachesEachScreenAndSignsOut() {
		signedInMember();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Discover);

		ListView menu = (ListView) main.findViewById(R.id.listview_drawer);
		// Row 0 of the menu adapter is the profile header built from MainActivity.arraylist.
		View header = menu.getAdapter().getView(0, null, menu);
		// The name is the first name followed by the last name, as signedInMember registered them.
		assertEquals("Rim Haddad", ((TextView) header.findViewById(R.id.name)).getText().toString());
		assertEquals("Nabeul", ((TextView) header.findViewById(R.id.ville)).getText().toString());
		final ImageView photo = (ImageView) header.findViewById(R.id.profilePicture);
		waitFor(() -> photo.getDrawable() != null);

		main.selectItem(2);
		main.getSupportFragmentManager().executePendingTransactions();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ListCategories);
		// performItemClick goes through the list's listener, so it reaches selectItem(3) as a tap
		// would.
		menu.performItemClick(null, 3, 3);
		main.getSupportFragmentManager().executePendingTransactions();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ListJury);
		// The jury screen loads a fixed page from the portal host.
		assertEquals("http://www.contest-portal.example/jury.html",
				shadowOf((WebView) main.findViewById(R.id.webinfo)).getLastLoadedUrl());

		menu.performItemClick(null, 4, 4);
		// getAll is empty because sign-out cleared every key, not only the profile.
		assertTrue(main.getSharedPreferences("UserData", 0).getAll().isEmpty());
		assertEquals(ConnectScreen.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}
}
