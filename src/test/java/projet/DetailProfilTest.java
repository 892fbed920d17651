/*
 * Robolectric tests of the profile page. It loads the portal page named by the "url" extra and
 * takes its title from "profile_name". Links to project pages show a rating panel once the site
 * says the member hasn't voted, while other links hide the panel and load in the WebView. Failed
 * site requests count neither as a vote nor as a check passed.
 */
package projet;

import static com.pelnora.tunisiawebawards.TestSupport.DOWN;
import static com.pelnora.tunisiawebawards.TestSupport.baseUrl;
import static com.pelnora.tunisiawebawards.TestSupport.rate;
import static com.pelnora.tunisiawebawards.TestSupport.signedInMember;
import static com.pelnora.tunisiawebawards.TestSupport.voteOf;
import static com.pelnora.tunisiawebawards.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelnora.tunisiawebawards.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetailProfilTest {

	/**
	 * The host that prefixes the relative "url" extra.
	 */
	private static final String PORTAL = "http://www.contest-portal.example/";

	private DetailProfil open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailProfil.class);
		intent.putExtra("url", "profile_api_2.html");
		intent.putExtra("profile_name", "Salma Ben Ali");
		return Robolectric.buildActivity(DetailProfil.class, intent).setup().get();
	}

	@Test
	public void aProjectLinkOfTheProfileTakesAVote() throws Exception {
		String member = signedInMember().getJSONArray("profile").getJSONObject(0).getString("profile_id");
		DetailProfil page = open();
		WebView web = (WebView) page.findViewById(R.id.webinfo);
		assertEquals(PORTAL + "profile_api_2.html", shadowOf(web).getLastLoadedUrl());
		assertEquals("Salma Ben Ali", page.getTitle().toString());

		WebViewClient client = shadowOf(web).getWebViewClient();
		// Calling the client directly acts as a tap on a project link. The panel appears only
		// after the vote check returns from the site.
		client.shouldOverrideUrlLoading(web, PORTAL + "project_api_3.html");
		View panel = page.findViewById(R.id.avis);
		waitFor(() -> panel.getVisibility() == View.VISIBLE);
		rate(page, 3, true);
		// 3 stars are saved as "6.0", twice the stars.
		assertEquals("6.0", voteOf(member, PORTAL + "project_api_3.html"));

		// Another project the member hasn't rated shows the panel again.
		client.shouldOverrideUrlLoading(web, PORTAL + "project_api_2.html");
		waitFor(() -> panel.getVisibility() == View.VISIBLE);
		// A link outside the project pages hides the panel and is loaded as is.
		client.shouldOverrideUrlLoading(web, "http://www.example.org/");
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals("http://www.example.org/", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aVoteOrACheckThatCantReachTheSiteIsNotTakenForDone() throws Exception {
		signedInMember();
		DetailProfil page = open();
		WebView web = (WebView) page.findViewById(R.id.webinfo);
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.shouldOverrideUrlLoading(web, PORTAL + "project_api_3.html");
		View panel = page.findViewById(R.id.avis);
		waitFor(() -> panel.getVisibility() == View.VISIBLE);
		// BaseUrl is static in DetailProfil, so no instance is passed. The old value is kept and
		// restored in finally, whatever the outcome.
		String site = baseUrl(DetailProfil.class, null, DOWN);
		try {
			rate(page, 3, false);
			// When the vote check cannot reach the site, the panel is hidden rather than offered
			// as if the project were unrated.
			client.shouldOverrideUrlLoading(web, DOWN + "project_api_2.html");
			waitFor(() -> panel.getVisibility() == View.GONE);
		} finally {
			baseUrl(DetailProfil.class, null, site);
		}
	}
}
