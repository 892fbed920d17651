/*
 * Adapter for the navigation drawer. Each title in mTitle is one row, and three row layouts are
 * chosen by position. Row 0 is a profile header with full name, city and photo taken from the
 * first user map. Row 4 uses the deconnecter layout with a title and an icon. Every other row
 * shows only its title.
 */
package com.pelnora.tunisiawebawards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import loadImage.ImageLoader;

public class MenuListAdapter extends  BaseAdapter {
	Context context;
    String[] mTitle;
    ArrayList<HashMap<String, String>> mUser;
    int[] mIcon;
    LayoutInflater inflater;
    public static String idfb;
    HashMap<String, String> resultp = new HashMap<String, String>();
    ImageLoader imageLoader;
    
    private ImageView profilePictureView;


    /**
     * The title array sets the row count. The first user map feeds row 0, and the icon array is
     * read only at index 4, so it needs at least five entries.
     */
    public MenuListAdapter(Context context, String[] title, ArrayList<HashMap<String, String>> user,
                           int[] icon) {
        this.context = context;
        this.mTitle = title;
        this.mUser = user;
        this.mIcon = icon;
        imageLoader = new ImageLoader(context);
        
    }

    @Override
    public int getCount() {
        // Row 0 also counts as a title slot, so its title string is not shown.
        return mTitle.length;
    }

    @Override
    public Object getItem(int position) {
        return mTitle[position];
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
        // Each call inflates a fresh view; convertView is not reused.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View itemView;
        
        
        // Row 0 ignores mTitle and binds the profile keys of mUser's first entry.
        if (position==0) {
        	
            itemView = inflater.inflate(R.layout.profil_user,
                    parent, false);
                      
            	TextView name = (TextView) itemView.findViewById(R.id.name);
            	TextView region = (TextView) itemView.findViewById(R.id.ville);
            	profilePictureView = (ImageView) itemView.findViewById(R.id.profilePicture);
            	
            	resultp = mUser.get(0);
            	
            	// The first and last names are joined with one space, for example "Sami" and "Ben"
            	// give "Sami Ben".
            	name.setText(resultp.get("profile_firstname")+" "+resultp.get("profile_lastname"));
            	region.setText(resultp.get("profile_ville"));
            	
            	imageLoader.DisplayImage(resultp.get("profile_photo"), profilePictureView);
            
            
        }else if (position==4) {
        	// Position 4 is the only row that sets an icon from mIcon.
        	itemView = inflater.inflate(R.layout.deconnecter, parent,
                    false);
        	// Locate the TextViews in deconnecter.xml
            TextView name = (TextView) itemView.findViewById(R.id.title);
            ImageView imgIcon = (ImageView) itemView.findViewById(R.id.icon);
            
            name.setText(mTitle[position]);
            imgIcon.setImageResource(mIcon[position]);
            
        }else {
            // Inflate drawer_list_item.xml
            itemView = inflater.inflate(R.layout.drawer_list_item, parent,
                    false);
            // Locate the TextViews in drawer_list_item.xml
            TextView name = (TextView) itemView.findViewById(R.id.title);
            // Drawer rows other than 0 and 4 show only their title, and their mIcon entries are
            // not used.
            name.setText(mTitle[position]);
        }
       
        return itemView;
    }    
}
