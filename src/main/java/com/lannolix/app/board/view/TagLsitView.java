/*
 * Lays out a vertical tag list: a gray " Tags" header followed by a ListView of the tags taken
 * from an item. The constructor adds the header, so the header is always the first child. The
 * caller then passes the item through set_item and calls set_adapter. set_adapter splits the
 * item's tag string into a list with ComFunc2.get_tagList, fills a simple one-line adapter, and
 * appends a ListView. The list's height is sized at 50 dp for each tag plus one extra 50 dp.
 */
package com.lannolix.app.board.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lannolix.app.board.ItemPT;
import com.lannolix.fw.AppConst;
import com.lannolix.fw.ComFunc2;

import java.util.ArrayList;

//
//タグ一覧
//
public class TagLsitView  extends LinearLayout  {
    private static final String TAG = TagLsitView.class.getSimpleName();
    private final int MP = LayoutParams.MATCH_PARENT;
    private final int WC = LayoutParams.WRAP_CONTENT;

    private ItemPT mItem = new ItemPT();
    AppConst   m_Const = new AppConst();
    ComFunc2       m_Func2 = new ComFunc2();    

    @SuppressLint("SimpleDateFormat") 
	public  TagLsitView(Context context, AttributeSet attrs) {
    	super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        
        	init_view(context);
    }
    
    public  TagLsitView(Context context) {
        this(context, null);
    }

    private ViewGroup.LayoutParams createParam(int width, int height){
        return new ViewGroup.LayoutParams(width, height);
    }
    
    void init_view(Context con) {
    		TextView tv = new TextView(con);
		    tv.setText(" Tags");
		    tv.setTextColor(Color.WHITE);
		    tv.setBackgroundColor(Color.GRAY);    
		    tv.setTextSize( m_Const.NUM_IETM_TitleSize);
	    	addView(tv, createParam(MP, WC));
    }

	 /**
	  * Reads mItem, so set_item must come first; otherwise the default ItemPT created with the
	  * field is used. Each call appends another ListView and does not replace an earlier one.
	  */
	 public void  set_adapter(Context con) throws Exception {
		 	try {
		 			// Converts 50 dp to pixels for the current screen density; at a density of 2.0
		 			// this gives 100 px.
		 			int i_px50 = (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP , 50, getResources().getDisplayMetrics());

		 			ArrayList<String> lst = m_Func2.get_tagList(mItem.getTag().toString());
		 			ArrayAdapter<String>  adapter =  new ArrayAdapter<String>(con ,  android.R.layout.simple_list_item_1 );	     
		        	for(int i=0;i<lst.size();i++) {
		        		adapter.add(lst.get(i));
		       	 	}
		        	
		        	ListView lv = new ListView(con);
		        	lv.setAdapter(adapter);
		        	
		     		// The height is (tags + 1) × 50 dp in pixels. For example, 3 tags at 100 px
		     		// each give 3 × 100 + 100 = 400 px.
		     		addView(lv, createParam(MP, (lst.size()*i_px50)+(i_px50)) );
	     
		 	} catch (Exception e) {
		 		throw e;
		 	}
    }

	 public void set_item(ItemPT val) {
		 mItem  = val;
	 }
}
