/*
 * Shows one random contest project at a time in a WebView for the signed-in profile and lets the
 * user vote on it or skip to another. onCreateView reads the profile id and starts loadrandomurl.
 * That task's onPostExecute saves the project id and share link and calls loadwebview.
 * onPageFinished then closes the progress dialog and enables the vote and skip buttons. The vote
 * button opens dialognote, which runs addvote; addvote posts through vote_valider and, on success,
 * loads another random project. The fields profile_id, project_id, share_path and mProgressDialog
 * are shared by all of these steps.
 */
package com.pelnora.tunisiawebawards;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Discover extends SherlockFragment{

	private View view;
	private WebView webView;
	private Context context;
	private ProgressDialog mProgressDialog;
	/**
	 * project_id and share_path are replaced by each successful random load and then read by the
	 * vote dialog and the share action. note_value holds the last rating sent.
	 */
	private String profile_id,project_id,BaseUrl = "http://www.contest.example/",note_value,share_path;
	private RelativeLayout bg_notconnect;
	private RelativeLayout avis,passerProjet;
	public ConnectionDetector cd;
	public static ArrayList<HashMap<String, String>> detailprofil = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Takes the profile list held by MainActivity. On the online path its first entry must
		// exist and contain "profile_id".
		detailprofil = MainActivity.arraylist;
		
		view = inflater.inflate(R.layout.discover, container, false);
		
		context = view.getContext();
		
		bg_notconnect = (RelativeLayout) view.findViewById(R.id.bg_notconnect);
		webView = (WebView) view.findViewById(R.id.webinfo);
		
		setHasOptionsMenu(true);
			
		// Get the Action Bar Title
		int actionBarTitleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		
		// getIdentifier returns 0 when no such resource exists, and the lookup searches only this
		// fragment's view, so both checks guard against no title being found.
		if (actionBarTitleId > 0) {
			TextView title = (TextView) view.findViewById(actionBarTitleId);
			if (title != null) {
				title.setTextColor(Color.WHITE);
			}
		}
		
     cd = new ConnectionDetector(view.getContext());

    // When offline, the web view is hidden, no task runs and the buttons get no listeners.
    if (!cd.isConnectingToInternet()) {     	
      	webView.setVisibility(View.GONE);
		bg_notconnect.setBackgroundResource(R.drawable.bg_con_er);
		
      }else{
      		  // The same profile id is reused for every random load and every vote made from this
      		  // view.
      		  profile_id = detailprofil.get(0).get("profile_id");
		      // Load random url into WebView
		      new loadrandomurl().execute(BaseUrl+"api_projectFront_randomApi.html?profile_id="+profile_id);
		      		      
		     
              avis = (RelativeLayout) view.findViewById(R.id.avis);
              passerProjet = (RelativeLayout) view.findViewById(R.id.passer_projet);
              
              // Both buttons stay disabled until onPageFinished enables them, so a vote or a skip
              // cannot start before a project id and its page are loaded.
              avis.setEnabled(false);
              passerProjet.setEnabled(false);
              
              avis.setOnClickListener(new View.OnClickListener() {
          	@Override
      			public void onClick(View v) {
          		dialognote();
      				
      			}
          });
              
              passerProjet.setOnClickListener(new View.OnClickListener() {
              	@Override
          			public void onClick(View v) {
              		// Skipping requests another random project and shows the progress dialog again
              		// through the task's onPreExecute.
              		new loadrandomurl().execute(BaseUrl+"api_projectFront_randomApi.html?profile_id="+profile_id);
          			}
              });
                            
              TextView avisText = (TextView) view.findViewById(R.id.avistext);
              TextView Passer = (TextView) view.findViewById(R.id.passer);
              
              // The same typeface instance is applied to both button labels.
              final Typeface myriadPro = Typeface.createFromAsset(getActivity().getAssets(),"fonts/myriad_pro.ttf");
              avisText.setTypeface(myriadPro);
              Passer.setTypeface(myriadPro);
    
      	
      } 
		
		return view; 		
	}
	
	/**
	 * Loads a project page with JavaScript on and, once it finishes, releases the progress dialog
	 * and the two buttons.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void loadwebview(WebView webView,String url){
		
	    // Enable Javascript
	    WebSettings webSettings = webView.getSettings();
	    webSettings.setJavaScriptEnabled(true);
	    webView.setVisibility(View.VISIBLE);
	    
	    webView.loadUrl(url);
	    // The client is attached after loadUrl is called, but its callbacks still govern this load
	    // and every later navigation in the view.
	    webView.setWebViewClient(new WebViewClient() {
            
        	@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps followed links inside this WebView; returning true tells WebView the load
                // was handled here.
                view.loadUrl(url);
                return true;
            }
            
        	@Override
            public void onPageFinished(WebView view, String url) {
	        	
	        	// Closes the dialog opened by loadrandomurl's onPreExecute. It runs again for each
	        	// link followed within the page.
	        	mProgressDialog.dismiss();
	        	passerProjet.setEnabled(true);
	        	avis.setEnabled(true);
	        	
                }
            });
	}
	
	
	
	
	/**
	 * params[0] is the full request URL. The parsed entries are passed to onPostExecute through
	 * the listinfo field, not through the return value.
	 */
	private class loadrandomurl extends AsyncTask<String, Integer, String> {

		// Declare Variables
	        JSONObject jsonobject;
	        JSONArray jsonarray;
	        ArrayList<HashMap<String, String>> listinfo = new ArrayList<HashMap<String, String>>();

			@Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	           
	            progressdialog();
	            
	        }

			@Override
			protected String doInBackground(String... params) {
            
		        jsonobject = JSONfunctions.getJSONfromURL(params[0]);
				
		        // A failed fetch sets listinfo to null. A JSONException can instead leave it empty
		        // or partly filled.
		        if (jsonobject != null) {
		            try {
		                // Locate the array name in JSON
		                jsonarray = jsonobject.getJSONArray("project");
						
		                for (int i = 0; i < jsonarray.length(); i++) {
		                    HashMap<String, String> map = new HashMap<String, String>();
		                    jsonobject = jsonarray.getJSONObject(i);

		                    // The server's "id" and "url" keys are stored as "project_id" and
		                    // "project_url"; "share_url" and "note" keep their names.
		                    map.put("project_id", jsonobject.getString("id"));
		                    map.put("project_url", jsonobject.getString("url"));
		                    map.put("share_url", jsonobject.getString("share_url"));
		                    map.put("note", jsonobject.getString("note"));
		                    

		                    listinfo.add(map);
		                   
		                    
		                }
		            } catch (JSONException e) {
		            	Log.e("Error", e.getMessage());
		                e.printStackTrace();
		            }
					
				}else{
					listinfo = null; 
				}
				return null;
				
				
			}

	        @Override
	        protected void onPostExecute(String args) {
	        		
	        	// Only the first project in the reply is used, even if the array holds more.
	        	if (listinfo != null && !listinfo.isEmpty()) {
	        	
	        		project_id = listinfo.get(0).get("project_id"); 
	        		share_path = listinfo.get(0).get("share_url");
	        		
	        		final String noteproject = listinfo.get(0).get("note");
					
					System.out.println("noteproject ="+noteproject);
	        		
					// Show the vote button only if the project has not been rated yet
					if (noteproject.indexOf("false") != -1) {  			
	    	    	    // The page loads in both branches. Only the vote button's visibility
	    	    	    // depends on whether the note text contains "false" anywhere.
	    	    	    loadwebview(webView,listinfo.get(0).get("project_url"));
	    	    	    avis.setVisibility(View.VISIBLE);
	    	    	  
	    	    	 } else {
	    	    		loadwebview(webView,listinfo.get(0).get("project_url"));
	    	    		avis.setVisibility(View.GONE);
	    	    		
	    	    	}
	        	
	        	}else{
	        		// With no project to show, the progress dialog is closed here, because no page
	        		// load will reach onPageFinished. MainActivity is then switched to its item 2.
	        		webView.setVisibility(View.GONE);
	        		Toast toast = Toast.makeText(context, "not exist", Toast.LENGTH_SHORT);
	        		toast.show();
	        		
	        		((MainActivity)getActivity()).selectItem(2);
	        		mProgressDialog.dismiss();
	        		
	        	}

	        }   
	}
	
	/**
	 * Shows a rating dialog. Pressing OK sends the vote for the current profile and project, then
	 * closes the dialog.
	 */
	private void dialognote(){
		
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.note_project);
		Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
 		final RatingBar note = (RatingBar) dialog.findViewById(R.id.ratingvote);

 		// if button is clicked, close the custom dialog
 		dialogButton.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				
 			// The RatingBar value is doubled before sending. For example, 3.5 stars becomes the
 			// string "7.0".
 			note_value = Float.toString(note.getRating()*2);	
 				
 			// Start Add Vote
 			new addvote().execute(note_value,profile_id,project_id);
 			
 			dialog.dismiss();
 			}
 		});
		
		dialog.show();
				
	}
	
	/**
	 * Called from addvote's worker thread. It posts the three values as a URL-encoded form and
	 * parses the response body into JSON. On ClientProtocolException or IOException it returns
	 * null.
	 */
	public JSONObject vote_valider(String NOTE_VALUE, String PROFILE_ID,
			String PROJECT_ID) {

		// Create response Json object here

		JSONObject reponse = null;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(BaseUrl + "api_projectFront_voteApi.html");

		try {
			// Add your data
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("note_value", NOTE_VALUE));
			nameValuePairs.add(new BasicNameValuePair("profile_id", PROFILE_ID));
			nameValuePairs.add(new BasicNameValuePair("project_id", PROJECT_ID));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();

			// The response stream is handed to ConnectScreen for parsing into a JSON object.
			reponse = ConnectScreen.convertStreamToJSONObject(is);

		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}

		return reponse;
	}

	/**
	 * Creates a new dialog on each call and replaces the field, so later dismiss calls reach only
	 * the newest one.
	 */
	public void progressdialog(){
		
		mProgressDialog = new ProgressDialog(view.getContext());
        // Set progressdialog title
        mProgressDialog.setTitle("Contest App");
        // Set progressdialog message
        mProgressDialog.setMessage("Chargement...");
        mProgressDialog.setIndeterminate(false);
        // Show progressdialog
        mProgressDialog.show();
        
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu items for use in the action bar
    	inflater.inflate(R.menu.link_menu, menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
      case R.id.linkmenu:    	
    	     Intent i = new Intent(android.content.Intent.ACTION_SEND);
    	     i.setType("text/plain");
    	     i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Sharing URL");
    	     // Shares the link of the last project loaded. It is null until a random load
    	     // succeeds.
    	     i.putExtra(android.content.Intent.EXTRA_TEXT, share_path); 
    	     context.startActivity(Intent.createChooser(i, "Share URL"));	     
    	     
        return true;
        
      default:
        return super.onOptionsItemSelected(item);
      }
    }
    
    @Override
	public void onDestroy()
	{
	    super.onDestroy();
	    bg_notconnect = null;
	    System.gc();
	}
	
	
	/**
	 * Sends a vote off the UI thread, then either reports failure or moves on to a new random
	 * project.
	 */
	private class addvote extends AsyncTask<String, Integer, JSONObject> {

		@Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }
	    
		@Override
	     protected JSONObject doInBackground(String... params) {
			 
			return vote_valider(params[0],params[1],params[2]);
	     }
	    
		@Override
	     protected void onPostExecute(JSONObject result) {
	       
			// Any response whose JSON text contains "error" anywhere, even inside a value, counts
			// as a failure, as does a null result. In that case no new project is loaded.
			if (result == null || result.toString().indexOf("error") != -1) {
				Toast.makeText(context, "Ton vote n'a pas été enregistré", Toast.LENGTH_SHORT).show();
				return;
			}
	    	// Load random url into WebView
			new loadrandomurl().execute(BaseUrl+"api_projectFront_randomApi.html?profile_id="+profile_id);
	     }
	    
		}
	

}
