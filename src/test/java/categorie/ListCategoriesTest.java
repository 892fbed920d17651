/*
 * Robolectric tests of the categories screen, opened through MainActivity.selectItem(2) for a
 * newly registered member. They check the row contents, the project list a row opens, the shared
 * text, the toast shown when the fragment's site address points to an unreachable host, and the
 * alternating row backgrounds.
 */
package categorie;

import static com.pelnora.tunisiawebawards.TestSupport.DOWN;
import static com.pelnora.tunisiawebawards.TestSupport.baseUrl;
import static com.pelnora.tunisiawebawards.TestSupport.share;
import static com.pelnora.tunisiawebawards.TestSupport.signedInMember;
import static com.pelnora.tunisiawebawards.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnora.tunisiawebawards.MainActivity;
import com.pelnora.tunisiawebawards.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import projet.ListProjets;

@RunWith(RobolectricTestRunner.class)
public class ListCategoriesTest {

	/**
	 * The field is kept so the tests can read the activities it started and its share text.
	 */
	private MainActivity main;

	// the categories screen of a signed-in member, from the main screen's menu
	private ListView openCategories() {
		signedInMember();
		main = Robolectric.setupActivity(MainActivity.class);
		// selectItem only schedules the fragment change. Running the pending transactions applies
		// it, so the list view can be found.
		main.selectItem(2);
		main.getSupportFragmentManager().executePendingTransactions();
		ListView list = (ListView) main.findViewById(R.id.listcategories);
		// The adapter is set only after the site answers on another thread, so the main looper is
		// run until it appears.
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void eachCategoryShowsItsProjectCountAndOpensItsProjects() {
		ListView list = openCategories();
		// The site's data holds three categories.
		assertEquals(3, list.getAdapter().getCount());

		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Sites institutionnels", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("2", ((TextView) row.findViewById(R.id.nbrprojet)).getText().toString());
		ImageView icon = (ImageView) row.findViewById(R.id.picture);
		// The icon is fetched on the image pool and posted back to the main thread, so its arrival
		// has to be waited for.
		waitFor(() -> icon.getDrawable() != null);

		// In this data the row at position 1 is the category whose id is "2". The click starts
		// ListProjets with that id as an extra.
		list.getAdapter().getView(1, null, list).performClick();
		Intent projects = shadowOf(main).getNextStartedActivity();
		assertEquals(ListProjets.class.getName(), projects.getComponent().getClassName());
		assertEquals("2", projects.getStringExtra("id_categorie"));

		// On this screen the shared text is the site's address.
		assertEquals("http://www.contest.example", share(main));
	}

	@Test
	public void whenTheSiteCantBeReachedTheScreenSaysThereIsNoCategory() throws Exception {
		signedInMember();
		main = Robolectric.setupActivity(MainActivity.class);
		ListCategories categories = new ListCategories();
		// The BaseUrl field is changed on this instance before it is attached, so its very first
		// request goes to the unreachable host.
		baseUrl(ListCategories.class, categories, DOWN);
		// The fragment is added directly because selectItem would create its own instance, whose
		// address could not be set in advance.
		main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, categories).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		waitFor(() -> "Aucune Boutique disponible".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aRowShadeDependsOnItsPositionOnly() {
		ListView list = openCategories();
		// The positions are repeated and out of order to show that the shade depends only on
		// parity and not on call order. Odd positions give bg_listcategories2, and 0 and 2 give
		// bg_listcategories3.
		for (int position : new int[] { 1, 1, 0, 2, 0 }) {
			View row = list.getAdapter().getView(position, null, list);
			assertEquals(position % 2 == 1 ? R.drawable.bg_listcategories2 : R.drawable.bg_listcategories3,
					shadowOf(row.findViewById(R.id.bg_item).getBackground()).getCreatedFromResId());
		}
	}
}
