/*
 * Runs a real-name verification screen where the user enters a name and an ID number, attaches ID
 * photos from the camera or the gallery, and submits them. Each photo first goes through the
 * rotation screen (request 3), and only then is its path added to fileList, urlList and
 * smallurlList. The grid and the delete dialog keep those three lists aligned by index. currType
 * picks the request: refresh starts run on a worker thread, and run fills the shared data field.
 * The handler then reads data on the main thread and branches on the same currType, so currType
 * must be set before the thread starts.
 */
package com.galvomex.ui;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvomex.R;
import com.galvomex.adapter.LoadGridViewAdapter;
import com.galvomex.bean.DataInfo;
import com.galvomex.imp.OnMyItemClickListener;
import com.galvomex.unit.CommonUnit;
import com.galvomex.unit.FileUnit;
import com.galvomex.unit.ManagerActivity;
import com.galvomex.unit.MyApplication;
import com.galvomex.unit.StringUnit;
import com.galvomex.unit.net.BitmapManager;
import com.galvomex.unit.net.NetWork;
import com.galvomex.unit.net.RequestUrl;
import com.galvomex.widget.MyDialogSelect;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class CUAuthenticationActivity extends BaseActivity {
	
	/**
	 * Request codes stored in currType; both run and the handler switch on them.
	 */
	private static final int SaveMaster = 0;

	private static final int getUserAuth = 1;
	
	private static final int GetHistory = 2;
	
	/** 标题控件 */
	private TextView titleTxt;
	/** 标题栏后退按钮 */
	private ImageButton backBtn;
	
	private Button sureBtn;
	
	private TextView errmsg;
	
	private LinearLayout errmsgbox;

	private BitmapManager bmpManager;

	// 封装信息
	private DataInfo data = new DataInfo();

	/**
	 * Starts as GetHistory, so the first request made from onCreate fetches the existing
	 * verification info.
	 */
	private int currType = GetHistory; // 当前请求数据类型

	// 类属性
	private int authID = 0; // 认证ID

	private int authcID = 0; // 认证子ID

	/**
	 * Overwritten in setView with the pixel size of the setphoto drawable.
	 */
	private int height = 100;

	private int width = 100;

	/**
	 * Only the value 1 lets a grid tap open the view/delete dialog.
	 */
	private int canUP = 1; // 是否允许编辑照片

	/**
	 * Result code given to setResult when leaving by the back button; it becomes RESULT_OK once
	 * the user info is reloaded after a submit.
	 */
	private int isResult = 0;

	private String fileName;

	/**
	 * Output target for the camera; it is set before the capture intent and checked again in
	 * onActivityResult.
	 */
	private File pictureFile;
	
	/**
	 * Files sent with the identity request; kept index-aligned with urlList and smallurlList, so
	 * one grid position removes the same photo from all three.
	 */
	private ArrayList<File> fileList = new ArrayList<File>();

	// 页面资源
	private EditText input_userName, input_userCode;

	private TextView input_info;

	private LinearLayout img_layout;

	private Button input_save_btn;

	private GridView gridView;

	private LoadGridViewAdapter adapter;

	// 提交的参数
	private String userName, userCode, userUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_authentication_master_layout);
		setView();
		initviewPager();
		setGridView();
		loadView();
		loadData(0);
	}

	/**
	 * 初始化页面View
	 */
	private void setView() {
		backBtn = (ImageButton) this.findViewById(R.id.top_layout_back);
		sureBtn = (Button) this.findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) this.findViewById(R.id.top_layout_title);
		titleTxt.setText("实名认证");
		backBtn.setOnClickListener(this);
		sureBtn.setOnClickListener(this);
		sureBtn.setText("示例照片");
		// Resource 0 clears the button background so only its text shows.
		sureBtn.setBackgroundResource(0);
		
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.setphoto);
		
		// This size sets the example image below and the grid cell size in setGridView, so setView
		// must run before setGridView.
		height = bmp.getHeight();
		width = bmp.getWidth();
		
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				getResources(), R.drawable.loading), mScreenWidth,mScreenHeight);
		ImageView eg_layout=(ImageView)this.findViewById(R.id.eg_layout);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height); 
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		eg_layout.setLayoutParams(layoutParams);
	}

	/**
	 * 初始化输入控件
	 */
	private void initviewPager() {
		// 需要提交页面
		input_info = (TextView) this.findViewById(R.id.input_info);
		input_userName = (EditText) this.findViewById(R.id.input_userName);
		input_userCode = (EditText) this.findViewById(R.id.input_userCode);
		img_layout = (LinearLayout) this.findViewById(R.id.img_layout);
		input_save_btn = (Button) this.findViewById(R.id.input_save_btn);
		gridView = (GridView) findViewById(R.id.up_img_gridview);
		errmsgbox = (LinearLayout) this.findViewById(R.id.errmsgbox);
		errmsg = (TextView) this.findViewById(R.id.errmsg);
		errmsgbox.setVisibility(View.GONE);

	}
	
	/**
	 * 初始化页面加载
	 */
	private void loadView(){
		// Status 2 or 3 hides the submit button and the photo area, so no new submission can start
		// from those states.
		if(this.userInfo.getStatus()==3 || this.userInfo.getStatus()==2){
			input_save_btn.setVisibility(View.GONE);
			img_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * 绑定事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			// Passes isResult back so the caller learns whether the user info was reloaded.
			setResult(this.isResult);
			finish();
			break;
		// Both the top button and the example image open the sample audit photo.
		case R.id.top_layout_sure:case R.id.eg_layout:
			Intent intent = new Intent();
			intent.putExtra("drawable", R.drawable.auditphoto);
			intent.setClass(this, CUShowImage.class);
			startActivity(intent);
			break;
		case R.id.up_file_layout:
			if (MyApplication.LOGINTYPE) {
				upPicture();
			} else {
				CommonUnit.loginAccount(this);
			}
			break;
		case R.id.input_save_btn:
			// 认证按钮
			currType = SaveMaster;
			if (MyApplication.LOGINTYPE) {
				saveMaster();
			} else {
				CommonUnit.loginAccount(this);
			}
			break;
		}
	}

	/**
	 * 退出系统
	 */
	private void exitApp() {
		try {
			ManagerActivity.getAppManager().finishAllActivity();
			System.exit(0);
			int pid = android.os.Process.myPid();
			android.os.Process.killProcess(pid);
		} catch (Exception e) {

		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 耗时操作
	 */
	public void run() {
		// Runs on the worker thread and ends by posting data's state as the message code, so the
		// handler reads 0 as failure and any other value as success.
		switch (currType) {
		case SaveMaster:
			data = RequestUrl.identity(this, userCode, userName, fileList);
			// State 0 is failure; a message containing the timeout text triggers a re-login with
			// the stored flag and one retry of the upload.
			if (data.getState() == 0) {
				// 如果是超时，则重新登陆后再提交
				if (!StringUnit.isEmpty(data.getMessage())
						&& data.getMessage().contains("超时")) {
					data = RequestUrl.login(this, userInfo.getUserAccount(), userInfo
							.getPwd(), userInfo.getFlag());
					if (data.getState() == 1) {
						data = RequestUrl.identity(this, userCode, userName, fileList);
					}
				}
				// After a failure the user is logged in again with flag 1, but that result is not
				// stored, so data still holds the upload result for the handler.
				RequestUrl.login(this, userInfo.getUserAccount(),
						userInfo.getPwd(), 1);
				break;
			} else {
				RequestUrl.login(this, userInfo.getUserAccount(), userInfo
						.getPwd(), 1);
			}

			// On a successful upload, this login result replaces data, so the handler's success
			// check reflects the refreshed login.
			data = RequestUrl.login(this, userInfo.getUserAccount(), userInfo
					.getPwd(), 1);
			break;
		// 重新登录获取用户信息
		case getUserAuth:

			// Re-logs in to reload the user info after a submit.
			data = RequestUrl.login(this, userInfo.getUserAccount(), userInfo
					.getPwd(), 1);
			break;
		case GetHistory:
			// Fetches authentInfo; a timeout message triggers one re-login and one retry, the same
			// as the submit path.
			data = RequestUrl.common(this, "authentInfo", null);
			if (data.getState() == 0) {
				// 如果是超时，则重新登陆
				if (!StringUnit.isEmpty(data.getMessage())) {
					if (data.getMessage().contains("超时")) {
						data = RequestUrl.login(this, userInfo.getUserAccount(),
								userInfo.getPwd(), userInfo.getFlag());
						if (data.getState() == 1) {
							data = RequestUrl.common(this, "authentInfo", null);
						}
					}
				}
			}
			break;
		}
		handler.sendEmptyMessage(data.getState());
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (loading != null) {
				loading.dismiss();
			}
			// Code 0 shows the server message and leaves currType unchanged.
			if (msg.what == 0) {
				showText(data.getMessage(), false);
			} else {
				switch (currType) {
				case SaveMaster:
					// Moving to getUserAuth means the next worker run re-logs in, and its success
					// lands in the default branch, which closes the screen.
					currType = getUserAuth;
					showText("提交成功！请耐心等待管理员审核");
					loadData(0);
					break;
				case GetHistory:
					// On success the history message is shown in the inline box rather than as a
					// toast.
					errmsg.setText(data.getMessage());
					errmsgbox.setVisibility(View.VISIBLE);
					break;
				default:
					// RESULT_OK tells the caller the user info was reloaded. The back button also
					// returns this value through isResult.
					CUAuthenticationActivity.this.isResult=RESULT_OK;
					CUAuthenticationActivity.this.setResult(CUAuthenticationActivity.this.isResult);
					finish();
					break;
				}
			}
		};
	};

	/**
	 * 启动线程加载数据
	 */
	private void refresh() {
		// 检查网络连接
		if (NetWork.haveNetworkConnection(getApplicationContext())) {
			// The activity itself is the Runnable, so the thread executes run.
			Thread thread = new Thread(this);
			thread.start();
		} else {
			showText(R.string.open_net);
		}
	}

	/**
	 * 初始化已上传图片的GridView
	 */
	public void setGridView() {
		// Fixed 999-pixel width and height-sized cells; with height*10 columns, added photos fill
		// a single row.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(999,height);

		// 直接设置gridView的宽度
		gridView.setLayoutParams(params);
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setColumnWidth(height); // 设置列表项宽
		gridView.setNumColumns(height*10); // 设置列数量
		gridView.setHorizontalSpacing(5); // 设置列间距，5
		gridView.setVerticalSpacing(1); // 设置行间距，1

		adapter = new LoadGridViewAdapter(this, mScreenWidth, mScreenHeight,
				height);
		gridView.setAdapter(adapter);
		// smallurlList is still empty here; photos are added later from onActivityResult.
		adapter.addNeedsInfoList(smallurlList, 0);
		gridView.setOnItemClickListener(new GridViewClickListener());
	}
	
	// 编辑照片
	private class GridViewClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, final int id,
				long ids) {
			if (canUP == 1) {
				new MyDialogSelect(
						CUAuthenticationActivity.this,
						getString(R.string.edit_pics),
						getResources().getStringArray(R.array.edit_picture),
						new OnMyItemClickListener() {
							@Override
							public void onMyItemClick(int ida) {
								// Choice 0 opens the full-size viewer at the tapped index; any
								// other choice deletes that index from all three lists and
								// refreshes the grid with the remaining thumbnails.
								if (ida == 0) {
									Intent intent = new Intent();
									intent.putStringArrayListExtra("urlList",
											urlList);
									intent.putExtra("index", id);
									intent.setClass(
											CUAuthenticationActivity.this,
											PhotosActivity.class);
									startActivity(intent);
								} else {
									urlList.remove(id);
									smallurlList.remove(id);
									fileList.remove(id);
									adapter.addNeedsInfoList(smallurlList, 1);
								}
							}
						}).show();

			}
		}

	}

	private String imgPath;

	private File newFile;

	// 上传照片
	private void upPicture() {
		String[] areas = this.getResources().getStringArray(R.array.gravater);
		new MyDialogSelect(this, this.getString(R.string.up_images), areas,
				new OnMyItemClickListener() {
					@Override
					public void onMyItemClick(int ida) {
						switch (ida) {
						case 0:// 拍照
							// A fresh temp name for each capture; the rotated copy reuses it with
							// a new_ prefix.
							fileName = StringUnit.getTempFileName();
							pictureFile = FileUnit
									.getImgFilePath(CUAuthenticationActivity.this,
											fileName);
							// A null path from getImgFilePath is shown as a storage error, and the
							// camera is not started.
							if (pictureFile == null) {
								showText(R.string.sdcard_error, false);
								return;
							}
							Intent intenta = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

							intenta.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(pictureFile));
							// Request 1 is the camera and request 2 the gallery; both continue to
							// request 3, the rotation screen.
							startActivityForResult(intenta, 1);
							break;
						case 1:// 从相册中选择照片
							Intent intentb = new Intent(Intent.ACTION_GET_CONTENT);
							intentb.addCategory(Intent.CATEGORY_OPENABLE);
							intentb.setType("image/*");
							startActivityForResult(intentb, 2);
							break;
						}
					}

				}).show();
	}
	
	private ArrayList<String> urlList = new ArrayList<String>();

	private ArrayList<String> smallurlList = new ArrayList<String>();
	
	private ArrayList<String> smallurlList1 = new ArrayList<String>();

	/**
	 * 获取输入框中的值，并进入方法判断输入是否正确
	 */
	private void saveMaster() {

		userName = input_userName.getText().toString();
		userCode = input_userCode.getText().toString();
		// Joins the paths with commas and trims the last one; for example, [a.jpg, b.jpg] gives
		// "a.jpg,b.jpg," and is cut to "a.jpg,b.jpg".
		if (urlList != null && urlList.size() != 0) {
			StringBuffer buffer = new StringBuffer();
			for (int a = 0; a < urlList.size(); a++) {
				buffer.append(urlList.get(a)).append(",");
			}
			userUrls = buffer.toString();
			userUrls = userUrls.substring(0, userUrls.length() - 1);
		}

		// Checks run in order: name, ID number, photos, then ID format. The first failure is
		// shown, and only when all pass is loadData called with the submitting text.
		if (StringUnit.isEmpty(userName)) {
			showText("真实姓名没有填写！", false);
		} else if (StringUnit.isEmpty(userCode)) {
			showText("身份证号没有填写！", false);
		} else if (StringUnit.isEmpty(userUrls)
				|| urlList.size() < 1) {
			showText("必须上传身份证照片！", false);
		} else if (!StringUnit.isIdCard(userCode)) {
			showText("身份证号填写不正确！", false);
		}  else {
			loadData(R.string.progress_submiting);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent = new Intent();
		if (requestCode == 1) {
			// 拍照
			if (resultCode == Activity.RESULT_OK) {
				// Camera success with no target file only shows a message, and the rotation screen
				// is not opened.
				if (pictureFile == null) {
					String msg = "拍摄的图像未能获取！原因：您的手机不支持，请使用从相册中选择照片";
					showText(msg, false);
					if (MyApplication.outLog) {
						System.out.println("UserinfoActivity ::  " + msg);
					}
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					return;
				}
				// Rotation writes its output to newFile; type 2 is passed to RotaPictureActivity
				// for both camera and gallery photos.
				newFile = FileUnit.getImgFilePath(this,
						"new_" + fileName);
				intent.setClass(this, RotaPictureActivity.class);
				intent.putExtra("path", pictureFile.getPath());
				intent.putExtra("newPath", newFile.getPath());
				intent.putExtra("type", 2);
				startActivityForResult(intent, 3);
			}
		} else if (requestCode == 2) {
			// 并且有数据的情况
			if (data != null) {
				// 兼容非标准Uri
				Uri uri = data.getData();
				// Tries the non-standard URI form first and falls back to resolving the image path
				// through the content resolver when that yields nothing.
				String filepath = FileUnit.getAbsolutePathFromNoStandardUri(uri);
				if (StringUnit.isEmpty(filepath)) {
					imgPath = FileUnit.getAbsoluteImagePath(
							CUAuthenticationActivity.this, uri);
				} else {
					imgPath = filepath;
				}
				// Gallery picks also get a fresh temp name for their rotated copy.
				fileName = StringUnit.getTempFileName();
				newFile = FileUnit.getImgFilePath(this,
						"new_" + fileName);
				if (newFile == null) {
					showText(R.string.sdcard_error, false);
					return;
				}
				intent.setClass(this, RotaPictureActivity.class);
				intent.putExtra("path", imgPath);
				intent.putExtra("newPath", newFile.getPath());
				intent.putExtra("type", 2);
				startActivityForResult(intent, 3);
			}
		} else if(requestCode==3){
			// Only a confirmed rotation adds the photo to the three aligned lists; smallurlList1
			// is cleared first so it holds only this new path when handed to the adapter.
			if (resultCode == Activity.RESULT_OK) {
				fileList.add(newFile);
				urlList.add(newFile.getPath());
				smallurlList.add(newFile.getPath());
				smallurlList1.clear();
				smallurlList1.add(newFile.getPath());
				adapter.addNeedsInfoList(smallurlList1, 0);
			}
		}
		
	}

}
