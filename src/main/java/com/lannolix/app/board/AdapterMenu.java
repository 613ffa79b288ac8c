/*
 * Renders slide-menu rows from ItemSet entries, reusing recycled rows and styling each one by
 * whether isEnabled reports it selectable. Title items are disabled, so they draw as gray bars
 * with white text and no icon. Other rows are white with black text and get an icon chosen by
 * their list position.
 */
package com.lannolix.app.board;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class AdapterMenu extends ArrayAdapter<ItemSet>{
	 static String TAG = "AdapterMenu";
	 Context  mContext;
	 /**
	  * These are the positions that receive an icon in getView; positions 0 and 3, and any
	  * position above 6, get no icon set here.
	  */
	 int SILDE_MENU_Item01 = 1;
	 int SILDE_MENU_Item02 = 2;
	 int SILDE_MENU_Item04 = 4;
	 int SILDE_MENU_Item05 = 5;
	 int SILDE_MENU_Item06 = 6;

	 private LayoutInflater inflater;
	    
	@SuppressWarnings("unchecked")
    public AdapterMenu(
	    	Context context, 
            int layoutResId,            
            List<ItemSet> objects) {
        super(context, 0, objects);
        inflater = (LayoutInflater)
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = inflater.inflate(R.layout.slide_row, parent, false);
        }
        TextView tv = (TextView) v.findViewById(R.id.textview);
        ImageView iv = (ImageView) v.findViewById(R.id.imageView1);

        ItemSet data = getItem(position);

        // isEnabled drives the styling, so a title row is recognised by its item flag, not by its
        // position.
        if (!isEnabled(position)) {
            v.setBackgroundColor(Color.GRAY);
            tv.setText(data.text);
            tv.setTextColor(Color.WHITE);
            // Clearing the image matters because a recycled row may still show an icon from an
            // earlier enabled row.
            iv.setImageBitmap(null);
        } else {
            v.setBackgroundColor(Color.WHITE);
            tv.setTextColor(Color.BLACK);
            tv.setText(data.text);
            if( position==SILDE_MENU_Item01 ){
          	  iv.setImageResource(R.drawable.heart);
            }
            else if( position==SILDE_MENU_Item02 ){
            	iv.setImageResource(R.drawable.search);
              }
            else if( position==SILDE_MENU_Item04 ){
          	  iv.setImageResource(R.drawable.text);
            }
            else if( position==SILDE_MENU_Item05 ){
          	  iv.setImageResource(R.drawable.photos);
            }
            else if( position==SILDE_MENU_Item06 ){
          	  iv.setImageResource(R.drawable.information);
            }
        }
        
        return v;
    }

    @Override
    public boolean isEnabled(int position) {
    	// Returns the inverse of the title flag, so title entries are not clickable.
    	ItemSet item = getItem(position);
    	boolean b = item.getTYP_TITLE();
    	return !b;
    }
}
