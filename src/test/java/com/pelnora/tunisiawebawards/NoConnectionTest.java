/*
 * With no active network, the main screen's three content screens and the project list, project
 * detail and profile detail activities all show the no-connection background.
 */
package com.pelnora.tunisiawebawards;

import static com.pelnora.tunisiawebawards.TestSupport.offline;
import static com.pelnora.tunisiawebawards.TestSupport.signedInMember;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import projet.DetailProfil;
import projet.DetailProjet;
import projet.ListProjets;

@RunWith(RobolectricTestRunner.class)
public class NoConnectionTest {

	/**
	 * Compares the resource id that the background drawable was created from.
	 */
	private static void assertNoConnectionShown(Activity screen) {
		assertEquals(R.drawable.bg_con_er,
				shadowOf(screen.findViewById(R.id.bg_notconnect).getBackground()).getCreatedFromResId());
	}

	@Test
	public void withNoConnectionEveryScreenShowsTheNoConnectionBackground() {
		signedInMember();
		// The network is cut only after registration, which itself needs the site.
		offline();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		for (int screen = 1; screen <= 3; screen++) {
			main.selectItem(screen);
			main.getSupportFragmentManager().executePendingTransactions();
			assertNoConnectionShown(main);
		}
		// The same intent carries the extras for all three activities. setClass retargets it to
		// each one in turn.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListProjets.class);
		intent.putExtra("id_categorie", "1");
		intent.putExtra("url", "project_api_1.html");
		for (Class<? extends Activity> screen : new Class[] { ListProjets.class, DetailProjet.class, DetailProfil.class }) {
			assertNoConnectionShown(Robolectric.buildActivity(screen, intent.setClass(main, screen)).setup().get());
		}
	}
}
