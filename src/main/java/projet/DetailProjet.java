/*
 * Activity that shows a project page in a WebView and lets the user rate that project. onCreate
 * builds the page and share URLs from the intent extras and reads profile_id from the saved
 * profile JSON. When online, it loads the page and starts verifVote, whose reply decides whether
 * the rating panel appears. The validate button is wired only when online; it starts addvote,
 * which posts the score through vote_valider off the UI thread and reports the outcome in a toast.
 */
package projet;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.pelnora.tunisiawebawards.MainActivity;
import com.pelnora.tunisiawebawards.R;

import connect.ConnectScreen;
import connect.ConnectionDetector;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jsonParse.JSONfunctions;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DetailProjet extends SherlockActivity {

	private RatingBar ratingvote;
	private String note_value;
	public String profile_id;

	public ConnectionDetector cd;

	public ImageView valider;
	public Context context;
	/**
	 * Starts as "0" and is overwritten by verifVote when the vote check completes.
	 */
	public String verif_user_vote = "0";

	public RelativeLayout bg_notconnect;
	private WebView webView;
	private ProgressDialog mProgressDialog;
	public RelativeLayout avis;
	public String url;
	/**
	 * Absolute address shared by the link menu item, built from the "share_url" extra.
	 */
	public String share_path;

	public static ArrayList<HashMap<String, String>> user = null;
	public static ArrayList<HashMap<String, String>> service;
	private static String BaseUrl = "http://www.contest-portal.example/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		setContentView(R.layout.detailprojet);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		bg_notconnect = (RelativeLayout) findViewById(R.id.bg_notconnect);
		webView = (WebView) findViewById(R.id.webinfo);

		avis = (RelativeLayout) findViewById(R.id.avis);
		ratingvote = (RatingBar) findViewById(R.id.ratingvote);
		valider = (ImageView) findViewById(R.id.btnvalider);
		avis.setVisibility(View.GONE);

		Bundle extra = getIntent().getExtras();
		// Both extras are paths relative to BaseUrl.
		share_path = BaseUrl + extra.getString("share_url");
		url = BaseUrl + extra.getString("url");
		JSONObject detailprofil = null;
		String detail = getSharedPreferences("UserData", MODE_PRIVATE).getString("detailprofil",
				"");
		// If parsing fails, detailprofil stays null and is still passed to getdetailprofil.
		try {
			detailprofil = new JSONObject(detail);

		} catch (Throwable t) {
			Log.e("My App", "Could not parse malformed JSON: \"" + detailprofil
					+ "\"");
		}
		user = MainActivity.getdetailprofil(detailprofil, "0");
		// Unlike the profile screen, profile_id is read here whether or not a connection is
		// available, from the first parsed entry.
		profile_id = user.get(0).get("profile_id");

		// getIdentifier returns 0 when no such id exists, hence the check.
		int actionBarTitleId = Resources.getSystem().getIdentifier(
				"action_bar_title", "id", "android");

		if (actionBarTitleId > 0) {
			TextView title = (TextView) findViewById(actionBarTitleId);
			if (title != null) {
				title.setTextColor(Color.WHITE); // you can use whatever color
													// you want
			}
		}

		setTitle(extra.getString("project_title"));

		cd = new ConnectionDetector(DetailProjet.this);
		if (!cd.isConnectingToInternet()) {
			webView.setVisibility(View.GONE);
			bg_notconnect.setBackgroundResource(R.drawable.bg_con_er);

		} else {

			progressdialog();
			loadwebview(webView, url);
			// The check sends the page URL URL-encoded as project_id; a vote later sends the same
			// URL as a form value.
			new verifVote().execute(BaseUrl
					+ "api_projectFront_checkVoteApi.html?profile_id="
					+ profile_id + "&project_id=" + Uri.encode(url));

			valider.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {

					// Doubles the star rating, e.g. 4 stars becomes the string "8.0".
					note_value = Float.toString(ratingvote.getRating() * 2);
					new addvote().execute(note_value, profile_id, url);

				}
			});
		}

	}

	/**
	 * Posts the three values as a URL-encoded form to the vote API and parses the reply with
	 * ConnectScreen.convertStreamToJSONObject. Protocol and I/O errors leave the result null. The
	 * request blocks, so it is called from addvote.doInBackground.
	 */
	public JSONObject vote_valider(String NOTE_VALUE, String PROFILE_ID,
			String PROJECT_ID) {
		JSONObject reponse = null;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(BaseUrl
				+ "api_projectFront_urlVoteApi.html");
		try {
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("note_value", NOTE_VALUE));
			nameValuePairs.add(new BasicNameValuePair("profile_id", PROFILE_ID));
			nameValuePairs.add(new BasicNameValuePair("project_id", PROJECT_ID));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();

			reponse = ConnectScreen.convertStreamToJSONObject(is);

		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return reponse;
	}

	/**
	 * Its parameters are, in order, the score, the profile id and the project URL.
	 */
	private class addvote extends AsyncTask<String, Integer, JSONObject> {

		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected JSONObject doInBackground(String... params) {

			return vote_valider(params[0], params[1], params[2]);

		}

		protected void onPostExecute(JSONObject result) {
			// A null reply, or one containing "error", counts as a failure. Otherwise the rating
			// panel is hidden and a success toast is shown.
			if (result == null || result.toString().indexOf("error") != -1) {
				Toast.makeText(getApplicationContext(),
						"Ton vote n'a pas été enregistré", Toast.LENGTH_LONG).show();
				return;
			}
			avis.setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(),
					"Ton vote a été enregistré ", Toast.LENGTH_LONG).show();
		};
	}

	/**
	 * Enables JavaScript, shows the WebView and loads url. It then installs a client that keeps
	 * links inside this view and closes the progress dialog when a page finishes.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void loadwebview(WebView webView, String url) {

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVisibility(View.VISIBLE);
		webView.loadUrl(url);

		webView.setWebViewClient(new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Only links containing BaseUrl are loaded. Any other link is dropped, because
				// returning true stops the WebView from handling it.
				if (url.indexOf(BaseUrl) != -1) {

					view.loadUrl(url);
				}
				return true;
			}

			public void onPageFinished(WebView view, String url) {

				// Relies on progressdialog() having run, which onCreate does before loading.
				mProgressDialog.dismiss();// close it on your own ProgressDialog

			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home and share cases report the click as handled; the default case finishes the
		// activity but returns false.
		boolean result = false;
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			result = true;
			break;
		case R.id.linkmenu:

			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing URL");
			// Shares the project's own address, built in onCreate.
			sendIntent.putExtra(Intent.EXTRA_TEXT, share_path);
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, "Share URL"));
			result = true;
			break;
		default:
			finish();
			break;
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		bg_notconnect = null;
		System.gc();
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.link_menu, menu);

		return true;
	}

	/**
	 * Finishes directly, without calling super.onBackPressed.
	 */
	public void onBackPressed() {
		bg_notconnect = null;
		System.gc();
		finish();
	}

	/**
	 * Fetches the vote-check reply off the UI thread with JSONfunctions.getJSONfromURL, then
	 * updates the panel and verif_user_vote from it.
	 */
	private class verifVote extends AsyncTask<String, Integer, JSONObject> {

		JSONObject jsonobject;

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... urls) {

			jsonobject = JSONfunctions.getJSONfromURL(urls[0]);
			return jsonobject;

		}

		protected void onPostExecute(JSONObject result) {
			System.out.println("result" + result);
			// Only a reply containing "false" shows the panel and sets "0". A null or any other
			// reply hides it and sets "1".
			if (result == null || result.toString().indexOf("false") == -1) {
				verif_user_vote = "1";
				avis.setVisibility(View.GONE);
			} else {
				verif_user_vote = "0";
				avis.setVisibility(View.VISIBLE);
			}
		};
	}

	/**
	 * Must run before loadwebview so that onPageFinished has a dialog to dismiss.
	 */
	public void progressdialog() {

		mProgressDialog = new ProgressDialog(DetailProjet.this);
		mProgressDialog.setTitle("Contest Portal");
		mProgressDialog.setMessage("Chargement...");
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.show();

	}
}
