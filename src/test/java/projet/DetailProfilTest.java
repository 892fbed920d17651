package projet;

import static com.pelnora.tunisiawebawards.TestSupport.signedInMember;
import static com.pelnora.tunisiawebawards.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RatingBar;

import com.pelnora.tunisiawebawards.R;

import jsonParse.JSONfunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailProfilTest {

	private static final String PORTAL = "http://www.contest-portal.example/";

	@Test
	public void aProjectLinkOfTheProfileTakesAVote() throws Exception {
		String member = signedInMember().getJSONArray("profile").getJSONObject(0).getString("profile_id");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailProfil.class);
		intent.putExtra("url", "profile_api_2.html");
		intent.putExtra("profile_name", "Salma Ben Ali");
		DetailProfil page = Robolectric.buildActivity(DetailProfil.class, intent).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webinfo);
		assertEquals(PORTAL + "profile_api_2.html", shadowOf(web).getLastLoadedUrl());
		assertEquals("Salma Ben Ali", page.getTitle().toString());

		WebViewClient client = shadowOf(web).getWebViewClient();
		client.shouldOverrideUrlLoading(web, PORTAL + "project_api_3.html");
		View panel = page.findViewById(R.id.avis);
		waitFor(() -> panel.getVisibility() == View.VISIBLE);
		((RatingBar) page.findViewById(R.id.ratingvote)).setRating(3);
		page.findViewById(R.id.btnvalider).performClick();
		waitFor(() -> "Ton vote a été enregistré ".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals("6.0", JSONfunctions.getJSONfromURL(PORTAL + "api_projectFront_checkVoteApi.html?profile_id="
				+ member + "&project_id=" + PORTAL + "project_api_3.html").getString("vote"));

		client.shouldOverrideUrlLoading(web, PORTAL + "project_api_2.html");
		waitFor(() -> panel.getVisibility() == View.VISIBLE);
		client.shouldOverrideUrlLoading(web, "http://www.example.org/");
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals("http://www.example.org/", shadowOf(web).getLastLoadedUrl());
	}
}
