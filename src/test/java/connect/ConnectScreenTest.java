/*
 * Robolectric tests of the sign-in screen: sign-in by email with its form checks and a wrong pair,
 * registration through a dialog, Facebook sign-in with a second step the first time, an
 * unreachable site, and Back. Every success is checked by the MainActivity start and by parsing
 * the profile saved under "UserData" with MainActivity.getdetailprofil. The email tests rely on an
 * account that already exists on the site.
 */
package connect;

import static com.pelnora.tunisiawebawards.TestSupport.DOWN;
import static com.pelnora.tunisiawebawards.TestSupport.baseUrl;
import static com.pelnora.tunisiawebawards.TestSupport.newEmail;
import static com.pelnora.tunisiawebawards.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.facebook.Session;
import com.pelnora.tunisiawebawards.MainActivity;
import com.pelnora.tunisiawebawards.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConnectScreenTest {

	/**
	 * JUnit creates a new test instance for every test method, so each test gets a fresh screen.
	 */
	private final ConnectScreen screen = Robolectric.setupActivity(ConnectScreen.class);

	@After
	public void signInNoOne() {
		// The Facebook account is static, so it is cleared after every test. The test without an
		// account depends on this.
		Session.setAccount(null);
	}

	private void signIn(String email, String pwd) {
		((EditText) screen.findViewById(R.id.emailconnect)).setText(email);
		((EditText) screen.findViewById(R.id.pwdconnect)).setText(pwd);
		screen.findViewById(R.id.connect_simple).performClick();
	}

	/**
	 * The wait only peeks at the started activity, and the assertion then takes it. Taking it lets
	 * a later call in the same test wait for the next start.
	 */
	private void assertOnMainScreenWith(String firstname) throws Exception {
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		String saved = screen.getSharedPreferences("UserData", 0).getString("detailprofil", "");
		assertEquals(firstname, MainActivity.getdetailprofil(new org.json.JSONObject(saved), "0").get(0)
				.get("profile_firstname"));
	}

	/**
	 * The toasts that need the site come after a background request, so they are waited for.
	 */
	private void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	// fills the registration form: January goes out as month 1
	private AlertDialog register(String email) {
		// The spinner choice is read only when the form is sent, because its listener does
		// nothing.
		screen.findViewById(R.id.inscription).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.nom)).setText("Jaziri");
		((EditText) dialog.findViewById(R.id.prenom)).setText("Sami");
		((EditText) dialog.findViewById(R.id.email)).setText(email);
		((EditText) dialog.findViewById(R.id.pwd)).setText("motdepasse");
		((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(1994, 0, 20);
		((Spinner) dialog.findViewById(R.id.spinner1)).setSelection(22);
		dialog.findViewById(R.id.valider).performClick();
		return dialog;
	}

	@Test
	public void aMemberSignsInByEmail() throws Exception {
		signIn("amine@contest.example", "sfax2014");
		assertOnMainScreenWith("Amine");
	}

	@Test
	public void signInChecksTheFormAndRefusesAWrongPair() {
		// The local checks answer at once, so no wait is needed. An empty email is caught first,
		// then an empty password, then an address without "@".
		signIn("", "x");
		assertEquals("Vérifier ton adresse email", ShadowToast.getTextOfLatestToast());
		signIn("amine@contest.example", "");
		assertEquals("Vérifier ton mot de passe", ShadowToast.getTextOfLatestToast());
		signIn("amine-contest.example", "x");
		assertEquals("Vérifier ton email", ShadowToast.getTextOfLatestToast());
		// A refusal from the local checks leaves the connect button enabled.
		assertTrue(screen.findViewById(R.id.connect_simple).isEnabled());
		// Only the wrong password needs the site. After it, no activity has been started.
		signIn("amine@contest.example", "mauvais");
		waitForToast("Adresse email ou mot de passe incorrect !");
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void aNewMemberRegistersByEmailAndThenSignsIn() throws Exception {
		// A new address on every run means registration never meets a taken email.
		String email = newEmail();
		register(email);
		assertOnMainScreenWith("Sami");
		// After registering, the same address and password sign in again.
		signIn(email, "motdepasse");
		assertOnMainScreenWith("Sami");
	}

	@Test
	public void registrationChecksTheFormAndRefusesATakenEmail() {
		screen.findViewById(R.id.inscription).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Sending the empty form reports the name first and keeps the dialog open.
		dialog.findViewById(R.id.valider).performClick();
		assertEquals("Vérifier ton nom", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		// A taken email is refused with the same toast as a wrong sign-in pair.
		register("amine@contest.example");
		waitForToast("Adresse email ou mot de passe incorrect !");
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	/**
	 * Puts an account map in Session, then taps the Facebook button.
	 */
	private void facebookSignIn(String id) {
		Map<String, Object> account = new HashMap<String, Object>();
		account.put("id", id);
		account.put("first_name", "Yassine");
		account.put("last_name", "Chaabane");
		account.put("link", "https://facebook.example/" + id);
		account.put("gender", "male");
		Session.setAccount(account);
		screen.findViewById(R.id.connect_facebook).performClick();
	}

	@Test
	public void aNewFacebookMemberCompletesStepTwoThenGoesStraightIn() throws Exception {
		// A nanoTime id makes the account unknown to the site, so the step-two form appears.
		String id = String.valueOf(System.nanoTime());
		facebookSignIn(id);
		// the step-2 form follows the sign-in progress dialog
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.datePicker) != null);
		// Step two asks only for an email and a birth date; the name comes from the account.
		AlertDialog step2 = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) step2.findViewById(R.id.email)).setText(newEmail());
		((DatePicker) step2.findViewById(R.id.datePicker)).updateDate(1990, 0, 31);
		step2.findViewById(R.id.valider).performClick();
		assertOnMainScreenWith("Yassine");

		// known now: no step 2 before the main screen
		facebookSignIn(id);
		// This passes again because the first start was already taken by the previous assertion.
		assertOnMainScreenWith("Yassine");
	}

	@Test
	public void aFacebookSignInThatCantReachTheSiteSaysSo() throws Exception {
		// BaseUrl is changed on this screen instance before the Facebook sign-in.
		baseUrl(ConnectScreen.class, screen, DOWN);
		facebookSignIn(String.valueOf(System.nanoTime()));
		waitForToast("Vérifier ta connexion internet");
		// The Facebook button is enabled again after the failure so the member can retry.
		assertTrue(screen.findViewById(R.id.connect_facebook).isEnabled());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void withNoFacebookAccountTheButtonComesBackAndBackGoesHome() {
		// With no account set, the button comes back enabled and nothing is started.
		screen.findViewById(R.id.connect_facebook).performClick();
		assertTrue(screen.findViewById(R.id.connect_facebook).isEnabled());
		assertNull(shadowOf(screen).getNextStartedActivity());

		// Back starts an intent with the home category.
		screen.onBackPressed();
		assertTrue(shadowOf(screen).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}
}
