/*
 * Runs an order acceptance screen. The user enters the customer's verification code and uploads at
 * least two photos for the order passed in the "model" extra. Each photo comes from the camera or
 * the gallery, passes through a rotation screen and is uploaded on its own; the returned URLs fill
 * urlList and their thumbnails fill the grid. Click handlers set currType and call loadData, and
 * run performs the upload, save or resend request for that type. run retries once after a re-login
 * when the server reports a timeout, then posts the result state to handler, which updates the
 * screen.
 */
package com.galvomex.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvomex.R;
import com.galvomex.adapter.LoadGridViewAdapter;
import com.galvomex.bean.DataInfo;
import com.galvomex.bean.OrderModel;
import com.galvomex.imp.OnMyItemClickListener;
import com.galvomex.imp.OnMyMultiClickListener;
import com.galvomex.unit.CommonUnit;
import com.galvomex.unit.FileUnit;
import com.galvomex.unit.FloatUnit;
import com.galvomex.unit.MyApplication;
import com.galvomex.unit.StringUnit;
import com.galvomex.unit.net.RequestUrl;
import com.galvomex.widget.MyDialogConfirm;
import com.galvomex.widget.MyDialogSelect;

import java.io.File;
import java.util.ArrayList;

public class CUSubCodeImgActivity extends BaseActivity {

	private TextView titleTxt, txt_info;
	private ImageButton backBtn;
	private Button sureBtn;
	/**
	 * Selects which request run performs and which branch handler takes, so it must be set before
	 * loadData is called.
	 */
	private int currType = Save;
	private OrderModel orderInfo;
	private LoadGridViewAdapter adapter;

	private DataInfo data = new DataInfo();
	private File pictureFile;
	/**
	 * Both sizes are replaced in setView by the pixel size of the setphoto drawable; height then
	 * sizes the grid cells.
	 */
	private int height = 100;// 单张图片参数，高
	private int width = 100;// 单张图片参数，宽
	private int canUP = 1;
	private GridView gridView;
	/**
	 * urlList holds full uploaded URLs and smallurlList their thumbnail URLs at the same indices;
	 * every add and remove touches both lists.
	 */
	private ArrayList<String> urlList = new ArrayList<String>();
	private ArrayList<String> smallurlList = new ArrayList<String>();
	/**
	 * Holds only the most recent thumbnail, so a single item is handed to the adapter after each
	 * upload.
	 */
	private ArrayList<String> smallurlList1 = new ArrayList<String>(); // 显示使用;
	private File newFile;
	private String imgPath;
	private LinearLayout img_layout;
	private TextView input_info, cell_ctel;
	private EditText input_code;
	private String userCode;
	private String userUrls;

	private String fileName;
	private static final int UPIMG = 0;
	private static final int Save = 1;
	private static final int Resend = 2;
	/**
	 * Result returned on every exit path; it stays 0 (RESULT_CANCELED) until a save succeeds and
	 * sets RESULT_OK.
	 */
	private int isResult = 0;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loading != null) {
				loading.dismiss();
			}
			// msg.what is data.getState() from run: 0 shows the server message as a failure, and
			// any other value counts as success.
			if (msg.what == 0) {
				showText(data.getMessage(), false);
			} else {
				if (currType == UPIMG) {
					urlList.add(data.getData());
					smallurlList.add(StringUnit.getSmallImgUrl(data.getData()));
					// Cleared before the add so the adapter receives only the thumbnail just
					// uploaded, passed with flag 0.
					smallurlList1.clear();
					smallurlList1.add(StringUnit.getSmallImgUrl(data.getData()));
					adapter.addNeedsInfoList(smallurlList1, 0);
				} else if (currType == Save) {
					isResult = Activity.RESULT_OK;
					setResult(Activity.RESULT_OK);
					String message="验收已成功，相关金额已转入您的余额！是否需要立即查看？";
					// When the returned data is numeric it is shown as the credited amount;
					// otherwise the generic success text is used.
					if(StringUnit.isFloatNum(data.getData())){
						message="验收已成功，扣除服务费后共"+FloatUnit.toString(data.getData())+"元已转入您的余额！是否需要立即查看？";
					}
					new MyDialogConfirm(CUSubCodeImgActivity.this, "提示", message, new OnMyMultiClickListener() {

								@Override
								public void onMySureClick(Bundle data) {
									// Started with request code 4; when it returns,
									// onActivityResult finishes this screen with isResult.
									Intent intent = new Intent(CUSubCodeImgActivity.this, CUAmountLogList.class);
									intent.putExtra("typeID", 0);
									startActivityForResult(intent, 4);
								}

								@Override
								public void onMyCancelClick() {
									finish();
								}
							}).show();
				} else if (currType == Resend) {
					showText("已重向客户发送验证码信息！");
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_subcodeimg_layout);
		setView();
		// setView already finished the activity when no order was passed
		if (orderInfo == null) {
			return;
		}
		initviewPager();
		setGridView();
	}

	private void setView() {
		orderInfo = (OrderModel) getIntent().getSerializableExtra("model");
		if (orderInfo != null) {
			backBtn = (ImageButton) findViewById(R.id.top_layout_back);
			sureBtn = (Button) findViewById(R.id.top_layout_sure);
			titleTxt = (TextView) findViewById(R.id.top_layout_title);
			titleTxt.setText("服务验收");
			backBtn.setOnClickListener(this);
			sureBtn.setBackgroundResource(0);
			sureBtn.setText("重发验证码");
			// The drawable is decoded only to read its dimensions.
			Bitmap bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.setphoto);
			height = bmp.getHeight();
			width = bmp.getWidth();
			
		} else {
			setResult(isResult);
			finish();
		}
	}

	private void initviewPager() {
		input_code = (EditText) findViewById(R.id.input_code);
		txt_info = (TextView) findViewById(R.id.txt_info);
		img_layout = (LinearLayout) findViewById(R.id.img_layout);
		gridView = (GridView) findViewById(R.id.up_img_gridview);
		cell_ctel = (TextView) findViewById(R.id.cell_ctel);
		cell_ctel.setOnClickListener(this);
		input_info = (TextView) findViewById(R.id.input_info);
		input_info.setText("注意： 订单已支付总金额为 "+FloatUnit.toString(orderInfo.getInstalPrice()));
		String name=orderInfo.getcName();
		txt_info.setText("温馨提示： 验证码请询问客户 "+name);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			setResult(isResult);
			finish();
			break;
		case R.id.top_layout_sure:
		// The top button and the phone-number text both trigger a code resend.
		case R.id.cell_ctel:
			currType = Resend;
			loadData("正在请求重发，请等待。..");
			break;
		case R.id.up_file_layout:
			currType = UPIMG;
			// Without a login the login flow is opened instead, but currType has already changed.
			if (MyApplication.LOGINTYPE) {
				upPicture();
			} else {
				CommonUnit.loginAccount(this);
			}
			break;
		case R.id.input_save_btn:
			currType = Save;
			if (MyApplication.LOGINTYPE) {
				saveMaster();
			} else {
				CommonUnit.loginAccount(this);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void run() {
		switch (currType) {
		case UPIMG:
			String[] param = { "act", "onlyupfile" };
			data = RequestUrl.upPhotos(this, newFile, param);
			// A failure whose message contains the timeout text triggers a re-login with the
			// stored account and a single retry only if the login returns state 1.
			if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage())
					&& data.getMessage().contains("超时")) {
				data = RequestUrl.login(this, userInfo.getUserAccount(),
						userInfo.getPwd(), 1);
				if (data.getState() == 1) {
					data = RequestUrl.upPhotos(this, newFile, param);
				}
			}
			break;
		case Save:
			String actType_updo = "MasterSetOrderStatus";
			// Parameters alternate as name then value, so the array length must stay even.
			String[] paramType_updo = { "id",
					String.valueOf(orderInfo.getOrderID()),
					"aid", String.valueOf(orderInfo.getId()),
					"type", "upfileincode",
					"code", userCode, "images", userUrls };
			data = RequestUrl.common(this, RequestUrl.headHssOrder,
					actType_updo, paramType_updo, 0);

			if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage())
					&& data.getMessage().contains("超时")) {
				data = RequestUrl.login(this, userInfo.getUserAccount(),
						userInfo.getPwd(), 1);
				if (data.getState() == 1) {
					data = RequestUrl.common(this, RequestUrl.headHssOrder,
							actType_updo, paramType_updo, 0);
				}
			}
			break;
		case Resend:
			String actTyperesend = "MasterSetOrderStatus";
			String[] paramTyperesend = { "id",
					String.valueOf(orderInfo.getOrderID()), "type",
					"sendcode", "aid",
					String.valueOf(orderInfo.getId()) };

			data = RequestUrl.common(this, RequestUrl.headHssOrder,
					actTyperesend, paramTyperesend, 0);
			if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage())
					&& data.getMessage().contains("超时")) {
				data = RequestUrl.login(this, userInfo.getUserAccount(),
						userInfo.getPwd(), 1);
				if (data.getState() == 1) {
					data = RequestUrl.common(this, RequestUrl.headHssOrder,
							actTyperesend, paramTyperesend, 0);
				}
			}
			break;
		default:
			break;
		}
		// The state goes out as the message code, and handler reads the message text from the
		// shared data field.
		handler.sendEmptyMessage(data.getState());
	}

	public void setGridView() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(999,
				height);

		gridView.setLayoutParams(params);

		gridView.setStretchMode(GridView.NO_STRETCH);
		// Each column is height pixels wide, so every thumbnail cell is square at the placeholder
		// image's size.
		gridView.setColumnWidth(height);
		gridView.setNumColumns(height * 10);

		gridView.setHorizontalSpacing(5);
		gridView.setVerticalSpacing(1);
		adapter = new LoadGridViewAdapter(this, mScreenWidth, mScreenHeight,
				height);
		gridView.setAdapter(adapter);
		// At creation smallurlList is still empty, so the grid starts with no thumbnails.
		adapter.addNeedsInfoList(smallurlList, 0);
		gridView.setOnItemClickListener(new GridViewClickListener());
	}

	private class GridViewClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			if (canUP == 1) {
				new MyDialogSelect(CUSubCodeImgActivity.this,
						getString(R.string.edit_pics),
						getResources().getStringArray(R.array.edit_picture),
						new OnMyItemClickListener() {

							@Override
							public void onMyItemClick(int id) {

								// Option 0 opens the full-size viewer at the tapped index; any
								// other option deletes that photo.
								if (id == 0) {
									Intent intent = new Intent();
									// 传递集合对象
									intent.putStringArrayListExtra("urlList",
											urlList);
									intent.putExtra("index", position);
									intent.setClass(CUSubCodeImgActivity.this,
											PhotosActivity.class);
									startActivity(intent);
								} else {
									// Removing the same index from both lists keeps URLs and
									// thumbnails aligned; the adapter is reloaded with the full
									// list and flag 1.
									urlList.remove(position);
									smallurlList.remove(position);
									adapter.addNeedsInfoList(smallurlList, 1);
								}
							}
						}).show();

			} else {

				Intent intent = new Intent();
				// 传递集合对象
				intent.putStringArrayListExtra("urlList", urlList);
				intent.putExtra("index", position);
				intent.setClass(CUSubCodeImgActivity.this, PhotosActivity.class);
				startActivity(intent);
			}
		}

	}

	/**
	 * @descrip 进入上传图片界面
	 * */
	private void upPicture() {
		String[] areas = getResources().getStringArray(R.array.gravater);
		new MyDialogSelect(this, getString(R.string.up_images), areas,
				new OnMyItemClickListener() {

					@Override
					public void onMyItemClick(int id) {
						switch (id) {
						case 0:
							// 使用照相机拍照获取图片
							fileName = StringUnit.getTempFileName();
							// The camera writes into pictureFile; a null path means no storage
							// location, so the capture is not started.
							pictureFile = FileUnit.getImgFilePath(
									CUSubCodeImgActivity.this, fileName);
							if (pictureFile == null) {
								showText(R.string.sdcard_error, false);
								return;
							}
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(pictureFile));
							startActivityForResult(intent, 1);
							break;
						case 1:
							// 使用相册获得图片
							Intent intent1 = new Intent(
									Intent.ACTION_GET_CONTENT);
							intent1.addCategory(Intent.CATEGORY_OPENABLE);
							intent1.setType("image/*");
							startActivityForResult(intent1, 2);
							break;
						default:
							break;
						}
					}
				}).show();
	}

	private void saveMaster() {
		userCode = input_code.getText().toString();

		if (urlList != null && urlList.size() != 0) {

			StringBuffer buffer = new StringBuffer();
			// Joins URLs with commas and drops the trailing one, for example ["a","b"] gives
			// "a,b," and then "a,b".
			for (int i = 0; i < urlList.size(); i++) {
				buffer.append(urlList.get(i)).append(",");
			}
			userUrls = buffer.toString();
			userUrls = userUrls.substring(0, userUrls.length() - 1);
		}
		// The code is checked before the photos, and fewer than two uploaded photos blocks the
		// submit.
		if (StringUnit.isEmpty(userCode)) {
			showText("验证码没有填写！", false);
		} else if (StringUnit.isEmpty(userUrls) || urlList.size() < 2) {
			showText("照片不足两张，必须上传客户签单及完工照片！", false);
		} else {
			loadData(R.string.progress_submiting);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent = new Intent();
		switch (requestCode) {

		// 使用相机拍照
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				if (pictureFile == null) {
					String msg = "拍摄的图像未能获取！原因：您的手机不支持，请使用从相册中选择照片";
					showText(msg, false);
					if (MyApplication.outLog) {
						System.out
								.println("UserinfoActivity :: " + " " + msg);
					}
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				} else {
					// 得到新图像
					newFile = FileUnit.getImgFilePath(this, "new_" + fileName);
					intent.setClass(this, RotaPictureActivity.class);
					intent.putExtra("path", pictureFile.getPath());
					intent.putExtra("newPath", newFile.getPath());
					intent.putExtra("type", 2);
					startActivityForResult(intent, 3);
				}
			}
			break;
		// 使用相册
		case 2:
			if (data != null) {
				Uri uri = data.getData();
				// Tries a direct path from the URI first and falls back to
				// FileUnit.getAbsoluteImagePath when that comes back empty.
				String filepath = FileUnit
						.getAbsolutePathFromNoStandardUri(uri);
				if (StringUnit.isEmpty(filepath)) {
					imgPath = FileUnit.getAbsoluteImagePath(this, uri);
				} else {
					imgPath = filepath;
				}
				fileName = StringUnit.getTempFileName();
				newFile = FileUnit.getImgFilePath(CUSubCodeImgActivity.this,
						"new_" + fileName);
				if (newFile == null) {
					showText(R.string.sdcard_error, false);
					break;
				}
				intent.setClass(this, RotaPictureActivity.class);
				intent.putExtra("path", imgPath);
				intent.putExtra("newPath", newFile.getPath());
				intent.putExtra("type", 2);
				startActivityForResult(intent, 3);
			}
			break;
		//使用旋转界面旋转图片
		case 3:
			// The upload relies on currType still being UPIMG from the click that opened the
			// picker.
			if (resultCode == Activity.RESULT_OK) {
				// 上传
				loadData(R.string.progress_uppicture);
			}
			break;
		case 4:
			// Returning from the amount log started after a successful save ends this screen with
			// isResult.
			setResult(isResult);
			finish();
		default:
			break;
		}

	}
	
	@Override
    public void onBackPressed() {
		// Setting the result before super keeps RESULT_OK after a successful save when the user
		// leaves with Back.
		setResult(isResult);
        super.onBackPressed();
    }
}
