/*
 * Shows search keys from ItemSearch entries as rows, inflating fbb010_row only when no recycled
 * view is offered and then writing the item's key into item_key.
 */
package com.lannolix.app.board;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class AdapterSC extends ArrayAdapter<ItemSearch>{
	
	private LayoutInflater mInflater;
	private TextView m_Key;

	public AdapterSC(Context context, List<ItemSearch> objects) {
		super(context, 0,  objects);
        mInflater = (LayoutInflater)
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null) {
            view = mInflater.inflate(R.layout.fbb010_row, null);
        }
        ItemSearch item = getItem(position);

        if (item != null) {
        	// Calling toString on a null key throws; the null check above covers only the item.
        	String s_key = item.getKey().toString();
        	
    		m_Key = (TextView)view.findViewById(R.id.item_key);
    		m_Key.setText(s_key);
        }
		return view;
	}
}
