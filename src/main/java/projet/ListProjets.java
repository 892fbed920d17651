/*
 * Shows the projects of one category, which arrives in the launching intent's "id_categorie"
 * extra. onCreate sets up the action bar and, if a connection is reported, starts the background
 * task with a category-specific URL; otherwise it shows an error background. The task fills the
 * static arraylist in the background, and onPostExecute then either shows a "no project" toast or
 * binds that list to a new ListViewAdapter. Because the rows are passed through the shared static
 * field rather than the task's result, the list is only read on the UI thread after the background
 * step has finished.
 */
package projet;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.pelnora.tunisiawebawards.R;

import connect.ConnectionDetector;

import java.util.ArrayList;
import java.util.HashMap;

import jsonParse.JSONfunctions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListProjets extends SherlockActivity {

   ListViewAdapter adapter;
   private Context context;
   public static ArrayList<HashMap<String, String>> code,sous_services,service;
   /**
    * Replaced by a new list at the start of every fetch, so it holds only the rows of the most
    * recent request, shared across all instances of this activity.
    */
   public static ArrayList<HashMap<String, String>> arraylist = new ArrayList<HashMap<String, String>>();
   public String BaseUrl ="http://www.contest.example/";
	JSONArray jsonarray;
	JSONObject jsonobject;
	ListView listview;
	public ConnectionDetector cd;
	public RelativeLayout bg_notconnect;
	
	@ Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listprojets); 
		
		bg_notconnect=(RelativeLayout) findViewById(R.id.bg_notconnect);
		
        context = getApplicationContext();
		//Input Title
		int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		 // getIdentifier returns 0 when no such id exists, so the lookup is skipped in that case.
		 if (titleId > 0) {
		     TextView titleTextView = (TextView) findViewById(titleId);
		     
		     // findViewById returns null when the action bar title is not part of this activity's
		     // view tree, so the colour change is skipped rather than failing.
		     if (titleTextView != null) {
		         titleTextView.setTextColor(Color.WHITE);
		     }
		 }
		 setTitle("Liste projets");
		 getSupportActionBar().setHomeButtonEnabled(true);
		 getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		//fin title
		 
		 //Traitement :
		 
		 context = getApplicationContext();
		 Bundle extras = getIntent().getExtras();
		 String id_categorie = extras.getString("id_categorie");
		 
		// A detector is built on each creation, so the connection check happens once per screen
		// and never again while it is open.
		cd = new ConnectionDetector(context);
        // With no connection no task starts: the screen shows the no-connection background.
        if (cd.isConnectingToInternet())
            new listprojets().execute(BaseUrl+"api_projectFront_listApi.html?category="+id_categorie);
        else
            bg_notconnect.setBackgroundResource(R.drawable.bg_con_er);
       
	
	}
	
  
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Every menu item, including the home/up button enabled in onCreate, closes the screen.
    	finish();
        return false;
    }
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        bg_notconnect = null;
        System.gc();
        finish();
    }
    @Override 
    public void onBackPressed() {
        super.onBackPressed();
        bg_notconnect = null;
        System.gc();
        finish();
    }
    
	// *****************************Async task with Json
		private class listprojets extends AsyncTask<String, Integer, String> {

			protected void onPreExecute() {
				
				super.onPreExecute();
			}

			/**
			 * The returned String is always null; the rows reach onPostExecute through the shared
			 * arraylist field, which is reset first so an old result never shows with a new
			 * category.
			 */
			protected String doInBackground(String... UrlProjets1) {
				// Create the list of projects
				arraylist= new ArrayList<>();

				// JSON file URL address
		        jsonobject = JSONfunctions.getJSONfromURL(UrlProjets1[0]);
		        // A failed fetch leaves the freshly reset list empty, which onPostExecute reports
		        // as having no projects.
		        if (jsonobject == null) {
		        	return null;
		        }
		        

				try {
					// Locate the array name in JSON
					jsonarray = jsonobject.getJSONArray("projects");

					// A missing key makes getString throw, which leaves the loop; rows already
					// added stay, so a failure at element 3 keeps rows 0 to 2.
					for (int i = 0; i < jsonarray.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						// The same field that held the whole response is reused for each element,
						// so the response object is no longer reachable after the first pass.
						jsonobject = jsonarray.getJSONObject(i);
						// Retrive JSON Objects
						map.put("project_id", jsonobject.getString("project_id"));
						map.put("project_title", jsonobject.getString("project_title"));
						map.put("project_description", jsonobject.getString("project_description"));
						map.put("project_score", jsonobject.getString("project_score"));
						map.put("project_view", jsonobject.getString("project_view"));
						map.put("project_cover", jsonobject.getString("project_cover"));
						
						map.put("profile_firstname", jsonobject.getString("profile_firstname"));
						map.put("profile_lastname", jsonobject.getString("profile_lastname"));
						map.put("profile_id", jsonobject.getString("profile_id"));
						
						// Set the JSON Objects into the array
						arraylist.add(map);
					}
					
				} catch (JSONException e) {
					Log.e("Error", e.getMessage());
					e.printStackTrace();
				}
				return null;
			}

			
			/**
			 * Runs on the UI thread, where touching the list view and showing a toast is allowed.
			 */
			protected void onPostExecute(String args) {
								
		
		        // An empty list covers a response with no projects, a fetch that failed and a parse
		        // that failed before the first row.
		        if(arraylist.size() < 1 ){  //No project received
	        	   Toast toast = Toast.makeText(context, "Aucun projet disponible", Toast.LENGTH_SHORT);
				   toast.show();
				  }
		          else
		        	 updateViewList(arraylist);
		       
			}
		
	           
	         /**
	          * Builds a new adapter on every call instead of updating an existing one.
	          */
	         public void updateViewList(ArrayList<HashMap<String, String>> arraylist1)  //Update the view list of the query result.
	         {
	             
	             listview = (ListView) findViewById(R.id.listcategories);
	     		 adapter = new ListViewAdapter(context, arraylist1);
	     		 listview.setAdapter(adapter);
	     		 
	         }
	
	
		}
		//fin ansync task 
		
}
