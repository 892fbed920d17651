/*
 * Fragment that shows a web page in a WebView when a connection is available, or an error
 * background when it is not. When online, onCreateView opens the shared static progress dialog and
 * then loads the page. The installed WebViewClient keeps link clicks inside the same view and
 * dismisses that dialog whenever a page finishes loading.
 */
package lorleTec;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.pelnora.tunisiawebawards.R;

import connect.ConnectionDetector;

public class ListJury extends SherlockFragment {

	private View view;
	private WebView webView;

	public ConnectionDetector cd;
	/**
	 * Static so that the static loadwebview callback can reach it. progressdialog() must run
	 * before a page finishes, or onPageFinished has no dialog to dismiss.
	 */
	private static ProgressDialog mProgressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.listjury, container, false);
		String url = "http://www.contest-portal.example/jury.html";

		RelativeLayout bg_notconnect = (RelativeLayout) view
				.findViewById(R.id.bg_notconnect);

		webView = (WebView) view.findViewById(R.id.webinfo);
		cd = new ConnectionDetector(view.getContext());
		if (!cd.isConnectingToInternet()) {
			webView.setVisibility(View.GONE);
			bg_notconnect.setBackgroundResource(R.drawable.bg_con_er);
		} else {

			progressdialog();
			loadwebview(webView, url);
		}

		return view;
	}

	@SuppressLint("SetJavaScriptEnabled")
	public static void loadwebview(WebView webView, String url) {

		webView.getSettings().setJavaScriptEnabled(true);

		webView.setVisibility(View.VISIBLE);
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);

				// Loading the URL here and returning true keeps navigation inside this WebView
				// instead of handing it to another app.
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				mProgressDialog.dismiss();
			}
		});
	}

	public void progressdialog() {

		mProgressDialog = new ProgressDialog(view.getContext());
		mProgressDialog.setTitle("Contest Portal");
		mProgressDialog.setMessage("Chargement...");
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		view = null;

		System.gc();
	}
}
