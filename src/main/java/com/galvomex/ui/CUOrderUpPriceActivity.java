/*
 * Shows a repair order's price lines, lets the worker add or delete material items and enter an
 * extra charge, and uploads the resulting quote. onCreate reads the order from the intent and then
 * loads the existing price list. run() performs the network request chosen by currType and passes
 * the resulting state to the handler, which either builds rows or closes the screen. The material
 * list is shared by the picker result, the per-row delete links, the total calculation and save(),
 * which turns it into JSON text for upload. isResult is handed to setResult before the screen
 * closes.
 */
package com.galvomex.ui;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.galvomex.bean.DataInfo;
import com.galvomex.bean.MaterialModel;
import com.galvomex.bean.OrderModel;
import com.galvomex.bean.OrderPriceModel;
import com.galvomex.unit.FloatUnit;
import com.galvomex.unit.StringUnit;
import com.galvomex.unit.net.JsonData;
import com.galvomex.unit.net.RequestUrl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CUOrderUpPriceActivity extends BaseActivity {

	private TextView title;
	private Button sendBtn;
	private LinearLayout contentbox;
	private LinearLayout infobox;
	private TextView order_price;
	private TextView order_price_ext;
	private Button btn_submit;
	private TextView addMaterial;
	private DataInfo dataInfo;
	private EditText input_detail;
	private EditText input_price;
	private OrderModel orderInfo;
	/**
	 * Filled by save() and read by run() for the upload. detail holds the material JSON, other
	 * holds the note text and price holds the amount exactly as typed.
	 */
	private String detail;
	private String price;
	private String other;
	/**
	 * Class names parsed from a GetClass response. It is only assigned when that response yields
	 * at least one entry.
	 */
	private String[] classList;
	/**
	 * Raw price-list text from the GetInfo response, which loadLeftView parses.
	 */
	private String listData;
	private ArrayList<OrderPriceModel> list;
	/**
	 * run() and the handler both branch on these request kinds. currType starts at GetInfo, so the
	 * first load fetches the order's existing price lines.
	 */
	private static final int GetClass = 0;
	private static final int SaveInfo = 1;
	private static final int GetInfo = 2;
	private int currType = GetInfo;
	// 材料的list
	private ArrayList<MaterialModel> listMaterial = new ArrayList<MaterialModel>();

	/**
	 * Result code for the caller. It stays 0 until a save succeeds, then becomes RESULT_OK.
	 */
	private int isResult = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cuorder_upprice_layout);
		setView();
		if (orderInfo == null)// setView closed the screen
			return;
		// Runs only when an order is present, because the views it uses are looked up only in that
		// branch of setView.
		loadViewData();
	}

	private void setView() {
		title = (TextView) findViewById(R.id.top_layout_title);
		sendBtn = (Button) findViewById(R.id.top_layout_sure);
		title.setText("维修报价");
		sendBtn.setVisibility(View.GONE);
		// The order arrives as a Serializable extra. Without it, the screen returns result code 0
		// and closes before any other view is looked up.
		orderInfo = (OrderModel) getIntent().getSerializableExtra("OrderSingleInfo");
		if (orderInfo == null) {
			setResult(isResult);
			finish();
		} else {
			input_detail = (EditText) findViewById(R.id.input_detail);
			input_price = (EditText) findViewById(R.id.input_price);
			contentbox = (LinearLayout) findViewById(R.id.contentbox);
			order_price = (TextView) findViewById(R.id.order_price);
			order_price_ext = (TextView) findViewById(R.id.order_price_ext);
			// The total shows the order's business price until countPrice first replaces it.
			order_price.setText("￥" + FloatUnit.toString(orderInfo.getBizPrice()));
			addMaterial = (TextView) findViewById(R.id.addMaterial);
			infobox = (LinearLayout) findViewById(R.id.infobox);

			btn_submit = (Button) findViewById(R.id.btn_submit);

			// The cast requires the background of addMaterial to be a GradientDrawable; any other
			// drawable type throws ClassCastException.
			GradientDrawable thisGrad = (GradientDrawable) addMaterial.getBackground();
			thisGrad.setColor(getResources().getColor(R.color.red_make));
		}
	}

	private void loadViewData() {
		addMaterial.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CUOrderUpPriceActivity.this, CUClassSelect.class);
				// onActivityResult matches request code 5 and turns the returned extras into a
				// material row.
				startActivityForResult(intent, 5);
			}
		});
		// currType is still GetInfo at this point, so this first load requests the order's price
		// list.
		loadData(R.string.progress_loading);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			setResult(isResult);
			finish();
			break;
		case R.id.btn_submit:
			save();
			break;
		}
	}

	// 显示基础订单信息
	private void loadLeftView() {
		// Adds one row per visible price line to contentbox, then appends a paid-fees row, even
		// when the parsed list is empty. If listData is empty, nothing is drawn.
		if (!StringUnit.isNullOrEmpty(listData)) {
			// Assigning list here is what lets countPrice include these lines in the total later.
			list = JsonData.getOrderPriceModels(CUOrderUpPriceActivity.this, listData);
			if (list.size() > 0) {
				for (OrderPriceModel orderPriceModel : list) {
					float amount = orderPriceModel.getAmount();
					String info = orderPriceModel.getInfo();
					String detail = orderPriceModel.getDetail();

					// Lines whose info is non-empty and is neither 1 nor 2 are hidden when their
					// amount is 0 or -1. For example, info 3 with amount 0 is skipped before it
					// can fill the inputs, while info 1 with amount 0 still gets a row.
					if (!StringUnit.isNullOrEmpty(info) && !info.equals("1") && !info.equals("2") && (amount == 0 || amount == -1))
						continue;
					// 处理材料详细信息
					if (info.equals("2")) {
						// A material line carries a JSON array in detail. loadCLDetail moves it
						// into listMaterial and the material rows, then returns empty text so the
						// array is not printed beside the amount.
						detail = loadCLDetail(detail);
					}
					// An info 3 line pre-fills the note and price inputs, so a resubmit starts
					// from the saved values. Its detail is then cleared so the note is not
					// repeated in the row.
					if (info.equals("3")) {
						input_detail.setText(detail);
						input_price.setText(FloatUnit.toString(amount));
						detail = "";
					}
					// 创建线性布局
					LinearLayout layout = new LinearLayout(this);
					LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					params.setMargins(0, 8, 0, 8);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					params.gravity = Gravity.CENTER_VERTICAL;
					layout.setLayoutParams(params);

					TextView txtlayout = new TextView(this);
					txtlayout.setTextColor(getResources().getColor(R.color.text_normal));
					LayoutParams txtparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
					txtparams.gravity = Gravity.CENTER_VERTICAL;
					txtlayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

					txtlayout.setLayoutParams(txtparams);
					txtlayout.setText(orderPriceModel.getClassCName());
					txtlayout.setTextSize(14);
					layout.addView(txtlayout);

					// Row text is built in order. An amount of -1 shows only the unset label.
					// Otherwise the amount is followed by the detail when it differs from the
					// class name. For example, amount 80, detail pipe, class pump, state 0 and
					// last amount 60 give the amount, then pipe, then the 原价 label with 60, then
					// the 待确认 label.
					String money = FloatUnit.toString(orderPriceModel.getAmount());
					if (amount == -1)
						money = "未设置";
					else if (!StringUnit.isNullOrEmpty(detail) && !detail.equals(orderPriceModel.getClassCName())) {
						money += "  " + detail;
					}
					if (orderPriceModel.getState() == 0) {
						if (orderPriceModel.getLastAmount() > 0) {
							money += " 原价" + FloatUnit.toString(orderPriceModel.getLastAmount());
						}
						money += "  待确认";
					}

					TextView pricelayout = new TextView(this);
					pricelayout.setTextColor(getResources().getColor(R.color.text_normal));
					LayoutParams priceparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					priceparams.gravity = Gravity.CENTER_VERTICAL;
					pricelayout.setGravity(Gravity.RIGHT);
					pricelayout.setLayoutParams(priceparams);
					pricelayout.setTextSize(14);
					pricelayout.setText(money);
					layout.addView(pricelayout);

					contentbox.addView(layout);
				}
			}
			// 基础安装费
			// 创建线性布局
			LinearLayout layout = new LinearLayout(this);
			LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 10, 0, 10);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			params.gravity = Gravity.CENTER_VERTICAL;
			layout.setLayoutParams(params);

			TextView txtlayout = new TextView(this);
			txtlayout.setTextColor(getResources().getColor(R.color.green));
			LayoutParams txtparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			txtparams.gravity = Gravity.CENTER_VERTICAL;
			txtlayout.setGravity(Gravity.CENTER);

			txtlayout.setLayoutParams(txtparams);
			txtlayout.setText("已付费用");
			txtlayout.setTextSize(16);
			layout.addView(txtlayout);

			TextView pricelayout = new TextView(this);
			pricelayout.setTextColor(getResources().getColor(R.color.red_make));
			LayoutParams priceparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
			priceparams.gravity = Gravity.CENTER_VERTICAL;
			pricelayout.setGravity(Gravity.RIGHT);
			pricelayout.setLayoutParams(priceparams);
			pricelayout.setTextSize(16);
			pricelayout.setText("￥" + FloatUnit.toString(orderInfo.getInstalPrice()));
			layout.addView(pricelayout);

			contentbox.addView(layout);
		}
	}

	private String loadCLDetail(String Data) {
		// Only text that begins with [ and ends with ] is treated as a material array. Anything
		// else is returned unchanged and shown as plain detail. The emptiness test runs first, so
		// substring is never called on empty text.
		if (!StringUnit.isNullOrEmpty(Data) && Data.substring(0, 1).equals("[") && Data.substring(Data.length() - 1).equals("]")) {
			// 有材料，进行拆分
			listMaterial = JsonData.getMaterialModels(CUOrderUpPriceActivity.this, Data);

			loadMaterialView();

			Data = "";
		}
		return Data;
	}

	// 计算总价
	private void countPrice() {
		// Total = every non-material row amount that is not -1, plus count × price for each
		// material. Rows 50 and 30 with 2 × 15 of material give 110. It runs from
		// loadMaterialView on every redraw, an empty list included. Until then order_price keeps
		// the business price set in setView.
		float price = 0;// 总价
		float tmpPrice = 0;// 材料费
		// list stays null until a GetInfo response has been parsed, so a total of materials alone
		// still works before that.
		if (list != null && list.size() > 0) {
			for (OrderPriceModel orderPriceModel : list) {
				float amount = orderPriceModel.getAmount();
				String info = orderPriceModel.getInfo();
				if (!info.equals("2") && amount != -1) {// 材料费之外
					price += amount;
					if (info.equals("2") && amount != -1) {
						tmpPrice += amount;
					}
				}
			}
		}
		if (listMaterial.size() > 0) {
			for (MaterialModel model : listMaterial) {
				// Each material adds count times unit price, the same figure its row shows in
				// loadMaterialView.
				price += (model.getCount() * model.getPrice());
			}
		}
		order_price.setText("￥" + FloatUnit.toString(price));
	}

	private void loadMaterialView() {
		// Every call clears and rebuilds the rows from listMaterial. Adding and deleting therefore
		// only change the list and then redraw.
		infobox.removeViews(0, infobox.getChildCount());
		if (listMaterial.size() > 0) {
			for (int j = 0; j < listMaterial.size(); j++) {
				final MaterialModel model = listMaterial.get(j);

				// Renders as count, an asterisk and the name, for example 2 * cable.
				String text = String.format("%s * %s", model.getCount(), model.getName());
				// 创建线性布局
				LinearLayout layout = new LinearLayout(this);
				LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 10, 0, 10);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				params.gravity = Gravity.CENTER_VERTICAL;
				layout.setLayoutParams(params);

				TextView txtlayout = new TextView(this);
				txtlayout.setTextColor(getResources().getColor(R.color.text_normal));
				LayoutParams txtparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
				txtparams.gravity = Gravity.CENTER_VERTICAL;
				txtlayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				txtlayout.setLayoutParams(txtparams);
				txtlayout.setText(text);
				txtlayout.setTextSize(16);
				layout.addView(txtlayout);

				TextView pricelayout = new TextView(this);
				pricelayout.setTextColor(getResources().getColor(R.color.text_normal));
				LayoutParams priceparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				priceparams.gravity = Gravity.CENTER_VERTICAL;
				priceparams.setMargins(0, 0, 20, 0);
				pricelayout.setGravity(Gravity.RIGHT);
				pricelayout.setLayoutParams(priceparams);
				pricelayout.setTextSize(14);
				pricelayout.setText(FloatUnit.toString(model.getCount() * model.getPrice()));
				layout.addView(pricelayout);

				TextView dellayout = new TextView(this);
				dellayout.setTextColor(getResources().getColor(R.color.red_make));
				LayoutParams delparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				delparams.gravity = Gravity.CENTER_VERTICAL;
				dellayout.setGravity(Gravity.RIGHT);
				dellayout.setLayoutParams(delparams);
				dellayout.setTextSize(14);
				dellayout.setText("删除");
				dellayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// If the model is no longer in the list, the redraw is skipped.
						if (listMaterial.contains(model)) {
							listMaterial.remove(model);
							loadMaterialView();
						}
					}
				});
				layout.addView(dellayout);

				infobox.addView(layout);

				// A 1-pixel divider follows each material row.
				View line = new View(this);
				LayoutParams par = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
				par.setMargins(5, 0, 5, 0);
				line.setBackgroundColor(getResources().getColor(R.color.e2));
				line.setLayoutParams(par);
				infobox.addView(line);
			}
		}
		// Recomputing here keeps the total in step with every add, delete and load of materials,
		// including when the list becomes empty.
		countPrice();
	}

	// 材料类别信息
	private class classNameMode {
		/**
		 * JsonData.convertJsonToModel fills this class from each object in the GetClass response.
		 * Only classCName is read afterwards.
		 */
		private int id;
		private String classCName;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getClassCName() {
			return classCName;
		}

		public void setClassCName(String classCName) {
			this.classCName = classCName;
		}
	}

	/**
	 * Created during activity construction, so it handles messages on the main thread and may
	 * touch views. msg.what carries dataInfo's state: 0 shows the server message, and any other
	 * value is handled according to currType.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is dismissed for every outcome, including failure.
			if (loading != null) {
				loading.dismiss();
			}
			if (msg.what == 0) {
				showText(dataInfo.getMessage());
			} else {
				if (currType == SaveInfo) {
					showText(dataInfo.getMessage(), true);
					// RESULT_OK tells the caller the quote was saved.
					isResult = RESULT_OK;
					setResult(isResult);
					finish();
				} else if (currType == GetClass) {
					// 材料项请求
					ArrayList<classNameMode> modelList = new ArrayList<CUOrderUpPriceActivity.classNameMode>();
					String result = dataInfo.getData();
					JSONObject json;
					classNameMode _mode;
					if (!StringUnit.isNullOrEmpty(result)) {
						JSONArray jsonArray;
						try {
							// Parsing stops at the first JSON error. Objects read before that
							// point are kept.
							jsonArray = new JSONArray(result);
							for (int j = 0; j < jsonArray.length(); j++) {
								_mode = new classNameMode();
								json = jsonArray.getJSONObject(j);
								JsonData.convertJsonToModel(_mode, json);
								modelList.add(_mode);
							}
						} catch (JSONException e) {
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// 数据处理完成
					if (modelList.size() > 0) {
						classList = new String[modelList.size()];
						for (int i = 0; i < modelList.size(); i++) {
							classList[i] = modelList.get(i).getClassCName();
						}
					}
				} else if (currType == GetInfo && msg.what != 0) {
					// 价格列表
					listData = dataInfo.getData();
					loadLeftView();
				}
			}
		}
	};

	@Override
	public void run() {
		if (currType == GetClass) {
			// 材料类别请求
			String[] values = { "orderclassid", orderInfo.getClassID() + "" };
			dataInfo = RequestUrl.common(CUOrderUpPriceActivity.this, RequestUrl.headServer, "orderclasslist", values, 0);
			if (!StringUnit.isEmpty(dataInfo.getMessage()) && dataInfo.getMessage().contains("超时")) {
				// 登录失败，重新登录
				dataInfo = RequestUrl.login(CUOrderUpPriceActivity.this, userInfo.getUserAccount(), userInfo.getPwd(), 1);
				if (dataInfo.getState() == 1) {
					dataInfo = RequestUrl.common(CUOrderUpPriceActivity.this, RequestUrl.headServer, "orderclasslist", values, 0);
				}
			}
			handler.sendEmptyMessage(dataInfo.getState());
		} else if (currType == SaveInfo) {
			// 保存上传信息
			String[] values = { "id", orderInfo.getOrderID() + "", "type", "updatepricedetail", "aid", orderInfo.getId() + "", "data",
					detail, "other", other, "amount", price };
			dataInfo = RequestUrl.common(CUOrderUpPriceActivity.this, RequestUrl.headHssOrder, "MasterSetOrderStatus", values, 0);
			if (dataInfo.getState() == 0 && !StringUnit.isEmpty(dataInfo.getMessage()) && dataInfo.getMessage().contains("超时")) {
				// 登录失败，重新登录
				dataInfo = RequestUrl.login(CUOrderUpPriceActivity.this, userInfo.getUserAccount(), userInfo.getPwd(), userInfo.getFlag());
				if (dataInfo.getState() == 1) {
					dataInfo = RequestUrl.common(CUOrderUpPriceActivity.this, RequestUrl.headHssOrder, "MasterSetOrderStatus", values, 0);
				}
			}
		} else if (currType == GetInfo) {
			// 请求所有已输入详情
			String[] values = { "orderID", orderInfo.getOrderID() + "" };
			dataInfo = RequestUrl.common_user(CUOrderUpPriceActivity.this, "orderpricelist", values);
			if (dataInfo.getState() == 0 && !StringUnit.isEmpty(dataInfo.getMessage()) && dataInfo.getMessage().contains("超时")) {
				// 登录失败，重新登录
				dataInfo = RequestUrl.login(CUOrderUpPriceActivity.this, userInfo.getUserAccount(), userInfo.getPwd(), 0);
				if (dataInfo.getState() == 1) {
					dataInfo = RequestUrl.common_user(CUOrderUpPriceActivity.this, "orderpricelist", values);
				}
			}
		}
		// The state becomes msg.what. The handler treats 0 as failure and any other value as
		// success.
		handler.sendEmptyMessage(dataInfo.getState());
	}

	/**
	 * Builds the upload fields from the inputs and the material list, then validates the amount
	 * before switching currType to SaveInfo.
	 */
	private void save() {
		price = input_price.getText().toString();
		other = input_detail.getText().toString();
		detail = "";

		MaterialModel model;
		if (listMaterial.size() > 0) {
			// The material array is built by hand, with every value written as a quoted string,
			// for example "count":"2". Each object ends with a comma, and two materials end up as
			// [{...},{...}].
			detail = detail + "[";
			for (int _count = 0; _count < listMaterial.size(); _count++) {
				model = listMaterial.get(_count);

				detail = detail + "{";
				detail = detail + String.format("\"%s\":\"%s\",", "count", model.getCount() + "");
				detail = detail + String.format("\"%s\":\"%s\",", "id", model.getId() + "");
				detail = detail + String.format("\"%s\":\"%s\",", "name", model.getName());
				detail = detail + String.format("\"%s\":\"%s\"", "price", model.getPrice() + "");
				detail = detail + "},";
			}
			// The list is non-empty here, so there is always a trailing comma to drop.
			detail = detail.substring(0, detail.length() - 1);
			detail = detail + "]";
		}

		// 验证金额格式
		if (!StringUnit.isNullOrEmpty(price) && !StringUnit.isFloatNum(price)) {
			showText("金额填写不正确");
		} else {
			// currType must change before loadData so that run() takes the save branch. It stays
			// SaveInfo if the save fails.
			currType = SaveInfo;
			loadData(R.string.progress_submiting);
		}
	}

	@Override
	public void onBackPressed() {
		// setResult is called before super.onBackPressed, which finishes the activity.
		setResult(isResult);
		super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 5:
			// count arrives as a string extra and is converted with StringUnit.toInt, while price
			// and cid default to 0 when missing.
			if (resultCode == RESULT_OK) {
				MaterialModel model = new MaterialModel();
				model.setName(data.getStringExtra("name"));
				model.setPrice(data.getFloatExtra("price", 0));
				model.setId(data.getIntExtra("cid", 0));
				model.setCount(StringUnit.toInt(data.getStringExtra("count")));
				// New materials are appended, and loadMaterialView redraws the rows and the total.
				listMaterial.add(model);
				loadMaterialView();
			}
			break;
		}
	}
}
