/*
 * Shows one order handed in through the "OrderSingleInfo" intent extra and lets the worker act on
 * it. The order's status fields choose the four-step progress bar, a bottom action button and the
 * floating menu. The order's fields fill the customer, hub, price and image-pager sections.
 * Network work goes through one slot, currType: customStack claims the slot or retries later, run
 * fills the shared reply in data, and handler applies that reply on the UI thread and frees the
 * slot. Actions that can change the order set isResult to RESULT_OK, and that code is handed back
 * to the caller when the screen closes.
 */
package com.galvomex.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvomex.anim.UgcAnimations;
import com.galvomex.bean.DataInfo;
import com.galvomex.bean.OrderModel;
import com.galvomex.bean.OrderPriceModel;
import com.galvomex.imp.OnMyClickListener;
import com.galvomex.imp.OnMyMultiClickListener;
import com.galvomex.unit.CommonUnit;
import com.galvomex.unit.FloatUnit;
import com.galvomex.unit.ImagesHandler;
import com.galvomex.unit.MyApplication;
import com.galvomex.unit.StringUnit;
import com.galvomex.unit.net.BitmapManager;
import com.galvomex.unit.net.JsonData;
import com.galvomex.unit.net.NetWork;
import com.galvomex.unit.net.RequestUrl;
import com.galvomex.widget.MyDialogAlert;
import com.galvomex.widget.MyDialogConfirm;
import com.galvomex.widget.PullAbleScrollView;
import com.galvomex.widget.PullToRefreshLayout;
import com.galvomex.widget.ScrollViewCustom;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CUOrderDetailActivity extends BaseActivity {

	private TextView titleTxt;
	private ImageButton backBtn;
	private Button sureBtn;

	private TextView item_title;
	private TextView item_cname;
	private TextView item_cadd;
	private TextView item_cfoot;
	private TextView item_cdt;
	private TextView item_orderNo;
	private TextView item_atime;
	private TextView item_class;
	private TextView item_memo;
	private TextView item_usertel;
	private TextView item_typem;
	private Button cell_ctel;
	private Button cell_admintel;
	private Button cell_usertel;
	private TextView item_admintel;
	private TextView item_productName;
	private TextView item_ctel;
	private TextView item_dateil;
	private TextView order_pay_price;
	private TextView order_all_price;
	private ImageView order_arrow_right;
	private LinearLayout order_pricebox;
	private LinearLayout contentbox;
	private LinearLayout LinearAdminTel;
	private LinearLayout LinearUserTel;
	/* 服务货源 */
	private LinearLayout hubbox;
	private LinearLayout hubtitle;
	private TextView item_hnametel;
	private TextView item_hadd;
	private TextView item_hOrderNo;
	private TextView item_hcount;
	private TextView item_hother;
	private TextView item_htel;
	private View item_hsplit;
	private TextView item_hinfo;
	/* 服务货源 END */
	// 底部布局
	private LinearLayout order_layout;
	private TextView order_btn;

	private BitmapManager bmpManager;
	/**
	 * Value of currType when no request holds the slot. customThread also uses it as the marker
	 * for "no int argument".
	 */
	private static final int FreeTime = -1;
	/**
	 * Request kinds kept in currType. run uses them to pick the call and handler uses them to pick
	 * how to apply the reply.
	 */
	private static final int GetInfo = 0;
	private static final int ListInfo = 1;
	private static final int ConfirmAccept = 2;
	private static final int ConfirmShip = 3;
	private static final int StartService = 4;
	private static final int PriceInfo = 5;
	private static final int PullGetInfo = 6;

	/**
	 * Written inside the synchronized customStack and in handler on the UI thread, and read by run
	 * on a worker thread. It is volatile so each of those threads sees the latest value.
	 */
	private volatile int currType = FreeTime;

	/**
	 * Last server reply for whichever request held the slot. All request kinds share it, so only
	 * one request may be in flight at a time.
	 */
	private DataInfo data;
	private OrderModel orderInfo;
	/**
	 * Raw JSON of the price lines from the last PriceInfo reply, parsed by loadDetailView.
	 */
	private String listData;

	private ViewPager viewPagerAd = null;
	private ImageView imageView = null;
	private ImageView[] points = null;
	private List<ImageView> views;
	private LinearLayout step_box;
	private TextView setp_send;
	private TextView setp_pay;
	private TextView setp_confrom;
	private TextView setp_over;
	private TextView setp_msg;
	private TextView setp_msg2;
	private TextView setp_msg3;

	private View setp_l1;
	private View setp_l2;
	private View setp_l3;

	private ImageView setp_dsend; // 圆点图片
	private ImageView setp_dpay;
	private ImageView setp_dconfrom; // 上门验收
	private ImageView setp_dover;

	private TextView updatePrice;// 更新报价
	private TextView questAdd;// 补充说明
	private TextView agreementFail;// 产生异议

	private LinearLayout menu_layout;// 办事人操作菜单
	private PullAbleScrollView layout_scroll;
	/**
	 * Threshold that setStatus4 compares with the quoted price. setStatus seeds it from
	 * getProductCodes, and a price line whose info is "1" overwrites it.
	 */
	private float shangMenFei = 0.0f;

	/**
	 * setStatus reads it as follows: 10 means every step is done, 0 means the order is in
	 * progress, and any other value means the order is closed.
	 */
	private int mstatus; // 主订单状态
	private int status;
	private int state;
	private int bossStatus;// 服务货源状态
	private boolean hasTran; // 是否需要运送

	/**
	 * Result code handed to setResult when the screen closes. It starts at 0 and becomes RESULT_OK
	 * once an action that may change the order is launched or confirmed.
	 */
	private int isResult = 0;
	private int dataID = 0;

	/**
	 * State of the scroll-driven hide/show of menu_layout in setMenuView. maxScrollY holds the
	 * scroll position where the menu was hidden, and layoutHeight caches the menu's height.
	 */
	private boolean menuOpen = true;

	private int maxScrollY = 9999;
	private int layoutHeight = 0;
	/**
	 * The order matters. setView finishes when no order was passed, and then nothing else runs.
	 * initView binds order_layout and other views that setStatus, called from stepView, writes to.
	 * loadViewData fills the fields last.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be inflated before setView and the others can look up views.
		setContentView(R.layout.cuorderdetail_oldlayout);
		setView();
		if (orderInfo == null)
			return;
		initView();
		stepView();
		loadViewData();
	}

	/**
	 * Binds the title bar and reads the order from the intent. When the extra is missing, it
	 * returns the current isResult (still 0) and finishes. bmpManager is created only when an
	 * order exists, because only then does loadViewData use it to load pager images.
	 */
	private void setView() {
		backBtn = (ImageButton) findViewById(R.id.top_layout_back);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);

		titleTxt.setText("订单详情");
		backBtn.setOnClickListener(this);

		orderInfo = (OrderModel) getIntent().getSerializableExtra(
				"OrderSingleInfo");
		if (orderInfo == null) {
			setResult(isResult);
			finish();
		} else {
			bmpManager = new BitmapManager(BitmapFactory.decodeResource(getResources(),
					R.drawable.loading), mScreenWidth, mScreenHeight);
		}
	}

	private void initView() {
		item_typem = (TextView) findViewById(R.id.item_typem);
		item_title = (TextView) findViewById(R.id.item_title);

		item_cname = (TextView) findViewById(R.id.item_cname);
		item_cadd = (TextView) findViewById(R.id.item_cadd);
		item_ctel = (TextView) findViewById(R.id.item_ctel);
		item_cfoot = (TextView) findViewById(R.id.item_cfoot);
		item_cdt = (TextView) findViewById(R.id.item_cdt);

		// 货源信息
		item_hnametel = (TextView) findViewById(R.id.item_hnametel);
		item_hadd = (TextView) findViewById(R.id.item_hadd);
		item_htel = (TextView) findViewById(R.id.item_htel);
		item_hOrderNo = (TextView) findViewById(R.id.item_hOrderNo);
		item_hcount = (TextView) findViewById(R.id.item_hcount);
		item_hother = (TextView) findViewById(R.id.item_hother);

		// 订单信息
		item_orderNo = (TextView) findViewById(R.id.item_orderNo);
		item_atime = (TextView) findViewById(R.id.item_atime);
		item_class = (TextView) findViewById(R.id.item_class);
		cell_ctel = (Button) findViewById(R.id.cell_ctel);

		// 业务员
		item_admintel = (TextView) findViewById(R.id.item_admintel);
		cell_admintel = (Button) findViewById(R.id.cell_admintel);
		LinearAdminTel = (LinearLayout) findViewById(R.id.LinearAdminTel);

		// 装维人员
		item_usertel = (TextView) findViewById(R.id.item_usertel);
		cell_usertel = (Button) findViewById(R.id.cell_usertel);
		LinearUserTel = (LinearLayout) findViewById(R.id.LinearUserTel);

		order_arrow_right = (ImageView) findViewById(R.id.order_arrow_right);
		order_pricebox = (LinearLayout) findViewById(R.id.order_pricebox);
		order_layout = (LinearLayout) findViewById(R.id.order_layout);

		hubbox = (LinearLayout) findViewById(R.id.hubbox);
		hubtitle = (LinearLayout) findViewById(R.id.hubtitle);
		item_dateil = (TextView) findViewById(R.id.item_dateil);
		item_memo = (TextView) findViewById(R.id.item_memo);
		item_hinfo = (TextView) findViewById(R.id.item_hinfo);
		item_productName = (TextView) findViewById(R.id.item_productName);
		item_hsplit = findViewById(R.id.item_hsplit);
		order_btn = (TextView) findViewById(R.id.order_btn);
		order_pay_price = (TextView) findViewById(R.id.order_pay_price);
		order_all_price = (TextView) findViewById(R.id.order_all_price);
		// Pulling the scroll view down reloads the order through PullListener.
		refresh_view = (PullToRefreshLayout)findViewById(R.id.refresh_view);
		refresh_view.setOnPullRefreshListener(new PullListener());

		contentbox = (LinearLayout) findViewById(R.id.contentbox);
	}
	/**
	 * Pull-to-refresh hook. It queues a PullGetInfo request, and handler later ends the refresh
	 * animation with 0 on success or 1 on failure.
	 */
	public class PullListener implements PullToRefreshLayout.OnPullRefreshListener{

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// If another request holds the slot, this is retried every 200 ms until the slot is
			// free.
			customStack(PullGetInfo, 0);
		}
		
	}
	private PullToRefreshLayout refresh_view;
	private void stepView() {
		setp_send = (TextView) findViewById(R.id.setp_send);
		setp_pay = (TextView) findViewById(R.id.setp_pay);
		setp_confrom = (TextView) findViewById(R.id.setp_confrom);
		setp_over = (TextView) findViewById(R.id.setp_over);

		setp_msg = (TextView) findViewById(R.id.setp_msg);
		setp_msg2 = (TextView) findViewById(R.id.setp_msg2);
		setp_msg3 = (TextView) findViewById(R.id.setp_msg3);
		step_box = (LinearLayout) findViewById(R.id.step_box);

		setp_l1 = findViewById(R.id.setp_l1);
		setp_l2 = findViewById(R.id.setp_l2);
		setp_l3 = findViewById(R.id.setp_l3);

		setp_dsend = (ImageView) findViewById(R.id.setp_dsend); // 圆点图片
		setp_dpay = (ImageView) findViewById(R.id.setp_dpay);
		setp_dconfrom = (ImageView) findViewById(R.id.setp_dconfrom); // 上门验收
		setp_dover = (ImageView) findViewById(R.id.setp_dover);

		// Widths are known only after the first layout pass. The listener removes itself so it
		// runs once, then insets step_box on both sides by half the width of a step label.
		ViewTreeObserver vto2 = setp_send.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				setp_send.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				int leftRight = setp_send.getWidth() / 2;
				step_box.setPadding(leftRight, 0, leftRight, 0);
			}
		});

		// menu
		updatePrice = (TextView) findViewById(R.id.updatePrice);// 更新报价
		agreementFail = (TextView) findViewById(R.id.agreementFail);// 产生异议
		questAdd = (TextView) findViewById(R.id.questAdd);// 补充说明
		menu_layout = (LinearLayout) findViewById(R.id.menu_layout);
		layout_scroll = (PullAbleScrollView) findViewById(R.id.layout_scroll);
		// The three menu buttons use GradientDrawable shapes as backgrounds. The cast assumes
		// that, and the fill color is changed in place: grey for questAdd and agreementFail, green
		// for updatePrice.
		GradientDrawable myGrad = (GradientDrawable) questAdd.getBackground();
		myGrad.setColor(getResources().getColor(R.color.text_normal));

		GradientDrawable grad = (GradientDrawable) agreementFail
				.getBackground();
		grad.setColor(getResources().getColor(R.color.text_normal));

		GradientDrawable grad1 = (GradientDrawable) updatePrice.getBackground();
		grad1.setColor(getResources().getColor(R.color.green));
		
		// Asks for the price lines before setStatus runs. The reply arrives later through handler,
		// and loadDetailView can then call setStatus4 again with an updated shangMenFei.
		customStack(PriceInfo,0);
		setStatus();
	}
	
	private boolean mUgcIsShowing = false;

	// 动画执行时间
	private long anim_time = 500;

	// 收起缩放动画执行时间
	private long img_anim_time = 500;
	/**
	 * Maps mstatus and status onto the step bar. Each step is a label drawn by SetStepImg, a dot
	 * image and a connector line. Green means done, red_yellow means current, text_normal means
	 * closed. It runs again after every reload of the order.
	 */
	private void setStatus() {
		mstatus = orderInfo.getMainStatus();
		status=orderInfo.getStatus();
		state = orderInfo.getState();
		hasTran = orderInfo.getHasTran() > 0;
		shangMenFei=orderInfo.getProductCodes();
		
		// Hides the bottom button first, so only a branch that offers an action shows it and a
		// button left over from an earlier status disappears.
		order_layout.setVisibility(View.GONE);
		
		if (mstatus == 10){
			// 都完成
			setp_msg.setText("订单已完成");
			setp_msg.setTextColor(getResources().getColor(R.color.text_normal));
			
			SetStepImg(setp_send, R.drawable.setp_sendo, R.color.green);
			setp_dsend.setImageResource(R.drawable.setp_over);
			
			SetStepImg(setp_pay, R.drawable.setp_payo, R.color.green);
			setp_dpay.setImageResource(R.drawable.setp_over);
			
			SetStepImg(setp_confrom, R.drawable.setp_confromo, R.color.green);
			setp_dconfrom.setImageResource(R.drawable.setp_over);
			
			SetStepImg(setp_over, R.drawable.setp_overo, R.color.green);
			setp_dover.setImageResource(R.drawable.setp_over);

			setp_l1.setBackgroundResource(R.color.green);
			setp_l2.setBackgroundResource(R.color.green);
			setp_l3.setBackgroundResource(R.color.green);
			
		}else if(mstatus == 0){
			//处理中
			if (status == 0 || status == 1 || status == 2&&bossStatus == 0||status == 3){
				
			}else if (status == 4){
				setStatus4();
			}else if (status == 5){
				// Status 5: the first two steps are done and on-site acceptance is current. The
				// button leads to acceptance.
				SetStepImg(setp_send, R.drawable.setp_sendo, R.color.green);
				setp_dsend.setImageResource(R.drawable.setp_over);
				
				SetStepImg(setp_pay, R.drawable.setp_payo, R.color.green);
				setp_dpay.setImageResource(R.drawable.setp_over);
				
				SetStepImg(setp_confrom, R.drawable.setp_confrome,
						R.color.red_yellow);
				setp_dconfrom.setImageResource(R.drawable.setp_exec);
				
				setp_l1.setBackgroundResource(R.color.green);
				setp_l2.setBackgroundResource(R.color.green);
				setp_l3.setBackgroundResource(R.color.red_yellow);
				
				setp_msg.setTextColor(getResources().getColor(R.color.red_make));
				setp_msg.setText("待上传验证码验收完工");
				
				order_layout.setVisibility(View.VISIBLE);
				order_btn.setText("服务验收");
				order_layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Acceptance is blocked while the customer has paid less than the quote.
						// For example, bizPrice 300 with instalPrice 200 shows the alert, while
						// 300 with 300 opens CUSubCodeImgActivity under request code 5, and
						// onActivityResult reloads when that returns RESULT_OK.
						if (orderInfo.getInstalPrice() < orderInfo.getBizPrice()){
							new MyDialogAlert(CUOrderDetailActivity.this, "提示", "用户尚有部分金额未支付！为保证您的权利，请等待用户支付", new OnMyClickListener(){

								@Override
								public Boolean onMyClick(String text) {
									return null;
								}
								
							}
							).show();
						} else {
							Intent intent = new Intent(CUOrderDetailActivity.this,CUSubCodeImgActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("model", orderInfo);
							intent.putExtras(bundle);
							startActivityForResult(intent, 5);
						}
					}
				});
			}else if(status == 4 && status == 5){
				if (hasTran || status == 4)
					;
			}else if (status == 6 || status == 7){
				// Statuses 6 and 7 show every step as done while the customer rates the order.
				setp_msg.setText("服务已完成，用户评价中");
				setp_msg.setTextColor(getResources().getColor(R.color.text_normal));
				
				SetStepImg(setp_send, R.drawable.setp_sendo, R.color.green);
				setp_dsend.setImageResource(R.drawable.setp_over);
				
				SetStepImg(setp_pay, R.drawable.setp_payo, R.color.green);
				setp_dpay.setImageResource(R.drawable.setp_over);
				
				SetStepImg(setp_confrom, R.drawable.setp_confromo, R.color.green);
				setp_dconfrom.setImageResource(R.drawable.setp_over);
				
				SetStepImg(setp_over, R.drawable.setp_overo, R.color.green);
				setp_dover.setImageResource(R.drawable.setp_over);
				
				setp_l1.setBackgroundResource(R.color.green);
				setp_l2.setBackgroundResource(R.color.green);
				setp_l3.setBackgroundResource(R.color.green);
			}else if (status == 8){
			}
			// For any in-progress order this overrides the step message whenever the paid amount
			// is below the quote. For example, instalPrice 0 with bizPrice 150 shows the
			// waiting-for-payment text.
			if (orderInfo.getInstalPrice()<orderInfo.getBizPrice()){
				setp_msg.setText("价格已更新，等待用户支付！");
			}
		}else{
			// Closed orders grey out only the first step and its line.
			setp_msg.setTextColor(getResources().getColor(R.color.text_normal));
			setp_msg.setText("订单已关闭");
			
			SetStepImg(setp_send, R.drawable.setp_sendn,
					R.color.text_normal);
			setp_dsend.setImageResource(R.drawable.setp_none);
			setp_l1.setBackgroundResource(R.color.text_normal);
		}
		// The action menu exists only for in-progress orders. Price update and dispute show only
		// for status 4 or 5, while the supplement button keeps its layout visibility.
		if (mstatus == 0){
			setMenuView();
			if (status>=4 && status<6){
				agreementFail.setVisibility(View.VISIBLE);
				updatePrice.setVisibility(View.VISIBLE);
			}else{
				agreementFail.setVisibility(View.GONE);
				updatePrice.setVisibility(View.GONE);
			}
		}else{
			menu_layout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * setCompoundDrawables draws nothing useful unless the drawable's bounds are set, so the
	 * bounds are taken from its intrinsic minimum size. The drawable goes above the label text.
	 */
	private void SetStepImg(TextView tview, int drawableImg, int color){
		Drawable drawable = getResources().getDrawable(
				drawableImg);
		drawable.setBounds(0, 0, drawable
				.getMinimumWidth(), drawable
				.getMinimumHeight());
		tview.setCompoundDrawables(null, drawable, null, null);
		tview.setTextColor(getResources().getColor(color));
	}
	/**
	 * Acts only when status is 4. With no promise date, the worker is asked to book a visit. Once
	 * a date is set, the order counts as quoted only if bizPrice is above a positive shangMenFei.
	 * Example with shangMenFei 50: bizPrice 200 with instalPrice 200 offers "开始服务", 200 with 50
	 * waits for payment, and bizPrice 50 asks for a quote.
	 */
	private void setStatus4(){
		if (status == 4){
			if (StringUnit.isNullOrEmpty(orderInfo.getPromiseDate())) {
				
				setp_msg.setTextColor(getResources().getColor(R.color.red_yellow));
				setp_msg.setText("待预约上门服务时间");
				
				order_layout.setVisibility(View.VISIBLE);
				order_btn.setText("预约上门");
				order_layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CUOrderDetailActivity.this,SetDateActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("model", orderInfo);
						intent.putExtras(bundle);
						// Request code 5 makes onActivityResult reload the order when
						// SetDateActivity returns RESULT_OK.
						startActivityForResult(intent, 5);
					}
				});
			} else {
				SetStepImg(setp_send, R.drawable.setp_sendo, R.color.green);
				setp_dsend.setImageResource(R.drawable.setp_over);
				setp_l1.setBackgroundResource(R.color.green);
				
				// A shangMenFei of 0 or less always falls to the "待您为订单报价" branch, whatever the
				// quote.
				if (orderInfo.getBizPrice()>shangMenFei && shangMenFei>0){
					SetStepImg(setp_pay, R.drawable.setp_payo, R.color.green);
					setp_dpay.setImageResource(R.drawable.setp_over);
					
					SetStepImg(setp_confrom, R.drawable.setp_confrome, R.color.red_yellow);
					setp_dconfrom.setImageResource(R.drawable.setp_exec);
					setp_l2.setBackgroundResource(R.color.green);
					setp_l3.setBackgroundResource(R.color.red_yellow);
					
					if (orderInfo.getInstalPrice() >= orderInfo.getBizPrice()){
						setp_msg.setTextColor(getResources().getColor(R.color.red_make));
						setp_msg.setText("用户已付款到平台，需为用户服务");
						
						order_layout.setVisibility(View.VISIBLE);
						order_btn.setText("开始服务");
						order_layout.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								new MyDialogConfirm(CUOrderDetailActivity.this, "开始服务", "确认订单金额无误并开始服务！", new OnMyMultiClickListener() {

									@Override
									public void onMySureClick(Bundle bundle) {
										// Uses the String overload, so this text reaches loadData
										// instead of an int. The reply is handled as StartService
										// in handler.
										customStack(StartService, "请求中");
									}

									@Override
									public void onMyCancelClick() {
									}
								}).show();
							}
						});
					} else {
						setp_msg.setTextColor(getResources().getColor(R.color.text_normal));
						setp_msg.setText("已报价，待用户付款");
					}
				} else {
					SetStepImg(setp_pay, R.drawable.setp_paye,
							R.color.red_yellow);
					setp_dpay.setImageResource(R.drawable.setp_exec);
					setp_l1.setBackgroundResource(R.color.red_yellow);
					setp_msg.setTextColor(getResources().getColor(R.color.red_make));
					setp_msg.setText("待您为订单报价");
				}
			}
		}
	}
	/**
	 * Installs the handlers for the in-progress menu. Each time setStatus runs for an in-progress
	 * order, the listeners are replaced.
	 */
	private void setMenuView(){
		layout_scroll
				.setOnScrollToBottomLintener(new ScrollViewCustom.OnScrollToBottomListener() {
					@Override
					public void onScrollBottomListener(boolean clampedY,
							int scrollY) {
						// clampedY is true when the scroll hits the bottom. The menu slides down
						// by its height and the scroll position is remembered there.
						if (clampedY) {
							if (menuOpen){
								menuOpen = false;
								// The height is measured once, on the first hide, and then reused.
								if (layoutHeight <= 0) {
									layoutHeight = menu_layout.getMeasuredHeight();
								}
								Animation anim = UgcAnimations.getTranslateAnimation(0f, 0f, 0f,
										layoutHeight, img_anim_time);
								menu_layout.startAnimation(anim);
								maxScrollY = scrollY;
							}
						} else {
							if (!menuOpen){
								// The menu comes back only after scrolling up far enough from
								// where it hid. Integer math: if pxFromDp*30/100 came to 45 and
								// the menu hid at 1200, a scrollY of 1155 or less reopens it.
								int Offset = maxScrollY - scrollY;
								if (Offset >= pxFromDp * 30 / 100){
									//向上滑动
									menuOpen = true;
									
									int height = menu_layout.getMeasuredHeight();
									
									Animation anim = UgcAnimations.getTranslateAnimation(0f, 0f, height,
											0f, img_anim_time);
									menu_layout.startAnimation(anim);
								}
							}
						}
					}
				});
		// Opens the price editor under request code 5, so a RESULT_OK return reloads both the
		// order and the price lines. isResult is set as soon as the editor is launched, whatever
		// its outcome.
		updatePrice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CUOrderDetailActivity.this,
						CUOrderUpPriceActivity.class);
				intent.putExtra("OrderSingleInfo", orderInfo);
				startActivityForResult(intent, 5);
				isResult = RESULT_OK;
			}
		});
		// The supplement and dispute screens are started without a result code, so returning from
		// them does not reload this screen.
		questAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CUOrderDetailActivity.this,
						CUOrderSubmitActivity.class);
				intent.putExtra("OrderSingleInfo", orderInfo);
				startActivity(intent);
				isResult = RESULT_OK;
			}
		});
		agreementFail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CUOrderDetailActivity.this,
						CUOrderAgreActivity.class);
				intent.putExtra("OrderSingleInfo", orderInfo);
				startActivity(intent);
				isResult = RESULT_OK;
			}
		});
	}
	/**
	 * Fills every section from orderInfo. It runs once at create and again after each GetInfo or
	 * PullGetInfo reply. It takes its own copy of status, because it can run before setStatus.
	 */
	private void loadViewData() {
		if (orderInfo != null) {
			status = orderInfo.getStatus();

			item_typem.setText(orderInfo.getClassIDName());
			item_class.setText(orderInfo.getOrderClassName());
			// The number to dial is getCtel when it is a mobile number, and getcPhone otherwise.
			// The dial button shows only for statuses 2 to 7 and only when the chosen number is a
			// mobile number.
			String telStr = orderInfo.getCtel();
			if (!StringUnit.isMobileNO(telStr)) {
				telStr = orderInfo.getcPhone();
			}
			if (status < 8 && status >= 2 && StringUnit.isMobileNO(telStr)) {
				cell_ctel.setVisibility(View.VISIBLE);
			} else {
				cell_ctel.setVisibility(View.GONE);
			}

			String productNameString = orderInfo.getProductNames();
			// The product sub-name is preferred as the title, with the product names as the
			// fallback.
			String orderTitel = orderInfo.getProductSubNames();
			if (StringUnit.isNullOrEmpty(orderTitel))
				orderTitel = productNameString;
			item_title.setText(orderTitel);

			// 订单详情
			item_dateil.setText(orderInfo.getOrderDetail());
			if (StringUnit.isNullOrEmpty(orderInfo.getOrderDetail()))
				item_dateil.setText("没有提供更多信息！");

			// 客户信息
			item_cname.setText(orderInfo.getcName());
			item_cadd.setText(orderInfo.getcAddress());
			item_ctel.setText(orderInfo.getCtel() + " " + orderInfo.getcPhone());
			String clientInfo = orderInfo.getClientInfo();
			// Only the exact value "1" means the building has an elevator. Any other value shows
			// "无电梯".
			if (clientInfo.equals("1")) {
				clientInfo = "有电梯";
			} else {
				clientInfo = "无电梯";
			}
			item_cdt.setText(clientInfo);

			String clientFloor = "";
			String _clientFloor = orderInfo.getClientFloor();
			// An empty floor or "0" leaves the field blank. A value of "5" shows "5楼".
			if (!StringUnit.isEmpty(_clientFloor) && !_clientFloor.equals("0")) {
				clientFloor += _clientFloor + "楼";
			}
			item_cfoot.setText(clientFloor);

			// The memo is the business memo followed by the order detail on a new line. For
			// example, memo "A" with detail "B" gives "A\nB". An empty memo gives just "B", and an
			// empty detail keeps "A".
			String memo = orderInfo.getBizMemo();
			String detail = orderInfo.getOrderDetail();
			if (!StringUnit.isNullOrEmpty(detail)) {
				memo = StringUnit.isNullOrEmpty(memo) ? detail : memo + "\n"
						+ detail;
			}
			item_memo.setText(memo);

			order_pay_price.setText("￥" + FloatUnit.toString(orderInfo.getInstalPrice()));
			order_all_price.setText("￥" + FloatUnit.toString(orderInfo.getBizPrice()));

			item_hinfo.setVisibility(View.GONE);

			// The hub section is used only when the order needs transport. With no hub id and no
			// transport order number, the box is replaced by the "尚未到货" note.
			if (orderInfo.getHasTran() > 0) {
				if (orderInfo.getHubID() <= 0 && StringUnit.isEmpty(orderInfo.getTranOrderID())) {
					hubbox.setVisibility(View.GONE);
					item_hinfo.setVisibility(View.VISIBLE);
					item_hinfo.setText("尚未到货");
				} else {
					item_hnametel.setText(orderInfo.getHubtitle());
					boolean isnull = StringUnit.isNullOrEmpty(orderInfo
							.getCompanyTel());
					// Each hub field follows the same rule: an empty value shows "无" in grey, and
					// a present value shows in c333. The phone separator is shown only when a
					// phone exists.
					if (isnull) {
						item_htel.setText("无");
						item_htel.setTextColor(getResources().getColor(
								R.color.text_normal));
						item_hsplit.setVisibility(View.GONE);
					} else {
						item_htel.setText(orderInfo.getCompanyTel());
						item_htel.setTextColor(getResources().getColor(
								R.color.c333));
						item_hsplit.setVisibility(View.VISIBLE);
					}

					if (StringUnit.isNullOrEmpty(orderInfo.getAddress())) {
						item_hadd.setText("无");
						item_hadd.setTextColor(getResources().getColor(
								R.color.text_normal));
					} else {
						item_hadd.setText(orderInfo.getAddress());
						item_hadd.setTextColor(getResources().getColor(
								R.color.c333));
					}

					if (StringUnit
							.isNullOrEmpty(orderInfo.getOtherContact())) {
						item_hother.setText("无");
						item_hother.setTextColor(getResources().getColor(
								R.color.text_normal));
					} else {
						item_hother.setText(orderInfo.getOtherContact());
						item_hother.setTextColor(getResources().getColor(
								R.color.c333));
					}
					if (StringUnit.isNullOrEmpty(orderInfo.getTranOrderID())) {
						item_hOrderNo.setText("无");
						item_hOrderNo.setTextColor(getResources().getColor(
								R.color.text_normal));
					} else {
						item_hOrderNo.setText(orderInfo.getTranOrderID());
						item_hOrderNo.setTextColor(getResources().getColor(
								R.color.c333));
					}

					// A count of 0 or less shows "无". A count of 3 shows "3件".
					isnull = orderInfo.getTranCount() <= 0;
					if (isnull) {
						item_hcount.setText("无");
						item_hcount.setTextColor(getResources().getColor(
								R.color.text_normal));
					} else {
						item_hcount.setText(orderInfo.getTranCount() + "件");
						item_hcount
								.setTextColor(getResources().getColor(
										R.color.c333));
					}

					if (!StringUnit.isNullOrEmpty(orderInfo
							.getDistanceM())
							&& !orderInfo.getDistanceM().equals("0")) {
						item_hinfo.setText("运送距离："
								+ orderInfo.getDistanceM() + " 公里（约）");
					}
				}
			} else {
				hubbox.setVisibility(View.GONE);
				hubtitle.setVisibility(View.GONE);
			}

			// 订单信息
			item_orderNo.setText(orderInfo.getOrderNo());
			item_atime.setText(orderInfo.getOaddDate());

			// 业务员信息
			String admintel = orderInfo.getAdminTel();
			item_admintel.setText(admintel);
			// The salesperson row is hidden when the number is not a mobile number. Nothing shown
			// here makes it visible again on a later reload.
			if (!StringUnit.isMobileNO(admintel)) {
				LinearAdminTel.setVisibility(View.GONE);
			}

			// 货员信息
			item_productName.setText(orderInfo.getProductNames());
			String usertel = orderInfo.getUserTel();
			item_usertel.setText(usertel);
			if (!StringUnit.isMobileNO(usertel)) {
				LinearUserTel.setVisibility(View.GONE);
			}
			LinearUserTel.setVisibility(View.GONE);

			// The helper returns the images as one comma-separated string, which is split below
			// into one pager page per entry.
			String imageString = ImagesHandler.GetOrderShowImages(
					orderInfo.getProductLogo(),
					orderInfo.getProductImages(),
					orderInfo.getShowImgs(),
					orderInfo.getAttImages());

			viewLayout = (RelativeLayout) findViewById(R.id.layout_viewpager);
			ViewGroup group = (ViewGroup) this.findViewById(R.id.img_point);
			viewPagerAd = (ViewPager) findViewById(R.id.img_layout);
			if (StringUnit.isNullOrEmpty(imageString)) {
				viewPagerAd.setVisibility(View.GONE);
				group.setVisibility(View.GONE);
				viewLayout.setVisibility(View.GONE);
			} else {

				// Old dots are removed first, so a reload does not add a second set.
				group.removeAllViews();
				viewPagerAd.setVisibility(View.VISIBLE);
				group.setVisibility(View.VISIBLE);
				viewLayout.setVisibility(View.VISIBLE);

				// The pager box is half as tall as the screen is wide. For example, a width of
				// 1080 gives 540.
				int height = mScreenWidth * 2 / 4;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mScreenWidth, height);
				viewLayout.setLayoutParams(params);
				views = new ArrayList<ImageView>();
				final String[] imgs = imageString.split(",");
				if (imgs.length > 0) {
					for (int i = 0; i < imgs.length; i++) {
						//遍历所有view
						final int index = i;//不这样写的话，set代码块外面拿不到i
						ImageView image = new ImageView(this);
						image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						// Tapping a page opens the full-screen viewer with every URL and the index
						// of the tapped page.
						image.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent picintent = new Intent();
								picintent.putExtra("urlArray", imgs);
								picintent.putExtra("index", index);
								picintent.setClass(CUOrderDetailActivity.this,
										PhotosActivity.class);
								startActivity(picintent);
							}
						});
						views.add(image);
						bmpManager.loadPic(this, imgs[i], image);						
					}
				}else{
					viewLayout.setVisibility(View.GONE);
				}
				// Dots are built only when there is more than one image. The first dot starts as
				// current because the pager opens on page 0.
				if (imgs.length > 1) {
					// 定义底部标签图片大小和位置
					points = new ImageView[views.size()];
					// 循环取得小点图片
					for (int i = 0; i < views.size(); i++) {
						imageView = new ImageView(this);
						imageView.setPadding(5, 5, 5, 5);
						points[i] = imageView;
						if (i == 0) {
							// 默认进入第一张图片，所以第一个导航点应该是选中状态
							points[i].setBackgroundResource(R.drawable.point_current);
						} else {

							points[i].setBackgroundResource(R.drawable.point_normal);
						}
						group.addView(points[i]);
					}
				}
				viewPagerAd.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				// The adapter serves the ImageViews built above, and the listener keeps the dots
				// in step with the visible page.
				viewPagerAd.setAdapter(new viewPagerAdAdapter(views));// 设置填充ViewPager页面的adapter
				viewPagerAd.setOnPageChangeListener(new GuidePageChangeListener());
			}
		}
	}

	// 指引页面更改事件监听器
	private final class GuidePageChangeListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		// 当页面改变时，设置底部标签
		public void onPageSelected(int id) {
			for (int i = 0; i < points.length; i++) {
			// 判断是否为当前页面
				points[id].setBackgroundResource(R.drawable.point_current);
				if (id != i) {
					points[i].setBackgroundResource(R.drawable.point_normal);
				}
			}
		}
	}

	/**
	 * Pager adapter over a fixed list of prebuilt ImageViews. The object for each position is the
	 * view itself, which is why isViewFromObject compares by identity.
	 */
	public class viewPagerAdAdapter extends PagerAdapter {

		private List<ImageView> views = null;

		public viewPagerAdAdapter(List<ImageView> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView(views.get(position));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View view, int position) {
			((ViewPager) view).addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// No state to save: the pages are rebuilt from the order on every load.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}
	}

	private RelativeLayout viewLayout;

	/* 各页面跳转控制 */
	public void onClick(View v) {
		// Handles taps on views that use this activity as their click listener. setView registers
		// it for the back button.
		switch (v.getId()) {
		// Back in the title bar returns isResult just as onBackPressed does.
		case R.id.top_layout_back:
			setResult(isResult);
			finish();
			break;
		case R.id.top_layout_sure:
			Intent intent = new Intent(CUOrderDetailActivity.this,
					CUOrderSubmitActivity.class);
			intent.putExtra("OrderSingleInfo", orderInfo);
			startActivity(intent);
			isResult = RESULT_OK;
			break;
		case R.id.contentbox:
		case R.id.order_pricebox:
			Intent gotoMarks = new Intent(this, CUOrderAmountLogList.class);
			gotoMarks.putExtra("model", orderInfo);
			startActivity(gotoMarks);
			isResult = RESULT_OK;
			break;
		case R.id.cell_ctel:
			// Dialing needs a signed-in user, otherwise the login flow is started. The number
			// choice repeats the fallback used in loadViewData.
			if (MyApplication.LOGINTYPE) {
				String telStr = orderInfo.getCtel();
				if (!StringUnit.isMobileNO(telStr)) {
					telStr = orderInfo.getcPhone();
				}
				if (StringUnit.isMobileNO(telStr)) {
					Intent intent1 = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + telStr));// 跳转到拨号界面，同时传递电话号码
					startActivity(intent1);
				} else
					showText("电话号码不正确！", false);
			} else {
				CommonUnit.loginAccount(this);
			}
			break;
		case R.id.order_layout:
		case R.id.order_btn:
			Intent intent4 = new Intent(CUOrderDetailActivity.this,
					CUOrderSubmitActivity.class);
			intent4.putExtra("OrderSingleInfo", orderInfo);
			startActivity(intent4);
			isResult = RESULT_OK;
			break;
		case R.id.cell_admintel:
			if (MyApplication.LOGINTYPE) {
				String telStr = orderInfo.getAdminTel();
				if (StringUnit.isMobileNO(telStr)) {
					Intent intent1 = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + telStr));// 跳转到拨号界面，同时传递电话号码
					startActivity(intent1);
				} else
					showText("电话号码不正确！", false);
			} else {
				CommonUnit.loginAccount(this);
			}
			break;
		case R.id.cell_usertel:
			if (MyApplication.LOGINTYPE) {
				String telStr = orderInfo.getUserTel();
				if (StringUnit.isMobileNO(telStr)) {
					Intent intent1 = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + telStr));// 跳转到拨号界面，同时传递电话号码
					startActivity(intent1);
				} else
					showText("电话号码不正确！", false);
			} else {
				CommonUnit.loginAccount(this);
			}
			break;
		}

	}

	/**
	 * Runs the request that currType names and stores the reply in data, then reports data's state
	 * to handler. When the reply message contains "超时", the code logs in again once with the
	 * stored account and password, and if that login's state is 1 it repeats the same request
	 * once.
	 */
	public void run() {
		switch (currType) {
		case PullGetInfo:
		case GetInfo:
			String[] arrValues = {
					"id",
					String.valueOf(orderInfo.getOrderID()) };
			data = RequestUrl.common(this, RequestUrl.headServer,
					"orderdetail", arrValues, 0);
			if(!StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("超时")){
				data = RequestUrl.login(this, this.userInfo.getUserAccount(), this.userInfo.getPwd(), 1);
				if (data.getState() == 1){//成功
					data = RequestUrl.common(this, RequestUrl.headServer,
							"orderdetail", arrValues, 0);
				}
			}
			break;
		case ConfirmAccept:
			String[] arrValues2 = {
					"id",
					String.valueOf(orderInfo.getOrderID()), "type", "confirmquote", "aid",
					String.valueOf(orderInfo.getId()) };
			data = RequestUrl.common(this, RequestUrl.headHssOrder,
					"MasterSetOrderStatus", arrValues2, 0);
			if(!StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("超时")){
				data = RequestUrl.login(this, this.userInfo.getUserAccount(), this.userInfo.getPwd(), 1);
				if (data.getState() == 1){//成功
					data = RequestUrl.common(this, RequestUrl.headHssOrder,
							"MasterSetOrderStatus", arrValues2, 0);
				}
			}
			break;
		case ConfirmShip:// 货员已发货
			String[] arrValues3 = {
					"id",
					String.valueOf(orderInfo.getOrderID()), "type", "ship", "aid",
					String.valueOf(orderInfo.getId()) };
			data = RequestUrl.common(this, RequestUrl.headHssOrder,
					"MasterSetOrderStatus", arrValues3, 0);
			if(!StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("超时")){
				data = RequestUrl.login(this, this.userInfo.getUserAccount(), this.userInfo.getPwd(), 1);
				if (data.getState() == 1){//成功
					data = RequestUrl.common(this, RequestUrl.headHssOrder,
							"MasterSetOrderStatus", arrValues3, 0);
				}
			}
			break;
		case StartService:
			String[] arrValues4 = {
					"id",
					String.valueOf(orderInfo.getOrderID()), "type", "setservice", "aid",
					String.valueOf(orderInfo.getId())};
			data = RequestUrl.common(this, RequestUrl.headHssOrder,
					"MasterSetOrderStatus", arrValues4, 0);
			if(!StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("超时")){
				data = RequestUrl.login(this, this.userInfo.getUserAccount(), this.userInfo.getPwd(), 1);
				if (data.getState() == 1){//成功
					data = RequestUrl.common(this, RequestUrl.headHssOrder,
							"MasterSetOrderStatus", arrValues4, 0);
				}
			}
			break;
		case PriceInfo:
			String[] priceValues = {"orderID",
					String.valueOf(orderInfo.getOrderID()) };
			data = RequestUrl.common_user(this,
					"orderpricedetail", priceValues);
			// The price request retries only when its state is 0 and the message reports a
			// timeout. It logs in with type 0, while the other requests use type 1.
			if((data.getState()==0&&!StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("超时"))){
				data = RequestUrl.login(this, this.userInfo.getUserAccount(), this.userInfo.getPwd(), 0);
				if (data.getState() == 1){//成功
					data = RequestUrl.common_user(this,
							"orderpricedetail", priceValues);
				}
			}
			break;
		case ListInfo:
			break;
		default:
			break;
		}
		// The message's what carries the state, but handler reads data directly, so data must hold
		// this reply when the message is handled.
		handler.sendEmptyMessage(data.getState());
	}

	/**
	 * Single-slot gate for requests. When the slot is free, this call claims it and hands off to
	 * loadData. When it is busy, a customThread retries after 200 ms. For example, a pull refresh
	 * during the initial PriceInfo request keeps retrying until handler frees the slot.
	 */
	private synchronized void customStack(int cType, int info) {
		if (this.currType != FreeTime) {
			new customThread(cType, info).start();
		} else {
			this.currType = cType;
			this.loadData(info);
		}
	}

	/**
	 * Same gate, for callers that pass text to loadData instead of an int.
	 */
	private synchronized void customStack(int cType, String info) {
		if (this.currType != FreeTime) {
			new customThread(cType, info).start();
		} else {
			this.currType = cType;
			this.loadData(info);
		}
	}

	/**
	 * Retry carrier for a request that found the slot busy. Each retry that still finds the slot
	 * busy starts a new thread. info defaults to FreeTime, so the String constructor retries
	 * through the String overload. An int argument of -1 would also take that path, with an empty
	 * message.
	 */
	private class customThread extends Thread {

		private int cType;
		private int info = FreeTime;
		private String msg = "";

		public customThread(int cType, int info) {
			this.cType = cType;
			this.info = info;
		}

		public customThread(int cType, String info) {
			this.cType = cType;
			this.msg = info;
		}

		public void run() {
			try {
				// Waits 200 ms, then competes for the slot again.
				Thread.sleep(200);
				if (info != FreeTime)
					customStack(cType, info);
				else
					customStack(cType, msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Applies replies on the UI thread. A state of 0 means failure: it ends any pull refresh with
	 * code 1, frees the slot and shows the server message. Any other state is dispatched on the
	 * request kind that still holds the slot.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (loading != null)
				loading.dismiss();
			if (data.getState() == 0) {
				if (currType == PullGetInfo)
					refresh_view.refreshFinish(1);
				currType = FreeTime;
				showText(data.getMessage());
			} else {
				switch (currType) {
				case GetInfo:
				case PullGetInfo:
					// The price request waits in a retry thread until the slot is freed below;
					// claiming it here would be undone by that free and its reply dropped.
					if (currType == PullGetInfo){
						refresh_view.refreshFinish(0);
						new customThread(PriceInfo, 0).start();
					}
					try {
						// The reply is parsed into a new model that replaces orderInfo, then the
						// views and the step bar are rebuilt from it. A parse failure is only
						// logged, and the slot is still freed below.
						OrderModel model = new OrderModel();
						JSONObject json = new JSONObject(data.getData());
						JsonData.convertJsonToModel(model, json);
						orderInfo = model;
						loadViewData();
						setStatus();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				case ConfirmAccept:
				case ConfirmShip:
				case StartService:
					// After a successful status change, the result becomes RESULT_OK and the order
					// is reloaded. The slot is still held here, so GetInfo goes to a retry thread
					// and runs about 200 ms after the slot is freed below.
					isResult = RESULT_OK;
					showText(R.string.set_success);
					customStack(GetInfo, 0);
					break;
				case ListInfo:
					break;
				case PriceInfo:
					
					if (msg.what == 0){//不报错
						currType = FreeTime;
						return;
					}
					// Stores the price JSON and rebuilds the price rows from it.
					listData = data.getData();
					loadDetailView();
					break;
				}
				
				// Frees the slot for every successful kind, so waiting retry threads can claim it.
				currType = FreeTime;
			}
		}
	};
	
	/**
	 * Rebuilds contentbox as one row per price line, with the class name on the left and the
	 * amount text on the right. A line is shown when its info is empty, "1" or "2", or when its
	 * amount is neither 0 nor -1.
	 */
	private void loadDetailView() {
		if (!StringUnit.isNullOrEmpty(listData)) {

			ArrayList<OrderPriceModel> list = JsonData
					.getOrderPriceModels(this,listData);
			contentbox.removeAllViews();
			if(list.size()>0){
				for (OrderPriceModel orderPriceModel : list) {
					float amount = orderPriceModel.getAmount();
					String info = orderPriceModel.getInfo();
					String detail = orderPriceModel.getDetail();
					if (StringUnit.isNullOrEmpty(info) || info.equals("1") || info.equals("2") || amount != 0&&amount != -1) {
						// Info "2" drops the detail text. Info "1" marks the line that sets
						// shangMenFei, and the status-4 view is re-evaluated with that value.
						if(info.equals("2"))
							detail = "";
						else if(info.equals("3")){
						}else if(info.equals("1")){
							shangMenFei=amount;
							setStatus4();
						}
						LinearLayout layout = new LinearLayout(CUOrderDetailActivity.this);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						// Each row has 15 px of margin above and below and is centered vertically.
						params.setMargins(0, 15, 0, 15);
						layout.setOrientation(LinearLayout.HORIZONTAL);
						params.gravity = Gravity.CENTER_VERTICAL;
						layout.setLayoutParams(params);
		 
						TextView txtlayout = new TextView(	CUOrderDetailActivity.this);
						txtlayout.setTextColor(getResources().getColor(R.color.text_normal));
						LinearLayout.LayoutParams txtparams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						txtparams.gravity = Gravity.CENTER_VERTICAL;
						txtlayout.setGravity(Gravity.CENTER);
						txtlayout.setLayoutParams(txtparams);
						txtlayout.setText(orderPriceModel.getClassCName());
						txtlayout.setTextSize(14f);
						layout.addView(txtlayout);
		 
		 
						// The amount text is built up in pieces. -1 shows "未设置". A detail that
						// differs from the class name is appended. An unconfirmed line (state 0)
						// adds the old price when it is above 0, then "待确认". For example, amount
						// 120, detail "2件", lastAmount 100 and state 0 give FloatUnit's text for
						// 120, then "  2件", " 原价" with 100's text, then "  待确认".
						String money = FloatUnit.toString(orderPriceModel.getAmount());
						if (amount == -1){
							money = "未设置";
						} else if(!StringUnit.isNullOrEmpty(detail)){
							if (detail.equals(orderPriceModel.getClassCName()))
								;
							else
								money += "  " + detail;
						}
						if(orderPriceModel.getState() == 0){
							if (orderPriceModel.getLastAmount()>0)
								money += " 原价"+FloatUnit.toString(orderPriceModel.getLastAmount());
							money += "  待确认";
						}
						TextView pricelayout = new TextView(CUOrderDetailActivity.this);
						pricelayout.setTextColor(getResources().getColor(R.color.text_normal));
						LinearLayout.LayoutParams priceparams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
						priceparams.gravity = Gravity.CENTER_VERTICAL;
						pricelayout.setGravity(Gravity.RIGHT);
						pricelayout.setLayoutParams(priceparams);
						pricelayout.setTextSize(14f);
						pricelayout.setText(money);
						layout.addView(pricelayout);
						contentbox.addView(layout);
					}
				}
			}
			
		}
	}

	/**
	 * Starts run on a new thread when a connection is present, and otherwise asks the user to turn
	 * on the network.
	 */
	private void refresh() {
		if (NetWork.haveNetworkConnection(getApplicationContext())) {
			Thread thread = new Thread(this);
			thread.start();
		} else {
			showText(R.string.open_net);
		}
	}

	/* 各页面传值管理 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 1 and 2 only mark the result. Code 5 comes back from date booking, service
		// acceptance and price editing: it hides the bottom button and queues an order reload
		// followed by a price reload. The second call finds the slot held by the first and waits
		// in a retry thread.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				isResult = RESULT_OK;
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				isResult = RESULT_OK;
			}
			break;
		case 5:
			if (resultCode == RESULT_OK) {
				isResult = RESULT_OK;
				order_layout.setVisibility(View.GONE);
				customStack(GetInfo, 0);
				customStack(PriceInfo, 0);
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// setResult has to come before super, because super finishes the activity.
		setResult(isResult);
		super.onBackPressed();
	}

	private void initMenu() {
		oMenuView = findViewById(R.id.order_menu);
		oMenuLayout = (RelativeLayout) oMenuView.findViewById(R.id.ugc_layout);
		oMenu_img = (ImageView) oMenuView.findViewById(R.id.omenu);
		oMenu_Bg = (ImageView) oMenuView.findViewById(R.id.omenu_bg);
		oMenu_price = (ImageView) oMenuView.findViewById(R.id.order_price);
		oMenu_quest = (ImageView) oMenuView.findViewById(R.id.order_quest);
		oMenu_agreement = (ImageView) oMenuView
				.findViewById(R.id.order_agreement);
	}

	// 注册控件点击监听事件
	private void setListener() {
		oMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mUgcIsShowing) {
					mUgcIsShowing = false;
					UgcAnimations.startCloseAnimation(oMenuLayout, oMenu_Bg,
							oMenu_img, anim_time);
					return true;
				}
				return false;
			}
		});

		oMenu_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mUgcIsShowing = !mUgcIsShowing;
				if (mUgcIsShowing) {
					UgcAnimations.startOpenAnimation(oMenuLayout, oMenu_Bg,
							oMenu_img, anim_time);
				} else {
					UgcAnimations.startCloseAnimation(oMenuLayout, oMenu_Bg,
							oMenu_img, anim_time);
				}
			}
		});

		// 图片的点击效果
		oMenu_price.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation anim = UgcAnimations.clickAnimation(img_anim_time);
				anim.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						// 动画执行完毕之后的响应代码
						closeUgc();
						Intent intent = new Intent(CUOrderDetailActivity.this,
								CUOrderUpPriceActivity.class);
						intent.putExtra("OrderSingleInfo", orderInfo);
						startActivityForResult(intent, 5);
						isResult = RESULT_OK;
					}
				});
				oMenu_price.startAnimation(anim);
			}
		});

		oMenu_quest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Animation anim = UgcAnimations.clickAnimation(img_anim_time);
				anim.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						closeUgc();
						Intent intent = new Intent(CUOrderDetailActivity.this,
								CUOrderSubmitActivity.class);
						intent.putExtra("OrderSingleInfo", orderInfo);
						startActivity(intent);
						isResult = RESULT_OK;
					}
				});
				oMenu_quest.startAnimation(anim);
			}
		});
		oMenu_agreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Animation anim = UgcAnimations
						.clickAnimation(img_anim_time);
				anim.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						closeUgc();
						Intent intent = new Intent(CUOrderDetailActivity.this,
								CUOrderAgreActivity.class);
						intent.putExtra("OrderSingleInfo", orderInfo);
						startActivity(intent);
						isResult = RESULT_OK;
					}
				});
				oMenu_agreement.startAnimation(anim);
			}
		});
	}

	/**
	 * Marks the floating menu closed and runs its close animation over the menu layout, its
	 * background and its center button for anim_time milliseconds.
	 */
	public void closeUgc() {
		mUgcIsShowing = false;
		UgcAnimations.startCloseAnimation(oMenuLayout, oMenu_Bg, oMenu_img,
				anim_time);
	}

	private View oMenuView;

	// 整个布局
	private RelativeLayout oMenuLayout;
	// 菜单背景
	private ImageView oMenu_Bg;
	// 中间菜单按钮
	private ImageView oMenu_img;
	// 修改价格图片
	private ImageView oMenu_price;
	// 补充说明图片
	private ImageView oMenu_quest;
	// 产生异议图片
	private ImageView oMenu_agreement;
}
