/*
 * Material selection runs in two steps. onCreate starts one "orderclasslist" request on the head
 * server, with the same one-time re-login on a timeout message. The handler turns the JSON array
 * into Material objects and a parallel list of display strings, then hands the strings to a
 * TextAdapter. Tapping row i picks materials.get(i) and opens a count dialog. A valid count
 * returns the material in the result Intent and finishes.
 */
package com.galvomex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvomex.adapter.TextAdapter;
import com.galvomex.bean.DataInfo;
import com.galvomex.imp.OnMyClickListener;
import com.galvomex.imp.OnMyItemClickListener;
import com.galvomex.unit.FloatUnit;
import com.galvomex.unit.StringUnit;
import com.galvomex.unit.net.JsonData;
import com.galvomex.unit.net.RequestUrl;
import com.galvomex.widget.MyDialogEdit;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Lists the materials the server offers; a tap asks the count and returns the material with it
 * ("name", "price", "cid", "count") to the quote screen.
 */
public class CUClassSelect extends BaseActivity {
	private DataInfo dataInfo;
	/**
	 * Filled only by the handler and never cleared. The single load in onCreate keeps its indices
	 * in step with the list rows.
	 */
	private ArrayList<Material> materials = new ArrayList<Material>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_class_select_layout);
		((TextView) findViewById(R.id.top_layout_title)).setText("选择材料");
		findViewById(R.id.top_layout_sure).setVisibility(View.GONE);
		loadData(R.string.progress_loading);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_layout_back)
			finish();
	}

	@Override
	public void run() {
		dataInfo = RequestUrl.common(this, RequestUrl.headServer, "orderclasslist", null, 0);
		if (dataInfo.getState() == 0 && !StringUnit.isEmpty(dataInfo.getMessage()) && dataInfo.getMessage().contains("超时")) {
			dataInfo = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(), userInfo.getFlag());
			if (dataInfo.getState() == 1)
				dataInfo = RequestUrl.common(this, RequestUrl.headServer, "orderclasslist", null, 0);
		}
		handler.sendEmptyMessage(dataInfo.getState());
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loading != null)
				loading.dismiss();
			if (msg.what == 0) {
				showText(dataInfo.getMessage());
				return;
			}
			// Built in the same order as materials, so the row index from the item click is also
			// the index into materials.
			ArrayList<String> names = new ArrayList<String>();
			try {
				JSONArray array = new JSONArray(dataInfo.getData());
				for (int i = 0; i < array.length(); i++) {
					Material m = new Material();
					JsonData.convertJsonToModel(m, array.getJSONObject(i));
					materials.add(m);
					// Each row shows the name, two spaces, ￥ and the price as FloatUnit formats
					// it.
					names.add(m.classCName + "  ￥" + FloatUnit.toString(m.price));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			((ListView) findViewById(R.id.class_listview)).setAdapter(new TextAdapter(CUClassSelect.this, names, 16, 0,
					new OnMyItemClickListener() {
						@Override
						public void onMyItemClick(int id) {
							askCount(materials.get(id));
						}
					}));
		}
	};

	/** Asks the count of m; a positive whole number returns the material and closes. */
	private void askCount(final Material m) {
		new MyDialogEdit(this, "请输入数量", m.classCName, new OnMyClickListener() {
			@Override
			public Boolean onMyClick(String text) {
				// A count that StringUnit.toInt reads as 0 or less is refused with a toast and a
				// false return, and nothing is sent back.
				if (StringUnit.toInt(text) <= 0) {
					showText("数量填写不正确");
					return false;
				}
				Intent data = new Intent();
				data.putExtra("name", m.classCName);
				data.putExtra("price", m.price);
				data.putExtra("cid", m.id);
				// The count goes back as the trimmed text, while price stays a float and cid an
				// int. The caller must read each with the matching getter.
				data.putExtra("count", text.trim());
				setResult(RESULT_OK, data);
				finish();
				return true;
			}
		}, "1", 1).show();
	}

	/** A material of the server's list. */
	private static class Material {
		/**
		 * The fields are filled from each JSON object by JsonData.convertJsonToModel, and are read
		 * only by the handler and askCount.
		 */
		private int id;
		private String classCName;
		private float price;
	}
}
