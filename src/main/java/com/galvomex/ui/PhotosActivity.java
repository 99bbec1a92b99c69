/*
 * The photo viewer takes its URLs from a String[] extra, or otherwise from an ArrayList extra,
 * with an empty array when neither is given. A ViewPager adapter creates an ImageView for each
 * page and has a shared BitmapManager load the URL into it. The manager is sized to the screen and
 * shows the loading drawable as a placeholder. A page-change listener keeps the title in the form
 * position/total, and the starting page comes from "index".
 */
package com.galvomex.ui;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvomex.unit.net.BitmapManager;

import java.util.ArrayList;

/**
 * Photo viewer: a pager of the pictures in "urlArray" (String[]) or "urlList" (ArrayList),
 * opened at "index"; the title shows "n/total".
 */
public class PhotosActivity extends BaseActivity {
	private String[] urls;
	private TextView titleTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photos_layout);
		findViewById(R.id.top_layout_sure).setVisibility(View.GONE);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		urls = getIntent().getStringArrayExtra("urlArray");
		if (urls == null) {
			ArrayList<String> list = getIntent().getStringArrayListExtra("urlList");
			urls = list == null ? new String[0] : list.toArray(new String[list.size()]);
		}
		// It is created once and shared by every page, so all pages use the same placeholder and
		// screen bounds.
		final BitmapManager bmpManager = new BitmapManager(BitmapFactory.decodeResource(getResources(),
				R.drawable.loading), mScreenWidth, mScreenHeight);
		ViewPager pager = (ViewPager) findViewById(R.id.photos_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object obj) {
				// The page object is the ImageView itself, as instantiateItem returns it.
				return view == obj;
			}

			@Override
			public Object instantiateItem(View container, int position) {
				ImageView image = new ImageView(PhotosActivity.this);
				// Loading starts before the view is added, so the placeholder or the picture is in
				// place when it first appears.
				bmpManager.loadPic(PhotosActivity.this, urls[position], image);
				((ViewPager) container).addView(image);
				return image;
			}

			@Override
			public void destroyItem(View container, int position, Object obj) {
				((ViewPager) container).removeView((View) obj);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		int index = getIntent().getIntExtra("index", 0);
		pager.setCurrentItem(index);
		// The title is set directly, because setCurrentItem with the page already shown, such as
		// index 0, does not call onPageSelected.
		showIndex(index);
	}

	private void showIndex(int index) {
		// Positions count from 0, so index 2 of 5 URLs shows "3/5".
		titleTxt.setText((index + 1) + "/" + urls.length);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_layout_back)
			finish();
	}
}
