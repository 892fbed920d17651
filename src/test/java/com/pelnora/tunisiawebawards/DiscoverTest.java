/*
 * Robolectric tests of Discover, the fragment the main screen opens on. It shows an unrated
 * project page in a WebView, takes a star vote through a dialog, skips to another project and
 * shares the page. A vote that fails keeps the project, and when no project is left it shows a
 * toast and switches to the categories screen.
 */
package com.pelnora.tunisiawebawards;

import static com.pelnora.tunisiawebawards.TestSupport.share;
import static com.pelnora.tunisiawebawards.TestSupport.signedInMember;
import static com.pelnora.tunisiawebawards.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.RatingBar;

import categorie.ListCategories;

import jsonParse.JSONfunctions;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

	/**
	 * The API host. Project pages come from the portal host instead.
	 */
	private static final String SITE = "http://www.contest.example/";

	private MainActivity main;
	private WebView web;

	// the main screen opens on Discover: answers the project page that it shows
	private String discover() {
		main = Robolectric.setupActivity(MainActivity.class);
		web = (WebView) main.findViewById(R.id.webinfo);
		// The page URL is chosen after a site request, so the test waits until the WebView has
		// been given one.
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		String first = shadowOf(web).getLastLoadedUrl();
		// The shadow WebView only records URLs, so the end of the page load is signalled by hand
		// to run whatever Discover does after it.
		shadowOf(web).getWebViewClient().onPageFinished(web, first);
		return first;
	}

	/**
	 * Opens the rating dialog with the avis button, sets the stars, and confirms.
	 */
	private void rate(int stars) {
		main.findViewById(R.id.avis).performClick();
		Dialog note = ShadowDialog.getLatestDialog();
		((RatingBar) note.findViewById(R.id.ratingvote)).setRating(stars);
		note.findViewById(R.id.dialogButtonOK).performClick();
	}

	@Test
	public void discoverShowsAnUnratedProjectTakesAVoteSkipsAndShares() throws Exception {
		String member = signedInMember().getJSONArray("profile").getJSONObject(0).getString("profile_id");
		String first = discover();
		assertTrue(first.matches("http://www.contest-portal.example/project_api_\\d+.html"));
		// The shared link is the page URL with "api_" dropped, for example project_api_12.html
		// becomes project_12.html.
		assertEquals(first.replace("project_api_", "project_"), share(main));

		rate(4);
		// the rated project is not offered again
		waitFor(() -> !first.equals(shadowOf(web).getLastLoadedUrl()));
		// The stored vote is twice the stars, so 4 stars are saved as "8.0".
		assertEquals("8.0", TestSupport.voteOf(member, first));

		// Blanking the WebView first makes the wait below pass only on a new project load, not on
		// the page already shown.
		web.loadUrl("about:blank");
		main.findViewById(R.id.passer_projet).performClick();
		waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("http://www.contest-portal.example/project_api_"));
		assertNotEquals(first, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aVoteThatCantReachTheSiteKeepsTheProjectForAnotherTry() throws Exception {
		signedInMember();
		String first = discover();
		// The address is switched on the live Discover after its first page is shown, so only the
		// vote request fails.
		TestSupport.baseUrl(Discover.class, main.getSupportFragmentManager().findFragmentById(R.id.content_frame),
				TestSupport.DOWN);
		rate(4);
		waitFor(() -> "Ton vote n'a pas été enregistré".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the same project stays shown and the avis button stays enabled for
		// another try.
		assertEquals(first, shadowOf(web).getLastLoadedUrl());
		assertTrue(main.findViewById(R.id.avis).isEnabled());
	}

	@Test
	public void withNoProjectLeftDiscoverSaysSoAndShowsTheCategories() throws Exception {
		String member = signedInMember().getJSONArray("profile").getJSONObject(0).getString("profile_id");
		// Votes directly on the site until the random-project request answers an empty array.
		// Twenty rounds bound the loop.
		for (int i = 0; i < 20; i++) {
			JSONArray left = JSONfunctions.getJSONfromURL(SITE + "api_projectFront_randomApi.html?profile_id=" + member)
					.getJSONArray("project");
			if (left.length() == 0) {
				break;
			}
			new Discover().vote_valider("6.0", member, left.getJSONObject(0).getString("id"));
		}
		main = Robolectric.setupActivity(MainActivity.class);
		// "not exist" is the toast Discover shows when no project is left.
		waitFor(() -> "not exist".equals(ShadowToast.getTextOfLatestToast()));
		// The switch to the categories screen is a pending transaction, so it is applied before
		// the check.
		main.getSupportFragmentManager().executePendingTransactions();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ListCategories);
	}
}
