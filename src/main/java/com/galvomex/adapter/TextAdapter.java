/*
 * Renders a list of strings as choose_menu_item rows at a given text size in sp and reports row
 * taps by position to an OnMyItemClickListener. The first constructor takes a type that picks
 * parent (0) or child row backgrounds. The second takes a list of selection flags and leaves type
 * at 0, so only it can highlight rows. Both keep references to the caller's lists, which are read
 * again on every bind.
 */
package com.galvomex.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galvomex.imp.OnMyItemClickListener;
import com.galvomex.ui.R;

import java.util.ArrayList;

public class TextAdapter extends ArrayAdapter<String> {

    private float textSize;
    private ArrayList<String> mArrayData;
    /**
     * Per-row highlight flags, indexed like mArrayData; null means no highlighting.
     */
    private ArrayList<Boolean> selected = null;
    private OnMyItemClickListener clickListener;

    private LayoutInflater layoutInflater;

    private int type = 0;

    public TextAdapter(Context context, ArrayList<String> arrayData, float textSize, int type, OnMyItemClickListener clickListener) {
        super(context, R.string.no_data, arrayData);
        this.mArrayData = arrayData;
        this.textSize = textSize;
        this.clickListener = clickListener;
        this.type = type;
        layoutInflater = LayoutInflater.from(context);
    }

    public TextAdapter(Context context, ArrayList<String> arrayData, float textSize, ArrayList<Boolean> selected, OnMyItemClickListener clickListener) {
        super(context, R.string.no_data, arrayData);
        this.mArrayData = arrayData;
        this.textSize = textSize;
        this.selected = selected;
        this.clickListener = clickListener;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TxtHolder holder;

        if (convertView == null) {
            // Inflated against the parent but not attached, so the row's layout params come from
            // the list.
            convertView = layoutInflater.inflate(R.layout.choose_menu_item, parent, false);
            holder = new TxtHolder();
            holder.nameTxt = (TextView) convertView.findViewById(R.id.choose_menu_item_txt);

            convertView.setTag(holder);
        } else {
            holder = (TxtHolder) convertView.getTag();
        }

        holder.nameTxt.setText(mArrayData.get(position));
        holder.nameTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // Type 0 sets the parent background first; a non-null selection list then swaps in the
        // selected background on rows flagged true. Any other type uses the child background.
        if(type == 0) {
        	convertView.setBackgroundResource(R.drawable.choose_menu_parent_item);
    		if(selected != null) {
        		if(selected.get(position)) {
        			convertView.setBackgroundResource(R.drawable.choose_item_selected);
        		} else {
        			convertView.setBackgroundResource(R.drawable.choose_menu_parent_item);
        		}
        	}
        } else {
        	convertView.setBackgroundResource(R.drawable.choose_menu_child_item);
        }
        // Set on each bind so a recycled row reports its current position, not the one it was
        // created for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onMyItemClick(position);
            }
        });

        return convertView;
    }

    static class TxtHolder {
        TextView nameTxt;
    }

}
