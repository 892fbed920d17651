package projet;

import static com.pelnora.tunisiawebawards.TestSupport.DOWN;
import static com.pelnora.tunisiawebawards.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnora.tunisiawebawards.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListProjetsTest {

	private static final String SITE = "http://www.contest.example/";

	private ListView open(String category, String site) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListProjets.class);
		intent.putExtra("id_categorie", category);
		ActivityController<ListProjets> screen = Robolectric.buildActivity(ListProjets.class, intent);
		screen.get().BaseUrl = site;
		return (ListView) screen.setup().get().findViewById(R.id.listcategories);
	}

	private Intent started(View row, int id) {
		row.findViewById(id).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void eachProjectRowOpensTheProjectAndItsAuthor() {
		ListView list = open("1", SITE);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Office du tourisme", ((TextView) row.findViewById(R.id.titre)).getText().toString());
		assertEquals("Salma Ben Ali", ((TextView) row.findViewById(R.id.nom_profil)).getText().toString());

		for (int id : new int[] { R.id.titre, R.id.couverture, R.id.nom_profil, R.id.projetdetail }) {
			Intent project = started(row, id);
			assertEquals(DetailProjet.class.getName(), project.getComponent().getClassName());
			assertEquals("project_api_2.html", project.getStringExtra("url"));
			assertEquals("project_2.html", project.getStringExtra("share_url"));
			assertEquals("Office du tourisme", project.getStringExtra("project_title"));
		}
		Intent author = started(row, R.id.profildetail);
		assertEquals(DetailProfil.class.getName(), author.getComponent().getClassName());
		assertEquals("profile_api_2.html", author.getStringExtra("url"));
		assertEquals("Salma Ben Ali", author.getStringExtra("profile_name"));
	}

	@Test
	public void aCategoryWithNoProjectOrASiteThatCantBeReachedSaysSo() {
		// category 3 has none; category 1 has two, but the site can't be reached
		for (String[] category : new String[][] { { "3", SITE }, { "1", DOWN } }) {
			ShadowToast.reset();
			ListView list = open(category[0], category[1]);
			waitFor(() -> "Aucun projet disponible".equals(ShadowToast.getTextOfLatestToast()));
			assertNull(list.getAdapter());
		}
	}

	@Test
	public void onlyLongerTitlesAreCutAndTheShadeFollowsThePosition() {
		ArrayList<HashMap<String, String>> projects = new ArrayList<HashMap<String, String>>();
		for (String title : new String[] { "Vingt caractères pil", "Vingt-et-un caractère" }) {
			HashMap<String, String> project = new HashMap<String, String>();
			project.put("project_title", title);
			projects.add(project);
		}
		ListViewAdapter adapter = new ListViewAdapter(RuntimeEnvironment.getApplication(), projects);
		ListView parent = new ListView(RuntimeEnvironment.getApplication());
		for (int position : new int[] { 1, 1, 0, 0 }) {
			View row = adapter.getView(position, null, parent);
			assertEquals(position == 0 ? "Vingt caractères pil" : "Vingt-et-un caractèr...",
					((TextView) row.findViewById(R.id.titre)).getText().toString());
			assertEquals(position == 1, row.findViewById(R.id.bg_item).getBackground() instanceof ColorDrawable);
		}
	}
}
