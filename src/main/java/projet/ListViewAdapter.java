/*
 * Turns each project map in a list into a row built from item_projet, with alternating
 * backgrounds, a shortened title, the owner's name and a cover image fetched through ImageLoader.
 * Each row gets five click targets. The title, name, cover and project block open DetailProjet
 * with extras built from the row's project_id. The profile block opens DetailProfil with extras
 * built from profile_id. Rows are inflated fresh on every getView call, and each click re-reads
 * its map by position.
 */
package projet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnora.tunisiawebawards.R;

import java.util.ArrayList;
import java.util.HashMap;

import loadImage.ImageLoader;

public class ListViewAdapter extends BaseAdapter  {

	Context context;
	LayoutInflater inflater;
	/**
	 * Overwritten by every getView call and every click, so it only holds the row last bound or
	 * clicked; the click handlers fetch their own row by position instead of trusting it.
	 */
	HashMap<String, String> resultp = new HashMap<String, String>();
	ArrayList<HashMap<String, String>> data;
	ImageLoader imageLoader;
	/**
	 * Stores the given list reference, so row count and content follow whatever that list holds
	 * when the view asks.
	 */
	public ListViewAdapter(Context context,ArrayList<HashMap<String, String>> arraylist) {
		this.context = context;
		imageLoader = new ImageLoader(context);
		this.data=arraylist;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is never reused, so every call builds a new row; attachToRoot is false, so
		// the parent only supplies layout parameters.
		View itemView = inflater.inflate(R.layout.item_projet, parent, false);
		// Get the position
		resultp = data.get(position);
		
		// Locate the views in item_projet.xml	
		ImageView couverture  = (ImageView) itemView.findViewById(R.id.couverture);
		TextView titre = (TextView) itemView.findViewById(R.id.titre);
		TextView nom_profil = (TextView) itemView.findViewById(R.id.nom_profil);
		 RelativeLayout bg_item = (RelativeLayout) itemView.findViewById(R.id.bg_item);
		RelativeLayout projet1 = (RelativeLayout) itemView.findViewById(R.id.projetdetail);
		RelativeLayout profil = (RelativeLayout) itemView.findViewById(R.id.profildetail);
		
		
		//zebra style listview : condition d'affichage de pair et impair
		if (position % 2 == 1)
		{
			bg_item.setBackgroundColor(context.getResources().getColor(R.color.grey));
		}
		//automatic typeface
		Typeface myriadPro  = Typeface.createFromAsset (context.getAssets(), "fonts/myriad_pro.ttf");
		titre.setTypeface(myriadPro);
		nom_profil.setTypeface(myriadPro);
		//setText titre
		String titr=resultp.get("project_title");
		// Titles of more than 20 characters keep their first 20 and get "..." added. A 25-character
		// title becomes 23 characters. Titles of 20 or fewer are shown whole.
		if(titr.length()>20)
			{
				titr=titr.substring(0,20);
				titr=titr+"...";
			}
		titre.setText(titr);
		//nom profil
		nom_profil.setText(resultp.get("profile_firstname")+" "+resultp.get("profile_lastname"));
		//load image of resume projet
		imageLoader.DisplayImage(resultp.get("project_cover"), couverture);
		
		//setOnClickListener
		titre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The same four extras are sent from title, name, cover and project block:
				// project_id 42 gives share_url "project_42.html" and url "project_api_42.html".
				Intent intent = new Intent(context, DetailProjet.class);
				resultp = data.get(position);
				intent.putExtra("share_url","project_"+resultp.get("project_id")+".html");
				intent.putExtra("url","project_api_"+resultp.get("project_id")+".html");
				intent.putExtra("project_title",resultp.get("project_title"));
				intent.putExtra("profile_id",resultp.get("profile_id"));
				 // The adapter is given the application context by ListProjets, and starting an
				 // activity from a context that is not an activity requires this flag.
				 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				// Start DetailProjet
				context.startActivity(intent);
			}
		});
		
		//setOnClickListener profile_name
		nom_profil.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A tap on the owner's name opens the project, not the profile; only the profile
				// block leads to DetailProfil.
				Intent intent = new Intent(context, DetailProjet.class);
				resultp = data.get(position);
				intent.putExtra("share_url","project_"+resultp.get("project_id")+".html");
				intent.putExtra("url","project_api_"+resultp.get("project_id")+".html");
				intent.putExtra("project_title",resultp.get("project_title"));
				intent.putExtra("profile_id",resultp.get("profile_id"));
				 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				// Start DetailProjet
				context.startActivity(intent);
			}
		});
		
		//setOnClickListener couverture
		couverture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, DetailProjet.class);
				resultp = data.get(position);
				intent.putExtra("share_url","project_"+resultp.get("project_id")+".html");
				intent.putExtra("url","project_api_"+resultp.get("project_id")+".html");
				intent.putExtra("project_title",resultp.get("project_title"));
				intent.putExtra("profile_id",resultp.get("profile_id"));
				 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				// Start DetailProjet
				context.startActivity(intent);
			}
		});
		
		// Capture ListView item click
		projet1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Send the project data to DetailProjet
				Intent intent = new Intent(context, DetailProjet.class);
				resultp = data.get(position);
				intent.putExtra("share_url","project_"+resultp.get("project_id")+".html");
				intent.putExtra("url","project_api_"+resultp.get("project_id")+".html");
				intent.putExtra("project_title",resultp.get("project_title"));
				intent.putExtra("profile_id",resultp.get("profile_id"));
				 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				// Start DetailProjet
				context.startActivity(intent);
			}
		});
		
		// Capture ListView item click
		profil.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Send the profile data to DetailProfil
				Intent intent = new Intent(context, DetailProfil.class);
				resultp = data.get(position);
				intent.putExtra("share_url","profile_"+resultp.get("profile_id")+".html");
				intent.putExtra("url","profile_api_"+resultp.get("profile_id")+".html");
				intent.putExtra("profile_name",resultp.get("profile_firstname")+" "+resultp.get("profile_lastname"));
				// Start DetailProfil
				 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				 
				context.startActivity(intent);
			}
		});

		// The row is returned with all listeners bound to this position, which is fixed because
		// views are never recycled.
		return itemView;
	}
	

}
