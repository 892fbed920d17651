package com.pelnora.tunisiawebawards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.RatingBar;

import connect.ConnectScreen;

import jsonParse.JSONfunctions;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

// Helpers of the tests: the app's tasks run on real threads and the site stand-in must be running
public final class TestSupport {

	// runs the main looper until the condition holds (the app's tasks end there)
	public static void waitFor(BooleanSupplier done) {
		long deadline = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	public static String newEmail() {
		return "membre" + System.nanoTime() + "@test.tn";
	}

	// a new member, registered on the site by the app's own call and saved as the app saves it
	public static JSONObject signedInMember() {
		JSONObject profile = new ConnectScreen().inscription_valider("Haddad", "Rim", newEmail(), "secret",
				"1992-3-14", "Nabeul");
		RuntimeEnvironment.getApplication().getSharedPreferences("UserData", 0).edit()
				.putString("detailprofil", profile.toString()).commit();
		return profile;
	}

	// picks the share item of the action bar, as a tap on it does, and answers the text shared
	public static String share(Activity activity) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.linkmenu));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	// a site address whose host the hosts file lacks: requests to it fail as when the site can't be reached
	public static final String DOWN = "http://down.contest.example/";

	// sets the site address of a screen (of its class when the field is static) and answers the one before
	public static String baseUrl(Class<?> type, Object screen, String url) throws Exception {
		Field field = type.getDeclaredField("BaseUrl");
		field.setAccessible(true);
		String before = (String) field.get(screen);
		field.set(screen, url);
		return before;
	}

	// rates the project in the rating panel of a project or profile page, as a member does: a saved
	// vote hides the panel, a vote that failed leaves it for another try
	public static void rate(Activity page, int stars, boolean saved) {
		ShadowToast.reset();
		((RatingBar) page.findViewById(R.id.ratingvote)).setRating(stars);
		page.findViewById(R.id.btnvalider).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(saved ? "Ton vote a été enregistré " : "Ton vote n'a pas été enregistré",
				ShadowToast.getTextOfLatestToast());
		assertEquals(saved ? View.GONE : View.VISIBLE, page.findViewById(R.id.avis).getVisibility());
	}

	// the member's vote on the project at this page URL, as the site answers it ("false": none)
	public static String voteOf(String member, String pageUrl) throws Exception {
		return JSONfunctions.getJSONfromURL("http://www.contest.example/api_projectFront_checkVoteApi.html?profile_id="
				+ member + "&project_id=" + pageUrl).getString("vote");
	}

	public static void offline() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}
}
