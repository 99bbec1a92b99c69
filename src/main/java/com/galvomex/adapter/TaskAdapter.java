/*
 * Shows orders as cutask_item rows with product, address, delivery distance, a thumbnail and a
 * quote status, and routes taps to the listeners given at construction. Orders arrive through
 * addInfoList, which appends or replaces and skips repeats. A comma-wrapped string of IDs read
 * from the local "waitlist" records decides which open, unquoted orders get a red marker. That
 * string is filled in the constructor and read again whenever row 1 is bound. Quote taps reach
 * itemListener with type 1 and row taps with type 5; image and row taps first notify the optional
 * operate listener with 0.
 */
package com.galvomex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvomex.bean.DataInfo;
import com.galvomex.bean.OrderInfo;
import com.galvomex.db.DBOperation;
import com.galvomex.imp.MyAdapterOperateListener;
import com.galvomex.imp.OnMyClickListener;
import com.galvomex.imp.OnMyItemClickListeners;
import com.galvomex.ui.PhotosActivity;
import com.galvomex.ui.R;
import com.galvomex.unit.DateUnit;
import com.galvomex.unit.ImagesHandler;
import com.galvomex.unit.StringUnit;
import com.galvomex.unit.net.BitmapManager;

import java.util.ArrayList;
import java.util.List;

public final class TaskAdapter extends MyAdapter {
	/**
	 * Orders in display order; mListKey holds their IDs so addInfoList can reject an order whose
	 * ID is already present even when it is a different object.
	 */
	private ArrayList<OrderInfo> mList = new ArrayList<OrderInfo>();
	private ArrayList<Integer> mListKey = new ArrayList<Integer>();
	private BitmapManager bmpManager;
	private float pxdp;
	private OnMyClickListener clickListener;// 查看详细
	private DataInfo dataInfo = new DataInfo();// 数据
	private OnMyItemClickListeners itemListener;

	private MyAdapterOperateListener operate;

	/**
	 * Always starts and ends with a comma, so a lookup of ",id," matches whole IDs only.
	 */
	private String newsIDs = ",";

	public TaskAdapter(Activity context, float pxdp, OnMyClickListener listener, OnMyItemClickListeners itemListener) {
		super(context);
		this.pxdp = pxdp;
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.nopic));
		clickListener = listener;
		this.itemListener = itemListener;

		mList.clear();
		mListKey.clear();

		getDBinfo();
	}

	/**
	 * Same as the other constructor, but also keeps the operate listener, which is notified before
	 * image and row taps are handled.
	 */
	public TaskAdapter(Activity context, float pxdp, OnMyClickListener listener, OnMyItemClickListeners itemListener,
			MyAdapterOperateListener oper) {
		super(context);
		this.pxdp = pxdp;
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.nopic));
		clickListener = listener;
		this.itemListener = itemListener;
		operate = oper;

		mList.clear();
		mListKey.clear();

		getDBinfo();
	}

	/**
	 * 获取数据库数据 newsIDs
	 */
	public void getDBinfo() {
		// Each stored ID is appended with a trailing comma; for example, IDs 12 and 7 turn ","
		// into ",12,7,". Calling this again appends the same IDs again, which leaves contains()
		// lookups unchanged.
		String[] redIDs = DBOperation.SelectMsg(context, "waitlist");// 获取消息

		if (redIDs.length > 0) {
			for (String s : redIDs) {
				newsIDs += s + ",";
			}
		}
	}

	public int getCount() {
		return mList.size();
	}

	public OrderInfo getItem(int position) {
		// Returns null for a position past the end instead of throwing.
		return position < mList.size() ? mList.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		final ListHolder holder;
		// Rereads the stored IDs while binding row 1, so markers pick up IDs saved after
		// construction once the list is redrawn.
		if (position == 1) {
			getDBinfo();
		}
		final OrderInfo item = getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cutask_item, null);
			holder = new ListHolder();
			holder.typem = (TextView) convertView.findViewById(R.id.order_typem);
			holder.orderid = (TextView) convertView.findViewById(R.id.order_id);

			holder.orderdate = (TextView) convertView.findViewById(R.id.order_date);
			holder.title = (TextView) convertView.findViewById(R.id.border_item_title);
			holder.address = (TextView) convertView.findViewById(R.id.border_item_add);
			holder.price = (TextView) convertView.findViewById(R.id.order_price);
			holder.border_item_class = (TextView) convertView.findViewById(R.id.border_item_class);

			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.bjCount = (TextView) convertView.findViewById(R.id.bjCount);
			holder.operation = (TextView) convertView.findViewById(R.id.operation);

			holder.img = (ImageView) convertView.findViewById(R.id.order_item_img);
			holder.status_img = (ImageView) convertView.findViewById(R.id.status_img);
			holder.border_item_news = convertView.findViewById(R.id.border_item_news);
			holder.imgbox = (RelativeLayout) convertView.findViewById(R.id.imgbox);

			// 点击效果
			holder.order_box = (RelativeLayout) convertView.findViewById(R.id.order_box);
			convertView.setTag(holder);

		} else {
			holder = (ListHolder) convertView.getTag();

		}
		holder.typem.setText(item.getClassIDName());
		holder.border_item_class.setText(item.getOrderClassName());
		// Hidden first because a recycled row may still show the marker from an earlier order;
		// only the open, unquoted branch shows it again.
		holder.border_item_news.setVisibility(View.GONE);
		holder.orderid.setText("编号：" + item.getOrderID());
		holder.orderdate.setText(DateUnit.FormatToDate(item.getAddDate()));
		String productNameString = item.getProductNames();
		String orderTitel = item.getProductSubNames();
		// Uses the sub-name as the title and falls back to the product names when StringUnit
		// reports the sub-name empty.
		if (StringUnit.isNullOrEmpty(orderTitel)) {
			orderTitel = productNameString;
		}

		holder.title.setText(orderTitel);
		holder.address.setText(item.getCityname() + item.getStreet());
		// 计算距离 ,无行程单 不算距离

		if (item.getHasTran().equals("True")) {

			// Only orders whose HasTran text is "True" show a distance. A missing or "0" distance
			// shows the not-arrived text; otherwise the value is shown in kilometres, so "3.5"
			// gives 配送距离：3.5 公里（约）. Orders without transport show the no-logistics text.
			if (StringUnit.isNullOrEmpty(item.getDistanceM()) || item.getDistanceM().equals("0")) {
				holder.price.setText("配送距离：未到货");
			} else {
				holder.price.setText("配送距离：" + item.getDistanceM() + " 公里（约）");
			}

		} else {
			holder.price.setText("配送距离：无物流");

		}

		// logo is a comma-separated list of image entries picked by ImagesHandler. Only the first
		// entry is loaded, as a pxdp-by-pxdp thumbnail; a tap opens PhotosActivity with the whole
		// list, starting at index 0.
		String logo = ImagesHandler.GetOrderShowImages(item.getProductLogo(), item.getProductImages(), item.getShowImgs(), item.getAttImages());
		if (!StringUnit.isNullOrEmpty(logo)) {
			holder.imgbox.setVisibility(View.VISIBLE);
			bmpManager.loadCutPic(context, StringUnit.imageThumbnaiGet(logo.split(",")[0]), holder.img, (int) pxdp, (int) pxdp);
			if (!StringUnit.isEmpty(logo)) {
				holder.img.setOnClickListener(new View.OnClickListener() {

					@Override
					// 点击查看大图
					public void onClick(View v) {
						if (operate != null) {
							operate.onAdapterOperate(0);
						}
						Intent picintent = new Intent();
						picintent.putExtra("urlArray", logo.split(","));
						picintent.putExtra("index", 0);
						picintent.setClass(context, PhotosActivity.class);
						context.startActivity(picintent);

					}
				});
			}
		} else {
			holder.imgbox.setVisibility(View.GONE);
		}

		holder.bjCount.setText(item.getQuoteNum() + "人报价");

		// Status 1 or 2 means the order still takes quotes; every other status falls to the ended
		// branch with normal-coloured text.
		if (item.getStatus() == 1 || item.getStatus() == 2) {
			holder.operation.setTextColor(context.getResources().getColor(R.color.green));
			holder.status.setTextColor(context.getResources().getColor(R.color.green));
			holder.bjCount.setTextColor(context.getResources().getColor(R.color.green));
			// 我已经报过
			if (!item.getIsQuote().equals("0")) {
				holder.operation.setText("我已报价");
				holder.status.setText("处理中");
				holder.status_img.setImageResource(R.drawable.statehander);
				holder.operation.setTextColor(context.getResources().getColor(R.color.green));
				holder.title.setTextColor(context.getResources().getColor(R.color.c333));
				holder.operation.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Toast.makeText(context, "此订单您已报价，不能重复报价！", Toast.LENGTH_LONG).show();

					}
				});
			} else {
				// 还没报过给小红提示
				if (!newsIDs.contains("," + item.getId() + ",")) {

					holder.border_item_news.setVisibility(View.VISIBLE);
				}
				holder.status_img.setImageResource(R.drawable.statequery);
				holder.operation.setText("我要报价");

				holder.operation.setTextColor(context.getResources().getColor(R.color.red_make));
				holder.status.setText("可报价");
				holder.operation.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// position and item are captured for this bind; type 1 marks a quote tap
						// and orderID carries the order's id.
						Bundle bundle = new Bundle();
						bundle.putInt("type", 1);
						bundle.putInt("orderID", item.getId());

						itemListener.onMyItemClick(position, bundle);

					}
				});

			}

		} else {
			holder.operation.setText("报价已结束");
			holder.status.setText("已结束");
			holder.status_img.setImageResource(R.drawable.statefails);
			holder.operation.setTextColor(context.getResources().getColor(R.color.text_normal));
			holder.status.setTextColor(context.getResources().getColor(R.color.text_normal));
			holder.bjCount.setTextColor(context.getResources().getColor(R.color.text_normal));
			// A recycled row may still hold an open order's quote listener.
			holder.operation.setOnClickListener(null);
		}

		// Replaced on every bind so a recycled row reports its current order; type 5 marks a tap
		// on the row body.
		holder.order_box.setOnClickListener(new View.OnClickListener() {
			// 跳到详细
			@Override
			public void onClick(View v) {
				if (operate != null) {
					operate.onAdapterOperate(0);
				}
				Bundle bundle = new Bundle();
				bundle.putInt("type", 5);
				bundle.putInt("orderID", item.getId());
				itemListener.onMyItemClick(position, bundle);

			}
		});

		return convertView;
	}

	/**
	 * When clear is true the list is rebuilt; otherwise orders are appended. An order is skipped
	 * if it equals one already held or shares its ID, so adding IDs 3 and 4 to a list holding 4
	 * appends only 3. The view is refreshed even for a null or empty list, so a cleared adapter
	 * redraws as empty.
	 */
	public void addInfoList(List<OrderInfo> list, Boolean clear) {
		if (clear) {
			mList.clear();
			mListKey.clear();
		}
		if (list != null && !list.isEmpty()) {
			for (OrderInfo order : list) {
				if (!mList.contains(order) && !mListKey.contains(order.getId())) {
					mList.add(order);
					mListKey.add(order.getId());
				}
			}
			notifyDataSetChanged();
		} else {
			notifyDataSetChanged();
		}

	}

	static class ListHolder {
		TextView typem;
		TextView orderid;
		TextView orderdate;
		TextView title;
		TextView address;
		TextView price;
		TextView border_item_class;
		TextView status;
		TextView bjCount;
		TextView operation;
		ImageView img;
		ImageView status_img;
		View border_item_news;
		RelativeLayout imgbox;

		RelativeLayout order_box;
	}

	private class RequestThread extends Thread {
		String id;

		public RequestThread(String id) {
			this.id = id;
		}

		@Override
		public void run() {
			handler.sendEmptyMessage(dataInfo.getState());
		}
	}

	private Handler handler = new Handler() {// 查看详细返回
		@Override
		public void handleMessage(Message msg) {

			clickListener.onMyClick(dataInfo.getMessage());

			switch (dataInfo.getState()) {
			case 200:

				break;

			}

		}
	};

}
