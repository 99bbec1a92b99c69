/*
 * Binds a list of service orders to row views, one per order, and turns each order's status codes
 * into a status label, icon and up to two action buttons. getView reads the order, clears the
 * buttons left by a recycled row, then picks labels and click actions from the main status,
 * status, sub-state, payment amounts and appointment date. Some buttons only forward a typed
 * Bundle to the item listener. Others ask for confirmation, then start a RequestThread that sends
 * a status change off the UI thread and posts the reply to a Handler. The Handler reports the
 * result through the click listener.
 */
package com.galvomex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvomex.bean.DataInfo;
import com.galvomex.bean.OrderModel;
import com.galvomex.bean.UserInfo;
import com.galvomex.db.DBOperation;
import com.galvomex.imp.OnMyClickListener;
import com.galvomex.imp.OnMyItemClickListeners;
import com.galvomex.imp.OnMyMultiClickListener;
import com.galvomex.ui.PhotosActivity;
import com.galvomex.ui.R;
import com.galvomex.unit.DateUnit;
import com.galvomex.unit.FloatUnit;
import com.galvomex.unit.ImagesHandler;
import com.galvomex.unit.MyApplication;
import com.galvomex.unit.StringUnit;
import com.galvomex.unit.net.BitmapManager;
import com.galvomex.unit.net.RequestUrl;
import com.galvomex.widget.MyDialogAlert;
import com.galvomex.widget.MyDialogConfirm;

import java.util.ArrayList;
import java.util.List;

public final class OrderAdapter extends MyAdapter {
	/**
	 * Orders in display order; addInfoList appends to it and to mListKey together, so index i of
	 * mListKey holds the id of mList[i].
	 */
	private ArrayList<OrderModel> mList = new ArrayList<OrderModel>();
	/**
	 * Ids of the orders already shown, used so that a reloaded page does not add the same order
	 * twice.
	 */
	private ArrayList<Integer> mListKey = new ArrayList<Integer>();
	/**
	 * View lookups done once per inflated row and kept as the row's tag, so recycled rows skip
	 * findViewById.
	 */
	static class ListHolder {
		LinearLayout order_infoBox;// 所有信息
		LinearLayout status_box;
		TextView order_typem;
		RelativeLayout imgbox;
		TextView order_hubName;
		TextView order_status;
		TextView order_tmall;
		TextView order_title;
		TextView order_price;
		TextView order_name;
		TextView order_state;
		TextView order_class;
		TextView order_btnA;
		TextView order_btnB;// 按钮
		TextView order_btnC;
		CheckBox check;
		LinearLayout btnLayout;

		ImageView order_img;
		ImageView status_img;
		ImageView split_btnB, split_btnC;// 分割线
	}
	private OnMyClickListener clickListener;
	private OnMyItemClickListeners itemListener;
	private DataInfo dataInfo = new DataInfo();

	private View.OnLongClickListener longClickListener;
	private UserInfo userInfo;
	private BitmapManager bmpManager;
	private float pxdp;
	/**
	 * Request kind chosen by the last confirming click (1 accept, 2 confirm receipt, 4 start
	 * service); each RequestThread copies it when built.
	 */
	private int type;
	private int size;
	private TextView txtcount;
	private boolean isMulChoice = false;// 是否为多点选择
	/**
	 * Long clicks are forwarded to the outer long-click listener only while this is above zero.
	 */
	private int canCheckBox = 0;
	private int mScreenWidth, mScreenHeight;
	/**
	 * Width in pixels of the status box and of buttons B and C, computed in the constructor.
	 */
	private int btnWidth = 100;

	public OrderAdapter(Activity context, float pxdp,
			OnMyClickListener clickListener,
			OnMyItemClickListeners itemListeners, int h, TextView txtcount,
			View.OnLongClickListener longClickListener, boolean isMulChoice) {
		super(context);
		this.txtcount = txtcount;
		size = h / 8;
		this.isMulChoice = isMulChoice;
		this.pxdp = pxdp;
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.nopic));
		this.clickListener = clickListener;
		itemListener = itemListeners;
		this.longClickListener = longClickListener;
		mList.clear();
		mListKey.clear();
		if (MyApplication.outLog)
			System.out.println("Application ::  Main--->getId:"
					+ Thread.currentThread().getId());
		// User record read from the local database when the adapter is created.
		userInfo = DBOperation.getUserInfo(context);

		DisplayMetrics metric = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metric);
		mScreenWidth = metric.widthPixels; // 屏幕宽度（像素）
		mScreenHeight = metric.heightPixels; // 屏幕高度（像素）
		// One third of the screen width minus a small pxdp-scaled margin; e.g. width 1080 and pxdp
		// 150 give 360 - (int)4.5 = 356 pixels.
		btnWidth = mScreenWidth / 3 - (int) ( 3*pxdp / 100);		
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public OrderModel getItem(int position) {
		// Out-of-range positions return null instead of throwing.
		return position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(final int position) {

		// The row position doubles as the id, so ids are not stable across reloads.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final OrderModel item = getItem(position);
		// Only a fresh row is inflated and has its holder built; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.cuorder_item, null);
			ListHolder holder = new ListHolder();
			holder.order_infoBox = (LinearLayout) convertView
					.findViewById(R.id.order_infoBox);
			holder.imgbox = (RelativeLayout) convertView
					.findViewById(R.id.imgbox);
			holder.check = (CheckBox) convertView.findViewById(R.id.check);
			holder.order_typem = ((TextView) convertView
					.findViewById(R.id.order_typem));
			holder.order_hubName = ((TextView) convertView
					.findViewById(R.id.order_hubName));
			holder.order_status = ((TextView) convertView
					.findViewById(R.id.order_status));
			holder.order_tmall = ((TextView) convertView
					.findViewById(R.id.order_tmall));
			holder.order_title = ((TextView) convertView
					.findViewById(R.id.order_title));
			holder.order_price = ((TextView) convertView
					.findViewById(R.id.order_price));
			holder.order_name = ((TextView) convertView
					.findViewById(R.id.order_name));
			holder.order_state = ((TextView) convertView
					.findViewById(R.id.order_state));
			holder.order_class = ((TextView) convertView
					.findViewById(R.id.order_class));
			holder.order_btnA = ((TextView) convertView
					.findViewById(R.id.order_btnA));
			holder.order_btnB = ((TextView) convertView
					.findViewById(R.id.order_btnB));
			holder.order_btnC = ((TextView) convertView
					.findViewById(R.id.order_btnC));
			holder.order_img = ((ImageView) convertView
					.findViewById(R.id.order_img));
			holder.split_btnB = ((ImageView) convertView
					.findViewById(R.id.split_btnB));
			holder.split_btnC = ((ImageView) convertView
					.findViewById(R.id.split_btnC));
			holder.status_img = (ImageView) convertView
					.findViewById(R.id.status_img);
			holder.status_box = (LinearLayout) convertView
					.findViewById(R.id.status_box);
			holder.imgbox = (RelativeLayout) convertView
					.findViewById(R.id.imgbox);
			holder.btnLayout= (LinearLayout) convertView
					.findViewById(R.id.btnLayout);

			convertView.setTag(holder);
		}

		int mstatus = item.getMainStatus();
		int sStr = R.string.status00;
		int sImg = R.drawable.statewait;
		ListHolder holder = (ListHolder) convertView.getTag();
		// Widths are set on every bind so each row splits the button bar into three equal cells.
		holder.status_box.setLayoutParams(new LinearLayout.LayoutParams(
				btnWidth, LinearLayout.LayoutParams.FILL_PARENT));
		holder.order_btnB.setLayoutParams(new LinearLayout.LayoutParams(
				btnWidth, LinearLayout.LayoutParams.FILL_PARENT));
		holder.order_btnC.setLayoutParams(new LinearLayout.LayoutParams(
				btnWidth, LinearLayout.LayoutParams.FILL_PARENT));
		holder.order_typem.setText(item.getClassIDName());
		holder.order_class.setText(item.getOrderClassName());
		String hubtitle = item.getHubtitle();
		holder.order_status.setText(hubtitle);
		holder.order_hubName.setText("编号：" + item.getOrderNo());
		// With no hub title, the status line falls back to the short form of the order's add date.
		if (StringUnit.isNullOrEmpty(hubtitle))
			holder.order_status.setText(DateUnit.toStringSmall(item.getAddDate()));

		String productNameString=item.getProductNames();
		String orderTitel=item.getProductSubNames();
		// Shows the product sub-names as the title, falling back to the product names when the
		// sub-names are empty.
		if(StringUnit.isNullOrEmpty(orderTitel))
			orderTitel=productNameString;
		holder.order_title.setText(orderTitel);
		holder.order_name.setText("客户："+item.getcName()+" | "+item.getcAddress());
		holder.order_tmall.setVisibility(View.GONE);

		// Picks the images to show from logo, product, show and attachment images; the result is a
		// comma-separated list.
		final String newImages=ImagesHandler.GetOrderShowImages(item.getProductLogo(), item.getProductImages(), item.getShowImgs(), item.getAttImages());
		if (!StringUnit.isNullOrEmpty(newImages)) {
			holder.imgbox.setVisibility(View.VISIBLE);
			// Loads a thumbnail of the first listed image into a square of pxdp by pxdp pixels.
			bmpManager.loadCutPic(context,
					StringUnit.imageThumbnaiGet(newImages.split(",")[0]), holder.order_img,
					(int) pxdp, (int) pxdp);
			if(! StringUnit.isEmpty(newImages))
				holder.order_img.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent picintent=new Intent();
						// The viewer receives every image in the list and opens at the first one.
						picintent.putExtra("urlArray", newImages.split(","));
						picintent.putExtra("index", 0);
						picintent.setClass(context, PhotosActivity.class);
						context.startActivity(picintent);
					}});
		} else
			holder.imgbox.setVisibility(View.GONE);

		holder.order_price.setText("￥" + FloatUnit.toString(item.getBizPrice()));

		int status = item.getStatus();
		int state = item.getState();// 从状态
		int bossStatus = item.getAstatus();// 项目经理状态
		boolean hasTran =item.getHasTran()>0;// 是否有物流信息
		// Only statuses 2 to 8 and 10 have their own label and icon; 0, -1, -2, -3 and any other
		// value, such as 1 or 9, show the waiting label.
		switch (status) {
		case 0:
			sStr = R.string.status00;
			sImg = R.drawable.statewait;
			break;
		case 2:
			sStr = R.string.status02;
			sImg = R.drawable.state2;
			break;
		case 3:
			sStr = R.string.status03;
			sImg = R.drawable.state3;
			break;
		case 4:
			sStr = R.string.status04;
			sImg = R.drawable.state4;
			break;
		case 5:
			sStr = R.string.status05;
			sImg = R.drawable.state5;
			break;
		case 6:
			sStr = R.string.status06;
			sImg = R.drawable.state6;
			break;
		case 7:
			sStr = R.string.status07;
			sImg = R.drawable.state7;
			break;
		case 8:
			sStr = R.string.status08;
			sImg = R.drawable.state8;
			break;
		case 10:
			sStr = R.string.status10;
			sImg = R.drawable.state10;
			break;
		case -1:
			sStr = R.string.status00;
			sImg = R.drawable.statewait;
			break;
		case -2:
			sStr = R.string.status00;
			sImg = R.drawable.statewait;
			break;
		case -3:
			sStr = R.string.status00;
			sImg = R.drawable.statewait;
			break;
		default:
			sStr = R.string.status00;
			sImg = R.drawable.statewait;
			break;
		}

		holder.status_img.setImageResource(sImg);
		holder.order_btnA.setText(context.getResources().getString(sStr));

		// A recycled row keeps the previous order's visibility and listeners, so the state label
		// and buttons B and C are hidden and detached before this order decides what to show.
		holder.order_state.setVisibility(View.GONE);
		holder.order_btnB.setVisibility(View.GONE);
		holder.order_btnB.setOnClickListener(null);
		holder.order_btnC.setVisibility(View.GONE);
		holder.order_btnC.setOnClickListener(null);

		// Action buttons are only set up for main status 0 or 10; other orders show just the
		// status label and no B or C button.
		if (mstatus == 0 || mstatus == 10) {
			// Status 2 with the manager status 0 shows the start price instead of the business
			// price and offers taking the order.
			if (status == 2 && bossStatus == 0) {// 项目经理未审核
				holder.order_btnB.setVisibility(View.VISIBLE);
				holder.order_price.setText("￥"+ FloatUnit.toString(item.getStartPrice()));
				holder.order_btnB.setTextColor(context.getResources().getColor(R.color.red_make));
				holder.order_btnB.setText("抢单");
				holder.order_btnB.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Must be set before the request thread is built, which keeps it for the
						// request and its reply.
						type = 1;
						new MyDialogConfirm(
								context,
								"确认接单",
								"用户已采纳您的报价，请核实信息并再次确认接单！",
								new OnMyMultiClickListener() {
									@Override
									public void onMySureClick(Bundle bundle) {
										new RequestThread(item.getId(),
												item.getOrderID()).start();
									}

									@Override
									public void onMyCancelClick() {
									}
								}).show();

					}
				});
			} else if (status == 3) {// 已派单
				holder.order_btnB.setVisibility(View.VISIBLE);
				holder.order_btnB.setTextColor(context.getResources().getColor(
						R.color.text_normal));
				// Only the label depends on whether shipping data exists; the button has no action
				// here.
				if(hasTran)
					holder.order_btnB.setText("确认收货");
				else
				holder.order_btnB.setText("开始服务");
				holder.order_btnB.setOnClickListener(null);
			} else if (status == 4 || status == 5) {// 已通知客户//服务中
				// With shipping data the goods must arrive first: state 0 and 1 relabel the
				// status, and only state 2 makes receipt confirmable.
				if(hasTran){
					//确认收货
					if(state==0)
					holder.order_btnA.setText("未发货");
					else if(state==1)
						holder.order_btnA.setText("未到货");
					if(state==2){
						// 确认收货
						holder.order_btnB.setVisibility(View.VISIBLE);
						holder.order_btnB.setTextColor(context.getResources()
								.getColor(R.color.red_make));
						holder.order_btnB.setText("确认收货");
						holder.order_btnB.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								type = 2;
								new MyDialogConfirm(
										context,
										"确认收货",
										"签收前请检查货物数量及包装是否完整！请再次确认收货！",
										new OnMyMultiClickListener() {
											@Override
											public void onMySureClick(Bundle bundle) {
												new RequestThread(item.getId(),
														item.getOrderID()).start();
											}

											@Override
											public void onMyCancelClick() {
											}
										}).show();
							}
						});
					}
					else{
						// Once goods are received (state not 2), status 5 offers acceptance, which
						// is active only with an appointment date; this path does not check
						// payment.
						if(status==5){
							if (StringUnit.isNullOrEmpty(item.getPromiseDate())) {
								holder.order_btnB.setVisibility(View.VISIBLE);
								holder.order_btnB.setTextColor(context.getResources().getColor(
										R.color.text_normal));
								holder.order_btnB.setText("服务验收");
								holder.order_btnB.setOnClickListener(null);
		
							} else {
								holder.order_btnB.setVisibility(View.VISIBLE);
								holder.order_btnB.setTextColor(context.getResources().getColor(
										R.color.red_make));
								holder.order_btnB.setText("服务验收");
								holder.order_btnB.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										final Bundle bundle = new Bundle();
										bundle.putInt("type", 5);
										bundle.putInt("orderID", item.getOrderID());
										itemListener.onMyItemClick(position, bundle);
									}
								});
							}
						}
						else{
							holder.order_btnB.setVisibility(View.VISIBLE);
							holder.order_btnB.setTextColor(context.getResources().getColor(
									R.color.text_normal));
							holder.order_btnB.setText("确认收货");
							holder.order_btnB.setOnClickListener(null);
						}

					}
				}
				else
				if (status == 4) {// 开始服务
					holder.order_btnB.setVisibility(View.VISIBLE);
					holder.order_btnB.setTextColor(context.getResources()				.getColor(R.color.text_normal));
					holder.order_btnB.setText("开始服务");
					holder.order_btnB.setOnClickListener(null);
					if (!StringUnit.isNullOrEmpty(item.getPromiseDate())) {
						// Service can start only when a date is set, the business price exceeds a
						// positive product code value and the paid install price covers the
						// business price; e.g. prices 500, 300 and 500 enable it, while an install
						// price of 200 shows "待支付" with the dispatched icon instead.
						if (item.getBizPrice() > item.getProductCodes() && item.getProductCodes()>0) {
							if (item.getInstalPrice() >= item.getBizPrice()) {
								holder.order_btnB.setVisibility(View.VISIBLE);
								holder.order_btnB.setText("开始服务");
								holder.order_btnB.setTextColor(context.getResources().getColor(R.color.red_make));
								holder.order_btnB.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										type = 4;
										new MyDialogConfirm(
												context,
												"开始服务",
												"请与客户联系预约服务时间，确认开始服务！",
												new OnMyMultiClickListener() {
													@Override
													public void onMySureClick(Bundle bundle) {
														new RequestThread(item.getId(),
																item.getOrderID()).start();
													}

													@Override
													public void onMyCancelClick() {
													}
												}).show();
									}
								});
							}
							else {
								holder.status_img.setImageResource(R.drawable.state3);
								holder.order_btnA.setText("待支付");
							}
						} else {
							// A business price that is not above a positive product code value
							// asks for a quote.
							holder.order_btnA.setText("请报价");
						}
					}
				}// 开始服务
				else if(status==5){// 服务验收
					if (StringUnit.isNullOrEmpty(item.getPromiseDate())) {
						holder.order_btnB.setVisibility(View.VISIBLE);
						holder.order_btnB.setTextColor(context.getResources().getColor(
								R.color.text_normal));
						holder.order_btnB.setText("服务验收");
						holder.order_btnB.setOnClickListener(null);

					} else {
						holder.order_btnB.setVisibility(View.VISIBLE);
						holder.order_btnB.setTextColor(context.getResources().getColor(
								R.color.red_make));
						holder.order_btnB.setText("服务验收");
						holder.order_btnB.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Acceptance is refused with an alert while the paid install price
								// is below the business price; otherwise type 5 goes to the item
								// listener.
								if (item.getInstalPrice() < item.getBizPrice()) {
									new MyDialogAlert(context, "提示", "用户尚有部分金额未支付！为保证您的权利，请等待用户支付", new OnMyClickListener() {
										@Override
										public Boolean onMyClick(String text) {
											return null;
										}
									}).show();

								} else {
									final Bundle bundle = new Bundle();
									bundle.putInt("type", 5);
									bundle.putInt("orderID", item.getOrderID());
									itemListener.onMyItemClick(position, bundle);
								}
							}
						});
					}

				}
			} else if (status == 6 || status == 7) {// 验收通过//提交工单
				holder.order_btnB.setVisibility(View.VISIBLE);
				holder.order_btnB.setText("");

			} else if (status == 8 || status == 10) {// 交易成功//交易打款
				String star = "";
				// Ratings 1 to 5 give that many stars; any other value leaves the label as "评价"
				// alone.
				switch (item.getCommentEval()) {
				case 1:
					star = "★";
					break;
				case 2:
					star = "★★";
					break;
				case 3:
					star = "★★★";
					break;
				case 4:
					star = "★★★★";
					break;
				case 5:
					star = "★★★★★";
					break;
				default:
					break;
				}

				holder.order_btnB.setVisibility(View.VISIBLE);
				holder.order_btnB.setText("评价" + star);
			}
			// Set when button C offers the appointment, so the quote label below does not replace
			// it.
			boolean hasListener = false;
			if (status == 4 || status == 5) {// 已通知客户
				holder.order_btnC.setVisibility(View.VISIBLE);
				// Without a promise date, button C asks to book the customer; with one, it shows
				// that date in green, and both cases post type 11 when clicked.
				if (StringUnit.isNullOrEmpty(item.getPromiseDate())) {
					hasListener = true;
					holder.order_btnC.setText("预约客户");
					holder.order_btnC.setTextColor(context.getResources().getColor(R.color.red_make));
				} else {
					holder.order_btnC.setText(DateUnit.toString(item.getPromiseDate(), DateUnit.SmallForMat));
					holder.order_btnC.setTextColor(context.getResources().getColor(R.color.green)	);

				}
				holder.order_btnC.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final Bundle bundle = new Bundle();
						bundle.putInt("type", 11);
						bundle.putInt("orderID", item.getOrderID());
						itemListener.onMyItemClick(position, bundle);
					}
				});
			} else if (status >= 7) {
				holder.order_btnC.setVisibility(View.VISIBLE);
				holder.order_btnC.setTextColor(context.getResources()
						.getColor(R.color.green));
				holder.order_btnC.setText(DateUnit.toString(item.getOverDate(),
						DateUnit.SmallForMat));
				holder.order_btnC.setOnClickListener(null);
			}
			// Applies to statuses 4 and 5 that already have a date: the date text and booking
			// action are replaced by a quote action that posts type 6.
			if (status >= 4 && status < 6&&!hasListener) {
				holder.order_btnC.setText("项目报价");
				holder.order_btnC.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final Bundle bundle = new Bundle();
						bundle.putInt("type", 6);
						bundle.putInt("orderID", item.getOrderID());
						// For type 6 the order id is passed where other callbacks pass the row
						// position.
						itemListener.onMyItemClick(item.getOrderID(), bundle);
					}
				});
			}

		}

		// A new long-click wrapper is attached to both the row and the info box on every bind.
		longClickListener lcl = new longClickListener();
		convertView.setOnLongClickListener(lcl);
		holder.order_infoBox.setOnLongClickListener(lcl);
		View.OnClickListener oc = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDateil(item);

			}
		};

		holder.order_infoBox.setOnClickListener(oc);
		return convertView;
	}

	/**
	 * Posts type 7 for the order; the order id is passed in the position argument.
	 */
	private void showDateil(OrderModel item) {
		Bundle bundle = new Bundle();
		bundle.putInt("type", 7);
		bundle.putInt("orderID", item.getOrderID());
		itemListener.onMyItemClick(item.getOrderID(), bundle);

	}

	/**
	 * With clear true the list is emptied first, so a caller can replace the data or append a
	 * page.
	 */
	public void addInfoList(List<OrderModel> list, Boolean clear) {
		if (clear) {
			mList.clear();
			mListKey.clear();
		}
		// The adapter is refreshed even for an empty or null list, so a clear without new data
		// still empties the view.
		if (list == null || list.isEmpty()) {
			notifyDataSetChanged();
			return;
		}
		for (OrderModel order : list) {
			// An order is skipped if an equal object or one with the same id is already shown;
			// e.g. holding id 7 and adding ids 7 and 9 appends only 9.
			if (!mList.contains(order)
					&& !mListKey.contains(order.getId())) {
				mList.add(order);
				mListKey.add(order.getId());
			}
		}

		 notifyDataSetChanged();
	}

	/**
	 * Returning false after forwarding leaves the long click unconsumed; returning true consumes
	 * it so nothing else reacts.
	 */
	private class longClickListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			if (canCheckBox > 0) {
				// Inside this class the name resolves to the outer field, not to the class, so the
				// call goes to the listener passed to the constructor.
				longClickListener.onLongClick(v);
				return false;
			}
			return true;
		}
	}

	/**
	 * Created with no Looper argument, so it is bound to the looper of the thread that creates the
	 * adapter, and replies from worker threads are handled there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			if (MyApplication.outLog)
				System.out.println("Application :: Handler--->getId:"
						+ Thread.currentThread().getId());

			// State 0 means the request failed and the server message is shown; otherwise the
			// success text depends on the type of the request that replied (msg.what).
			DataInfo dataInfo = (DataInfo) msg.obj;
			if (dataInfo.getState() == 0) {
				clickListener.onMyClick(dataInfo.getMessage());//返回错误信息
			} else {

				// msg.what carries the request type, so accept, receipt and start service report
				// the "set" success text; any other type reports the "submit" text.
				switch (msg.what) {
				case 1:
				case 2:
				case 4:
					clickListener.onMyClick(context.getResources().getString(
							R.string.set_success));
					break;
				default:
					clickListener.onMyClick(context.getResources().getString(
							R.string.submit_success));
					break;
				}

			}

		};
	};

	/**
	 * Runs one order status request off the calling thread; a thread must be started once, and
	 * each click builds a new one.
	 */
	private class RequestThread extends Thread {
		int id;
		int orderId;
		String[] values;
		// Each request keeps the kind clicked and its own reply, whatever later clicks set.
		int type = OrderAdapter.this.type;
		DataInfo dataInfo = OrderAdapter.this.dataInfo;

		public RequestThread(int id, int orderId) {
			this.id = id;
			this.orderId = orderId;
		}

		/**
		 * This constructor keeps extra values that run does not read.
		 */
		public RequestThread(int id, int orderId, String[] values) {
			this.id = id;
			this.orderId = orderId;
			this.values = values;
		}

		@Override
		public void run() {
			// The request kind is the type kept when the thread was built. Types 1, 2 and 4 send
			// a request; any other value leaves dataInfo as it was.
			switch (type) {
			case 1:// 确定接单
			{
				// Every request sends the order id as "id", the action name as "type" and the
				// record id as "aid"; only the action name differs between the three cases.
				String[] arrValues = { "id",
						String.valueOf(orderId),
						"type", "confirmquote", "aid",
						String.valueOf(id) };
				dataInfo = RequestUrl.common(context, RequestUrl.headHssOrder,
						"MasterSetOrderStatus", arrValues, 0);
			}
				break;
			case 2: {// 确认收货
				String[] arrValues = { "id",
						String.valueOf(orderId),
						"type", "ship", "aid",
						String.valueOf(id) };
				dataInfo = RequestUrl.common(context, RequestUrl.headHssOrder,
						"MasterSetOrderStatus", arrValues, 0);
			}
				break;
			case 4: { // 开始服务
				String[] arrValues = { "id",
						String.valueOf(orderId),
						"type", "setservice", "aid",
						String.valueOf(id) };
				dataInfo = RequestUrl.common(context, RequestUrl.headHssOrder,
						"MasterSetOrderStatus", arrValues, 0);
			}
				break;
			default:
				break;
			}

			// The network call runs on this worker thread, and the result goes back through the
			// handler with the request's type and reply.
			handler.obtainMessage(type, dataInfo).sendToTarget();
		}

	}
}
