/*
 * Shows a list of contest categories fetched from the server, or an offline background when there
 * is no connection. When a connection exists, onCreateView starts a Loadcategories task. The task
 * shows a progress dialog, downloads the category JSON on a background thread, and turns each
 * entry into a map. It then hands that list to ListViewAdapter on the list view. The options menu
 * adds a share action for the site address.
 */
package categorie;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.pelnora.tunisiawebawards.R;

import connect.ConnectionDetector;

import java.util.ArrayList;
import java.util.HashMap;

import jsonParse.JSONfunctions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListCategories extends SherlockFragment{
	
	private View view;
	private Context context;
	/**
	 * Base address of the server API; Loadcategories appends the endpoint name to it.
	 */
	private String BaseUrl = "http://www.contest.example/";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.listcategories, container, false);
		
		// Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
		// invoked, so the share item would not appear.
		setHasOptionsMenu(true);			
		// Kept so the share handler can start the chooser activity after onCreateView has
		// returned.
		context = view.getContext();
		
		RelativeLayout list_bg = (RelativeLayout) view.findViewById(R.id.bg_notconnect);
		
		final ConnectionDetector cd = new ConnectionDetector(view.getContext());
		
		// When offline, only the error background is set and no task runs, so the list stays empty
		// and no dialog or toast appears.
		if (!cd.isConnectingToInternet()) {     	
			list_bg.setBackgroundResource(R.drawable.bg_con_er);
			
	     }else{
	    	 new Loadcategories().execute();
	     }
    

		return  view;
	}
	
	/**
	 * Each instance runs once. Its fields are filled in doInBackground on a worker thread and read
	 * in onPostExecute on the UI thread.
	 */
	private class Loadcategories extends AsyncTask<Void, Void, Void> {

		// Declare Variables
	        JSONObject jsonobject;
	        JSONArray jsonarray;
	        ListView listview;
	        ProgressDialog mProgressDialog;
	        ListViewAdapter adapter;
	        ArrayList<HashMap<String, String>> arraylist;

			@Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            // Create a progressdialog
	            mProgressDialog = new ProgressDialog(view.getContext());
	            // Set progressdialog title
	            mProgressDialog.setTitle("Catégories");
	            // Set progressdialog message
	            mProgressDialog.setMessage("Chargement...");
	            mProgressDialog.setIndeterminate(false);
	            // Show progressdialog
	            mProgressDialog.show();
	        }

	        @Override
	        protected Void doInBackground(Void... params) {

	            // Create an array
	        	arraylist = new ArrayList<HashMap<String, String>>();
	            // Retrieve JSON Objects from the given URL address
	            jsonobject = JSONfunctions.getJSONfromURL(BaseUrl+"api_category_liste.html");
	            // A failed fetch returns here with arraylist still empty, which onPostExecute
	            // reports with a toast.
	            if (jsonobject == null) {
	            	return null;
	            }

	            // A JSONException, such as a missing key, ends the loop early. Maps added before
	            // it stay in arraylist. For example, if the third entry lacks "icon", the first
	            // two categories are still shown.
	            try {
	                // Locate the array name in JSON
	                jsonarray = jsonobject.getJSONArray("categories");

	                for (int i = 0; i < jsonarray.length(); i++) {
	                    HashMap<String, String> map = new HashMap<String, String>();
	                    // The outer jsonobject reference is reused for each array element, because
	                    // the root object is no longer needed once the array is found.
	                    jsonobject = jsonarray.getJSONObject(i);

	                    // These four keys are the ones ListViewAdapter reads: "value" and "total"
	                    // for text, "icon" for the image, and "id" for the click.
	                    map.put("id", jsonobject.getString("id"));
	                    map.put("value", jsonobject.getString("value"));
	                    map.put("total", jsonobject.getString("total"));
	                    map.put("icon", jsonobject.getString("icon"));

	                    arraylist.add(map);


	                }
	            } catch (JSONException e) {
	            	Log.e("Error", e.getMessage());
	                e.printStackTrace();
	            }
	            return null;
	        }

	        @Override
	        protected void onPostExecute(Void args) {
	        	mProgressDialog.dismiss();
	        	// Covers both a failed fetch and a server reply with no categories.
	        	if(arraylist.size() < 1){
	    			Toast toast = Toast.makeText(getActivity(), "Aucune Boutique disponible", Toast.LENGTH_SHORT);
	    			toast.show();
	    			mProgressDialog.dismiss();
	    		}else{
	    			updateViewList(arraylist);
	    		}

	        }
	        
	        /**
	         * Looks up the list view again and builds a fresh adapter from the given list on each
	         * call.
	         */
	        public void updateViewList(ArrayList<HashMap<String, String>> e) {
	        	// Locate the listview in listcategories.xml
	            listview = (ListView) view.findViewById(R.id.listcategories);
	            // Pass the results into ListViewAdapter.java
	            adapter = new ListViewAdapter(view.getContext(), e);
	            // Set the adapter to the ListView
	            listview.setAdapter(adapter);
	        }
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
    	    // Shares the fixed site address as plain text through the system chooser.
    	    Intent i = new Intent(android.content.Intent.ACTION_SEND);
    	    i.setType("text/plain");
    	    i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Sharing URL");
    	    i.putExtra(android.content.Intent.EXTRA_TEXT, "http://www.contest.example"); 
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
	    // Drops the fragment's reference to its inflated layout once the fragment is destroyed.
	    view = null;    
	    
	    System.gc();
	}
    
}
