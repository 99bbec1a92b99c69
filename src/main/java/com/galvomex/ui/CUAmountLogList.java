/*
 * Shows a paged log of a user's balance entries, or of points when the intent's typeID is 1, with
 * a header total above the list. Every request goes through customStack, which stores the request
 * kind in currType and calls loadData. run() serves that kind: it calls the server, logs in again
 * and retries once on a timeout reply, and posts the reply state to handler. handler reads the
 * shared data field, fills the header or merges the page into the list according to listType, and
 * frees currType. Pull-to-refresh, reaching the list bottom and tapping the empty box each start a
 * list request.
 */
package com.galvomex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvomex.R;
import com.galvomex.adapter.CUAmountLogAdapter;
import com.galvomex.bean.CUAmountLogInfo;
import com.galvomex.bean.DataInfo;
import com.galvomex.imp.OnMyClickListener;
import com.galvomex.imp.OnMyItemClickListeners;
import com.galvomex.unit.DateUnit;
import com.galvomex.unit.FloatUnit;
import com.galvomex.unit.StringUnit;
import com.galvomex.unit.net.JsonData;
import com.galvomex.unit.net.NetWork;
import com.galvomex.unit.net.RequestUrl;
import com.galvomex.widget.RefreshListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CUAmountLogList extends BaseActivity {
	private ImageButton backBtn;
	private Button sureBtn;
	private TextView titleTxt;
	/**
	 * Id of the log row last tapped. It is set only when the tapped id is found in the loaded
	 * list.
	 */
	private int dataId;

	private RefreshListView listView;
	private LinearLayout listnotdata;
	private LinearLayout listnotdatabox;
	private TextView listnotdatatext;
	private View listView_footer;
	private TextView listView_footer_more;
	private ProgressBar listView_footer_ProgressBar;
	
	private TextView order_price_get;
	private TextView order_price;
	private TextView order_price_ext;
	private TextView order_detail_title;
	
	private CUAmountLogAdapter orderAdapter;
    /**
     * listType values. INITLIST replaces the rows after a dialog-backed load, REFRESH replaces
     * them after a pull, and LOADMORE appends the next page.
     */
    private static final int INITLIST = 1;
    private static final int REFRESH = 2;
    private static final int LOADMORE = 3;
    
    /**
     * loadState is STATE_LOAD while a further page is being fetched, so repeated bottom scrolls
     * don't advance pageIndex twice.
     */
    private static final int STATE_IDLE = 1;
    private static final int STATE_LOAD = 2;
	private int loadState;
	private int listType;
	/**
	 * ListInfo and GetUserAmount are the request kinds run() serves. FreeTime in currType means no
	 * request is in flight, and customStack refuses it as a kind.
	 */
	private static final int ListInfo = 0;
	private static final int GetUserAmount = 2;
	
    private static final int FreeTime = -1;
	/**
	 * volatile because customThread reads it through customStack while the main thread sets and
	 * clears it.
	 */
	private volatile int currType = FreeTime;
	/**
	 * Last server reply. run() writes it and handler reads it; customStack's busy check on
	 * currType keeps a new request from starting before the handler has freed currType.
	 */
	private DataInfo data = new DataInfo();
	
	private ArrayList<CUAmountLogInfo> CUAmountLogInfoList = new ArrayList<CUAmountLogInfo>();
	private CUAmountLogInfo _CUAmountLogInfo = new CUAmountLogInfo();
	
	/**
	 * pageIndex is 1-based. totalPage stays 0 until the first list reply, so no further page is
	 * asked for before then.
	 */
	private int pageSize = 15;  
    private int pageIndex = 1;
    private int totalPage = 0;
    /**
     * Read from the intent extra typeID. The value 1 selects the points view and any other value
     * the balance view; it is also sent with each list request.
     */
    private int typeID = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_amount_loglist_layout);
		setView();
		initListView();
		loadListData();
	}
	
	private void setView()
	{
		backBtn = (ImageButton)findViewById(R.id.top_layout_back);
		
		sureBtn = (Button)findViewById(R.id.top_layout_sure);
		titleTxt = (TextView)findViewById(R.id.top_layout_title);
		typeID = getIntent().getIntExtra("typeID", typeID);
		
		listView = (RefreshListView)findViewById(R.id.data_listview); 
		
		listnotdata = (LinearLayout)findViewById(R.id.listnotdata); 
		listnotdatabox = (LinearLayout)findViewById(R.id.listnotdatabox); 
		listnotdatatext = (TextView)findViewById(R.id.listnotdatatext); 
		
		order_price = (TextView)findViewById(R.id.order_price);
		order_price_ext = (TextView)findViewById(R.id.order_price_ext);
		
		order_price_get = (TextView)findViewById(R.id.order_price_get);
		
		order_detail_title = (TextView)findViewById(R.id.order_detail_title);
		
		// Points view: the header shows the stored integral truncated to an int, and
		// order_price_get is hidden.
		if (typeID == 1) {
			titleTxt.setText("积分记录");
			order_price_get.setVisibility(View.GONE);
			order_price_ext.setText("积分");
			order_price.setText((int)userAmount.getUserIntegral() + "");
			order_detail_title.setText("积分明细");
		} else {
			titleTxt.setText("收支明细");
			// Asks the server for the current amount. Until it answers, the header uses the
			// locally held userAmount, minus earnest money when hasEarnest is 1 and the earnest is
			// positive, clamped at zero: 50 with 80 earnest shows zero. Because this claims
			// currType, the list request that onCreate makes next finds it busy and waits in a
			// customThread.
			customStack(GetUserAmount, 0);
			float amount =	userAmount.getUserAmount();
			
			if(userAmount.getHasEarnest() == 1){
				if(userAmount.getEarnestMoney() > 0){
					amount =	userAmount.getUserAmount() - userAmount.getEarnestMoney();
				}
			}
			
			if(amount < 0) amount = 0.00f;
			
			order_price.setText("￥" + FloatUnit.toString(amount));
			order_price.setTextColor(getResources().getColor(R.color.red_make));
			
			order_price_get.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CUAmountLogList.this,CUAmountBankGetPrice.class );
					startActivity(intent);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled; any other id does nothing.
		switch(v.getId())
		{
		case R.id.top_layout_back:
			finish();
			break;
		}
	}
	
	@Override
	public void run() {
		if(currType == ListInfo)
		{
			// values is built here on each call because scrolling or a pull may have moved
			// pageIndex.
			String[] values = { "pageIndex", pageIndex + "",
            		"pageSize", pageSize + "",
            		"typeID", typeID + "" };
			data = RequestUrl.common(this, "logamountlist",values);
			if(data.getState() == 0 && !StringUnit.isEmpty(data.getMessage()))
            {
				// A state-0 reply whose message contains the timeout text triggers one login with
				// the stored account. Only a successful login (state 1) repeats the request;
				// otherwise the login reply becomes data.
				if(data.getMessage().contains("超时"))
    			{
    				data = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(), userInfo.getFlag());
    				if(data.getState() == 1)
    				{
    					data = RequestUrl.common(this, "logamountlist", values);
    				}
    			}
            }
		}else if(currType == GetUserAmount){
			data = RequestUrl.common(this, "getuseramount",null);
			if(data.getState() == 0 && !StringUnit.isEmpty(data.getMessage()))
            {
				if(data.getMessage().contains("超时"))
    			{
    				data = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(), userInfo.getFlag());
    				if(data.getState() == 1)
    				{
    					data = RequestUrl.common(this, "getuseramount",null);
    				}
    			}
            }
		}
		// The reply state becomes msg.what, which the list branch of handler uses as its success
		// flag.
		handler.sendEmptyMessage(data.getState());
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
	        if (loading != null) loading.dismiss();
	        if(currType == GetUserAmount){
				 String jsonStr = data.getData();
				 float _amount = 0.00f;
		         // An empty reply frees currType early. A reply without UserAmount shows 0.
		         if(StringUnit.isNullOrEmpty(jsonStr)) { currType = FreeTime; return; }
		         try {
		        	 JSONObject jsonobj = new JSONObject(jsonStr);
		        	 String amount = "0";
		        	 if (jsonobj.has("UserAmount")) {
						amount = jsonobj.getString("UserAmount");
					}
          		     order_price.setText("￥" + FloatUnit.toString(amount));
		        	 if(StringUnit.isFloatNum(amount)){
		        		 _amount =	 userAmount.getUserAmount();
		        		 if(userAmount.getHasEarnest() == 1 && userAmount.getEarnestMoney() > 0){
		        			 _amount = _amount - userAmount.getEarnestMoney();
		        		 }
		        	 }
		         } catch (JSONException e) {
		        	 e.printStackTrace();
		         } catch (Exception e) {
		        	 e.printStackTrace();
		         }
			}else if( currType == ListInfo)
	        {
	        	// On the list request the message carries the total record count, which is turned
	        	// into a page count for pageSize 15; a further page that failed keeps the count.
	        	if(msg.what != 0 || listType != LOADMORE)
	        		totalPage = StringUnit.getSize(StringUnit.toInt(data.getMessage()), pageSize);
		        ArrayList<CUAmountLogInfo> tempList = JsonData.getAmountInfos(CUAmountLogList.this,data.getData());
				// State 0 means an empty or failed page. A further page that failed is asked for
				// again at the bottom and the rows stay. Otherwise the list is hidden and the server
				// message is shown unless it contains the not-found text.
				if(msg.what == 0 && listType == LOADMORE){
					pageIndex--;
					loadState = STATE_IDLE;
					listView_footer_more.setText(R.string.load_more);
					listView_footer_ProgressBar.setVisibility(View.GONE);
					showText(data.getMessage(),false);
				}else if(msg.what == 0){
					currType = FreeTime;
					
					if(listType == INITLIST){   
						 CUAmountLogInfoList.clear();
						 CUAmountLogInfoList = tempList;
						 orderAdapter.addInfoList(CUAmountLogInfoList,true);
					}
	                listView.onRefreshComplete(getString(R.string.refresh_update_time) + DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));//更新时间
	                listView.setSelection(0);//跳到顶部  
					if(data != null)
					{
						String message = data.getMessage();
						if(!StringUnit.isNullOrEmpty(message))
						{
							if(message.indexOf("没有找到") == -1)
							{
								showText(message,false);
							}
						}
					}
					setListDispaly(false,"暂无数据！");
				}else{
					setListDispaly(true);
					switch(listType){
					case INITLIST:
						if(loading != null) loading.dismiss();
						loadState = STATE_IDLE; 
						 CUAmountLogInfoList.clear();
						 CUAmountLogInfoList = tempList;
						 orderAdapter.addInfoList(CUAmountLogInfoList,true);
						break;
					case REFRESH: 
		                 listView.onRefreshComplete(getString(R.string.refresh_update_time) + DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));//更新时间
		                 listView.setSelection(0);//跳到顶部
		                 CUAmountLogInfoList.clear();
						 CUAmountLogInfoList = tempList;
						 orderAdapter.addInfoList(CUAmountLogInfoList,true);
						loadState = STATE_IDLE; 
						break;
					case LOADMORE:
						listView_footer_more.setText(R.string.load_more); 
						listView_footer_ProgressBar.setVisibility(View.GONE);
						CUAmountLogInfoList.addAll(tempList);
						orderAdapter.addInfoList(CUAmountLogInfoList,false);
						loadState = STATE_IDLE;
						break;
					}
				}
			} 
			// Freed last, so a request waiting in customThread starts only after this reply is
			// applied.
			currType = FreeTime;
		}

	};
	
	private void initListView()
	{ 
		listView_footer = getLayoutInflater().inflate(R.layout.listview_footer, null); 
		listView_footer_more = (TextView) listView_footer.findViewById(R.id.listview_foot_more);
		listView_footer_ProgressBar = (ProgressBar)listView_footer.findViewById(R.id.listview_foot_progress);
		
		// The dimension is read in pixels and handed to the adapter.
		float pxdp = 	getResources().getDimension(R.dimen.space_size80);
		orderAdapter = new CUAmountLogAdapter(this,pxdp,new OnMyClickListener() {
			
			@Override
			public Boolean onMyClick(String text) {	
				// A non-empty text from the adapter is shown and the list is loaded again as a
				// first load at the current pageIndex.
				if(!StringUnit.isEmpty(text))
				{
					showText(text);
					loadListData();
				}
				return false;
			}
		},new OnMyItemClickListeners() {
			
			@Override
			public void onMyItemClick(int id,Bundle value) {
				value.getInt("type");
				// The tapped orderID is looked up in the loaded rows. On a match the row and its
				// id are kept in _CUAmountLogInfo and dataId; otherwise an error text is shown.
				int _orderId = value.getInt("orderID");
				boolean hasOrder = false;
				for (CUAmountLogInfo oInfo : CUAmountLogInfoList) {
					if(oInfo.getId() == _orderId){
						_CUAmountLogInfo = oInfo;
						_orderId = oInfo.getId();
						hasOrder = true;
						break;
					}
				}
				if(hasOrder){
					dataId = _orderId;
				}
				else{
					showText("选择项出错了，请重新选择订单！!");
				}
			}
		},typeID);
		listView.addFooterView(listView_footer); 
		listView.setAdapter(orderAdapter);  
		listView.setOnScrollListener(new AbsListView.OnScrollListener() { 
            public void onScrollStateChanged(AbsListView view, int scrollState) { 
                listView.onScrollStateChanged(view, scrollState); 
                //停止滚动且最后一条可见时，判断是否加载下一页
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount()-1) { 
                    listView_footer.setVisibility(View.VISIBLE);
                    listView_footer_more.setVisibility(View.VISIBLE);
                	// Only an idle state starts a fetch. With totalPage 3 and pageIndex 1, two
                	// bottom scrolls load pages 2 and 3. At pageIndex 3 the footer shows
                	// load_over, and with a single page the footer text is hidden.
                	if (loadState == STATE_IDLE) { 
                		loadState = STATE_LOAD;
                		if(pageIndex < totalPage)
                		{
							pageIndex++;

                            listView_footer_more.setText(R.string.progress_loading);
                            listView_footer_ProgressBar.setVisibility(View.VISIBLE);
                            
                        	listType = LOADMORE;
							loadState = STATE_LOAD;
							refresh();
                		}else
                		{
                			loadState = STATE_IDLE;
							listView_footer_ProgressBar.setVisibility(View.GONE);
                			if(totalPage > 1)
                			{
								listView_footer_more.setText(R.string.load_over);
                			}else
                			{
								listView_footer_more.setVisibility(View.GONE);
                			}
                		} 
                    } 
                } 
            } 
            public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) { 
            	listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            } 
        }); 
		
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() { 
		   
		     @Override
		     public void onRefresh() { 
		    	// A pull restarts at page 1, and the reply replaces the rows.
		    	listType = REFRESH;
		    	pageIndex = 1;
	           	refresh();
		     } 
		});

	}
	 
	/**
	 * Shows the loading dialog and marks the reply as a first load; pageIndex is not reset here.
	 */
	private void loadListData(){
		listType = INITLIST;
		customStack(ListInfo, R.string.progress_loading);
	}
	
	private void setListDispaly(boolean hasData)
	{
		setListDispaly(hasData,"暂无数据!");
	}
	/**
	 * The empty box becomes a tap-to-reload target, and showing data removes that listener again.
	 */
	private void setListDispaly(boolean hasData,String textstr)
	{
		if(hasData)
		{
			listView.setVisibility(View.VISIBLE);
			listnotdata.setVisibility(View.GONE);
			listnotdatabox.setOnClickListener(null);
		}else
		{
			listView.setVisibility(View.GONE);
			listnotdata.setVisibility(View.VISIBLE);
			listnotdatatext.setText(textstr);
			listnotdatabox.setOnClickListener(new View.OnClickListener() {
				 
				@Override
				public void onClick(View v) {
					loadListData();
				}
			});
		}
	}
	
	/**
	 * Without a connection no request is made; only a message is shown.
	 */
	private void refresh(){ 
		if(NetWork.haveNetworkConnection(this)) 
			customStack(ListInfo, 0);
        else	
        	showText(R.string.open_net, false);
	} 
	
	/**
	 * If a request is in flight, a customThread repeats this call after 200 ms, again and again,
	 * until currType is free. Otherwise this call claims currType and starts loading. synchronized
	 * keeps two callers from both seeing FreeTime.
	 */
	private synchronized void customStack(int cType,int info) {
		if(cType == FreeTime) return;
		if(currType != FreeTime){
			new customThread(cType,info).start();
		}else{
			currType = cType;
			loadData(info);
		}
	} 
	
	
	/**
	 * Same queueing as the int overload, for a String argument.
	 */
	private synchronized void customStack(int cType, String info) {
		if(cType == FreeTime) return;
		if(currType != FreeTime)
			new customThread(cType,info).start();
		else{
			currType = cType;
			loadData(info);
		}
	}

	private class customThread extends Thread{
		/**
		 * info defaults to FreeTime so run() can tell which constructor supplied the argument.
		 */
		private int info = FreeTime;
		private String msg = "";
		private int cType;
		public customThread(int cType,int info)
		{
			this.cType = cType;
			this.info = info;
		}
		
		public customThread(int cType,String info)
		{
			this.cType = cType;
			this.msg = info;
		}
		
		@Override
		public void run() {
			try {
				// The pause keeps the retry from spinning. This thread then re-enters the
				// synchronized customStack, which may queue yet another customThread.
				Thread.sleep(200);
				if(info != FreeTime){
					customStack(cType, info);
				}else{
					customStack(cType, msg);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
}
