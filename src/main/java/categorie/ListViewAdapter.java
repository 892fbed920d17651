/*
 * Adapter that turns category maps into list rows. Each row shows the "value" name and the "total"
 * count in a custom font on an alternating background, plus the "icon" image loaded through
 * ImageLoader. A click on a row starts the ListProjets activity with that category's "id" as the
 * "id_categorie" extra.
 */
package categorie;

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

import projet.ListProjets;

public class ListViewAdapter extends BaseAdapter {
	
	Context context;
	LayoutInflater inflater;
	ArrayList<HashMap<String, String>> data;
	/**
	 * Shared across all rows and overwritten by every getView call, so it holds only the most
	 * recently bound entry.
	 */
	private HashMap<String, String> resultp = new HashMap<String, String>();
	ImageLoader imageLoader;
	
	public ListViewAdapter(Context context, ArrayList<HashMap<String, String>> arraylist) {
		this.context = context;
		imageLoader = new ImageLoader(context);
		data = arraylist;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The row count follows the list passed in, so an empty list shows no rows.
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
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates a new row on every call instead of reusing convertView.
		View itemView = inflater.inflate(R.layout.item_categorie, parent, false);
		
		resultp = data.get(position);
		
		  TextView name = (TextView) itemView.findViewById(R.id.name);
		  TextView nbrprojet = (TextView) itemView.findViewById(R.id.nbrprojet);
		  RelativeLayout bg_item = (RelativeLayout) itemView.findViewById(R.id.bg_item);
		  ImageView flag = (ImageView) itemView.findViewById(R.id.picture);
		  
		  
			// Alternate the row backgrounds
			if(position % 2 == 1){
				// Odd positions use one background and even positions the other. For example, rows
				// 0, 2 and 4 get bg_listcategories3, and rows 1 and 3 get bg_listcategories2.
				bg_item.setBackgroundResource(R.drawable.bg_listcategories2);
				
			}else{
				bg_item.setBackgroundResource(R.drawable.bg_listcategories3);
			}
		  
		  // The font is loaded from assets again for each row that is bound.
		  Typeface myriadPro = Typeface.createFromAsset(context.getAssets(),"fonts/myriad_pro.ttf");
		  name.setTypeface(myriadPro);
		  nbrprojet.setTypeface(myriadPro);
		  
		  name.setText(resultp.get("value"));
		  nbrprojet.setText(resultp.get("total"));
		  
		  // The "icon" string is passed unchanged to ImageLoader, which fills the ImageView.
		  imageLoader.DisplayImage(resultp.get("icon"), flag);
		  
		  	itemView.setOnClickListener(new View.OnClickListener() {
		  @Override
    			public void onClick(View arg0) {
		  Intent intent = new Intent(context,ListProjets.class);

		  // Reads the entry again at click time from the captured position. The shared resultp
		  // field may hold another row's data by then.
		  resultp = data.get(position);
		  String id_categorie = resultp.get("id");
		  
				 intent.putExtra("id_categorie", id_categorie);
				
				// Start Projet Activity
				context.startActivity(intent);
					}
		  });

		return itemView;
	}



		
}
