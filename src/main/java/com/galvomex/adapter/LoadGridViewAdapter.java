/*
 * Shows a grid of square image cells, one for each path string in its list; addNeedsInfoList
 * replaces or extends that list and refreshes the grid. Each cell is a plain ImageView sized
 * cellSize by cellSize, and the BitmapManager built in the constructor loads the picture for each
 * path into it.
 */
package com.galvomex.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.galvomex.R;
import com.galvomex.unit.net.BitmapManager;

import java.util.ArrayList;

/**
 * The uploaded-photo grid: one square thumbnail (URL or local file) per cell.
 */
public class LoadGridViewAdapter extends MyAdapter {
	private ArrayList<String> list = new ArrayList<String>();
	private int cellSize;
	private BitmapManager bmpManager;

	public LoadGridViewAdapter(Context context, int screenWidth, int screenHeight, int cellSize) {
		super(context);
		this.cellSize = cellSize;
		// The loading drawable is decoded once per adapter and given to BitmapManager along with
		// the screen size.
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.loading),
				screenWidth, screenHeight);
	}

	/** flag 0 appends the paths, 1 replaces the whole list with them. */
	public void addNeedsInfoList(ArrayList<String> paths, int flag) {
		// Any flag other than 1 appends.
		if (flag == 1)
			list.clear();
		list.addAll(paths);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every cell this adapter creates is an ImageView, so a recycled view can be cast
		// directly.
		ImageView img = (ImageView) convertView;
		if (img == null) {
			img = new ImageView(context);
			img.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// Called on every bind, recycled cells too, with the cell size as both target dimensions.
		bmpManager.loadCutPic(context, list.get(position), img, cellSize, cellSize);
		return img;
	}
}
