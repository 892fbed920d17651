package projet;

import static com.pelnora.tunisiawebawards.TestSupport.DOWN;
import static com.pelnora.tunisiawebawards.TestSupport.baseUrl;
import static com.pelnora.tunisiawebawards.TestSupport.rate;
import static com.pelnora.tunisiawebawards.TestSupport.share;
import static com.pelnora.tunisiawebawards.TestSupport.signedInMember;
import static com.pelnora.tunisiawebawards.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.pelnora.tunisiawebawards.R;

import jsonParse.JSONfunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class DetailProjetTest {

	private static final String PORTAL = "http://www.contest-portal.example/";

	private DetailProjet open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailProjet.class);
		intent.putExtra("url", "project_api_2.html");
		intent.putExtra("share_url", "project_2.html");
		intent.putExtra("project_title", "Office du tourisme");
		return Robolectric.buildActivity(DetailProjet.class, intent).setup().get();
	}

	private double score() throws Exception {
		return JSONfunctions.getJSONfromURL("http://www.contest.example/api_projectFront_listApi.html?category=1")
				.getJSONArray("projects").getJSONObject(1).getDouble("project_score");
	}

	@Test
	public void aMemberVotesOnceOnAProjectPage() throws Exception {
		signedInMember();
		double before = score();
		DetailProjet page = open();
		assertEquals(PORTAL + "project_api_2.html", shadowOf((WebView) page.findViewById(R.id.webinfo)).getLastLoadedUrl());
		View panel = page.findViewById(R.id.avis);
		waitFor(() -> panel.getVisibility() == View.VISIBLE);

		rate(page, 5, true);
		assertTrue(score() > before);

		DetailProjet again = open();
		waitFor(() -> "1".equals(again.verif_user_vote));
		assertEquals(View.GONE, again.findViewById(R.id.avis).getVisibility());
		assertEquals(PORTAL + "project_2.html", share(again));
		again.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(again.isFinishing());
	}

	@Test
	public void aVoteOrACheckThatCantReachTheSiteIsNotTakenForDone() throws Exception {
		signedInMember();
		DetailProjet page = open();
		waitFor(() -> page.findViewById(R.id.avis).getVisibility() == View.VISIBLE);
		String site = baseUrl(DetailProjet.class, null, DOWN);
		try {
			rate(page, 4, false);
			DetailProjet again = open();
			waitFor(() -> "1".equals(again.verif_user_vote));
			assertEquals(View.GONE, again.findViewById(R.id.avis).getVisibility());
		} finally {
			baseUrl(DetailProjet.class, null, site);
		}
	}
}
