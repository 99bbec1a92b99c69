/*
 * Shows the worker's orders in two swipeable tabs, each a pull-to-refresh list fetched from the
 * server page by page, and lets a tapped row open another screen or start a photo upload. Every
 * server task goes through customStack, which starts a task only while currType is FreeTime and
 * otherwise retries from a short-lived thread every 200 ms. run() performs the request chosen by
 * currType, logs in again once when the reply mentions a timeout, and posts the reply state to
 * handler. handler updates the list or shows messages, then sets currType back to FreeTime so a
 * waiting task can start. Switching pages swaps listView, rebuilds its footer and adapter, and
 * reloads page 1.
 */
package com.galvomex.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvomex.adapter.OrderAdapter;
import com.galvomex.bean.DataInfo;
import com.galvomex.bean.OrderModel;
import com.galvomex.imp.OnMyClickListener;
import com.galvomex.imp.OnMyItemClickListener;
import com.galvomex.imp.OnMyItemClickListeners;
import com.galvomex.unit.DateUnit;
import com.galvomex.unit.FileUnit;
import com.galvomex.unit.MyApplication;
import com.galvomex.unit.StringUnit;
import com.galvomex.unit.net.JsonData;
import com.galvomex.unit.net.NetWork;
import com.galvomex.unit.net.RequestUrl;
import com.galvomex.widget.AutoScrollTextView;
import com.galvomex.widget.MyDialogSelect;
import com.galvomex.widget.RefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CUOrder extends BaseFragment {

    /**
     * List of the currently selected tab; it points at listViewLeft or listViewRight, and every
     * list, footer and placeholder call goes through it.
     */
    private RefreshListView listView;
    private RefreshListView listViewLeft;
    private RefreshListView listViewRight;
    private TextView listView_footer_more;
    private ProgressBar listView_footer_ProgressBar;
    private View listView_footer;
    /**
     * Rows requested per page; sent as pageSize and also used to turn the server's count into
     * totalPage.
     */
    private int pageSize = 10;

    /**
     * Rows shown in the current list; replaced on a first load or refresh, extended on load-more,
     * and searched by order ID when a row is tapped.
     */
    private ArrayList<OrderModel> orderSingleInfos = new ArrayList<OrderModel>();
    /**
     * Order picked by the last row tap; its model goes to the screen that opens, and its id is
     * sent with a picture upload.
     */
    private OrderModel _orderSingleInfo = new OrderModel();
    /**
     * Last server reply, written by run() and read by handler; customStack's busy check keeps a
     * second task from overwriting it before handler has read it.
     */
    private DataInfo data;
    private OrderAdapter adapter;
    private static final int GETINFO = 1;
    private static final int UPPICTURE = 2;
    private static final int SUBIDS = 3;
    /**
     * Task in progress, or FreeTime when idle. volatile because run(), handler and the retry
     * threads all read or write it, and not every access is inside the synchronized customStack.
     */
    private volatile int currType = -1;
    /**
     * Idle marker for currType, and also customThread's marker for "no int info was given".
     */
    private static final int FreeTime = -1;

    /**
     * ViewPager positions, also used as indexes into pageViews.
     */
    private static final int LEFT = 0;
    private static final int RIGHT = 1;
    /**
     * Same value as the failure state in a reply; handler compares msg.what, which carries the
     * reply state, against it.
     */
    private static final int RECEVER = 0;
    /**
     * Like INITLIST and LOADMORE, a listType value that tells handler whether to replace the rows,
     * append them, or treat a failure as a load-more retry.
     */
    private static final int REFRESH = 2;
    private static final int LOADMORE = 3;

    private static final int INITLIST = 1;
    private int listType;

    static final int STATE_IDLE = 1;
    static final int STATE_LOAD = 2;
    /**
     * STATE_LOAD while a further page is being fetched. It starts at 0, which is neither state, so
     * a scroll to the bottom does nothing until a successful first load or refresh sets
     * STATE_IDLE.
     */
    private int loadState;


    private TextView txtcount;
    private Button cancle;
    /**
     * Static, so this flag and itemSelected are shared by every instance; isMulChoice is cleared
     * again in setView, on page selection, on cancel and on submit.
     */
    public static boolean isMulChoice = false;
    public static HashSet<String> itemSelected = new HashSet<String>();
    private Button sureBtn;
    private TextView titleTxt;

    private AutoScrollTextView notice;
    private LinearLayout noticebox;
    private static final int Notice = 5;

    private View leftList;
    private View rightList;
    private LinearLayout layout;
    private TextView runTxt;
    private TextView overTxt;
    /**
     * Last slide of the tab indicator, kept so that a reused view can replay it.
     */
    private Animation animation = null;
    private LinearLayout listnotdata;
    private LinearLayout listnotdatabox;
    private TextView listnotdatatext;

    private ViewPager viewPager;
    private ImageView currentImg;
    private PagerAdapter viewPagerAdapter;
    private int currIndex;
    /**
     * Tab value sent to the server as type: 0 for the left page, 2 for the right one.
     */
    private int type = 0;
    private List<View> pageViews;
    /**
     * 1-based page of the current list; load-more raises it, a failed further page lowers it
     * again, and every full load or refresh resets it to 1.
     */
    private int pageIndex = 1;
    private int totalPage;
    /**
     * Time of the last full load in milliseconds, compared against the 30-second rule when the
     * view is reused.
     */
    private long loadDate;

    public static int orderId;//上传图片选择的订单

    /**
     * Static, so the camera's target file survives a new instance of this fragment while the
     * process lives.
     */
    public static File pictureFile;
    private String fileName;
    private String imgPath;
    /**
     * Target for the rotated copy of the chosen image, named "new_" plus the temp name; the upload
     * task sends this file.
     */
    private File newFile;
    /**
     * Image kind sent with the upload request.
     */
    private String imgType = "sign";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused, so a fragment that returns keeps its
        // pages and lists; isNewView tells onActivityCreated whether to build them.
        if (view == null) {
            isNewView = true;
            view = inflater.inflate(R.layout.cuorder_layout, null);
            loadDate = DateUnit.getCurrtentTimeMillis();
        }else{
            isNewView = false;
        }
        // A reused view is still attached to its old container, and Android refuses to add a view
        // that already has a parent, so it is detached first.
        ViewGroup p = (ViewGroup) view.getParent();
        if (p != null) {
            p.removeView(view);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs on every attach because it rebinds the header views and clears multi-choice.
        setView();
        pageIndex = 1;
        // New view: build both pages and the left list, then load page 1.
        if (isNewView) {
            initView();
            initListView();
            loadListData();
        }else{
            // Reused view: restarting the last fill-after slide puts the indicator back under the
            // tab it ended on.
            if (animation != null && currentImg != null) {
                currentImg.startAnimation(animation);
            }
            // Only the left page is checked. With loadDate 45 000 ms back the list reloads; with
            // 20 000 ms it stays.
            if (currIndex == 0 && (DateUnit.getCurrtentTimeMillis() - loadDate) > (30 * 1000)) {//超过30秒重新加載數據
                loadListData();
            }
        }
        // The notice banner is requested on every attach, new or reused.
        customStack(Notice, 0);
    }

    private void setView(){
        isMulChoice = false;
        sureBtn = (Button) findViewById(R.id.top_layout_sure);
        titleTxt = (TextView) findViewById(R.id.top_layout_title);
        titleTxt.setText(R.string.my_order);
        sureBtn.setVisibility(View.GONE);
        findViewById(R.id.top_layout_back).setVisibility(View.GONE);
        layout = (LinearLayout) findViewById(R.id.relative);
        txtcount = (TextView) findViewById(R.id.txtcount);
        cancle = (Button) findViewById(R.id.cancle);
        cancle.setOnClickListener(this);

        runTxt = (TextView) findViewById(R.id.title_two_left);
        overTxt = (TextView) findViewById(R.id.title_two_right);
        viewPager = (ViewPager) findViewById(R.id.order_viewpager);
        runTxt.setText("已接单");
        overTxt.setText(R.string.order_over);
        runTxt.setOnClickListener(this);
        overTxt.setOnClickListener(this);
        currentImg = (ImageView) findViewById(R.id.title_two_img);
        // The indicator is half the screen wide and 8 pixels tall, one width per tab, so sliding
        // it by half the screen moves it to the other tab.
        currentImg.setLayoutParams(new FrameLayout.LayoutParams(mScreenWidth / 2, 8));
        listnotdata = (LinearLayout) findViewById(R.id.listnotdata);
        listnotdatabox = (LinearLayout) findViewById(R.id.listnotdatabox);
        listnotdatatext = (TextView) findViewById(R.id.listnotdatatext);
        notice = (AutoScrollTextView) findViewById(R.id.notice);
        noticebox = (LinearLayout) findViewById(R.id.noticebox);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Leaving multi-choice empties the selection and hides the bar, then reloads page 1.
            case R.id.cancle:
                isMulChoice = false;
                itemSelected.clear();
                layout.setVisibility(View.GONE);
                loadListData();
                break;
            case R.id.title_two_left:
                viewPager.setCurrentItem(0);
                break;
            case R.id.title_two_right:
                viewPager.setCurrentItem(1);
                break;
            case R.id.submit:
                isMulChoice = false;
                refresh();
                break;
        }
    }

    private void initView() {
        leftList = activity.getLayoutInflater().inflate(R.layout.refresh_left_layout, null);
        rightList = activity.getLayoutInflater().inflate(R.layout.refresh_right_layout, null);
        listViewLeft = (RefreshListView) leftList.findViewById(R.id.invite_left_listview);
        listViewRight = (RefreshListView) rightList.findViewById(R.id.invite_right_listview);

        // The left page is current at start, so listView begins as its list.
        listView = listViewLeft;

        pageViews = new ArrayList<View>();
        // Indexes match ViewPager positions, which the pager adapter uses to fetch each page.
        pageViews.add(LEFT, leftList);
        pageViews.add(RIGHT, rightList);
        setPageChange();
    }

    private void setListDispaly(boolean hasData) {
        setListDispaly(hasData, "暂无数据！");
    }

    /**
     * With no data the placeholder also works as a reload button; with data its listener is
     * dropped.
     */
    private void setListDispaly(boolean hasData, String textstr) {
        if (hasData) {
            listView.setVisibility(View.VISIBLE);
            listnotdata.setVisibility(View.GONE);
            listnotdatabox.setOnClickListener(null);
        } else {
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

    @SuppressWarnings("deprecation")
    private void initListView() {
        listView_footer = activity.getLayoutInflater().inflate(R.layout.listview_footer, null);
        listView_footer_more = (TextView) listView_footer.findViewById(R.id.listview_foot_more);
        listView_footer_ProgressBar = (ProgressBar) listView_footer.findViewById(R.id.listview_foot_progress);
        adapter = new OrderAdapter(activity, pxFromDp, new OnMyClickListener() {

            @Override
            public Boolean onMyClick(String text) {
                Boolean b = false;
                if (!StringUnit.isEmpty(text)) {
                    b = true;
                    showText(text);
                    loadListData();
                } else {
                    b = false;
                }
                return b;
            }
        }, new OnMyItemClickListeners() {

            @Override
            public void onMyItemClick(int id, Bundle value) {
                int type = value.getInt("type");
                int _orderId = value.getInt("orderID");
                Intent intent;
                boolean hasOrder = false;
                for (OrderModel oInfo : orderSingleInfos) {
                    if (oInfo.getOrderID() == _orderId) {
                        _orderSingleInfo = oInfo;
                        hasOrder = true;
                        _orderId = oInfo.getOrderID();
                        break;
                    }
                }
                if (!hasOrder) {
                    showText("选择项出错了，请重新选择订单！!");
                    reLoad();
                } else {
                    orderId = _orderId;
                    // Row action by type: 0 opens the picture source dialog; 5, 6, 11 and 7 start
                    // CUSubCodeImgActivity, CUOrderUpPriceActivity, SetDateActivity and
                    // CUOrderDetailActivity. All use request code 5, so the list reloads only when
                    // that screen returns RESULT_OK. Any other type does nothing.
                    if (type == 0) {
                        upPicture();
                    } else if (type == 5) {
                        intent = new Intent(activity, CUSubCodeImgActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("model", _orderSingleInfo);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 5);
                    } else if (type == 6) {
                        intent = new Intent(activity, CUOrderUpPriceActivity.class);
                        intent.putExtra("OrderSingleInfo", _orderSingleInfo);
                        startActivityForResult(intent, 5);
                    } else if (type == 11) {
                        intent = new Intent(activity, SetDateActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("model", _orderSingleInfo);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 5);
                    } else if (type == 7) {
                        intent = new Intent(activity, CUOrderDetailActivity.class);
                        intent.putExtra("OrderSingleInfo", _orderSingleInfo);
                        startActivityForResult(intent, 5);
                    }
                }
            }

        }, mScreenHeight, txtcount, new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // A long press enters multi-choice with an empty selection, shows the bar and
                // reloads page 1.
                isMulChoice = true;
                itemSelected.clear();
                layout.setVisibility(View.VISIBLE);
                loadListData();
                return true;
            }

        }, isMulChoice);
        listView.removeFooterView((View) listView.getTag());// the footer an earlier call gave this list
        listView.setTag(listView_footer);
        listView.addFooterView(listView_footer);// 设置列表底部视图
        listView.setAdapter(adapter); // 添加数据适配器
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                listView.onScrollStateChanged(view, scrollState);
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // getCount includes the footer row, so this holds once the footer is the last
                    // visible row.
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {    //判断是否到底底部
                        listView_footer.setVisibility(View.VISIBLE); //显示“加载更多”，显示之后会自动加载数据
                        listView_footer_more.setVisibility(View.VISIBLE);
                        // loadState switches to STATE_LOAD before the request, so more idle events
                        // at the bottom start nothing until handler resets it.
                        if (loadState == STATE_IDLE) {
                            loadState = STATE_LOAD;
                            // Example: with totalPage 3 and pageIndex 2, page 3 is fetched as
                            // LOADMORE. At pageIndex 3 nothing is fetched, and the footer shows
                            // load_over, or hides its text when there is only one page.
                            if (pageIndex < totalPage) {
                                pageIndex++;
                                listView_footer_more.setText(R.string.progress_loading);
                                listView_footer_ProgressBar.setVisibility(View.VISIBLE);
                                listType = LOADMORE;
                                loadState = STATE_LOAD;
                                refresh();
                            } else {
                                loadState = STATE_IDLE;
                                listView_footer_ProgressBar.setVisibility(View.GONE);
                                if (totalPage > 1) {
                                    listView_footer_more.setText(R.string.load_over);
                                } else {
                                    listView_footer_more.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                listType = REFRESH;
                pageIndex = 1;
                refresh();
            }
        });
    }

    private void refresh() {
        // Unlike loadListData, this keeps the caller's listType and pageIndex, so the same call
        // serves load-more, pull-to-refresh and reLoad; without a connection it only shows a
        // message.
        if (NetWork.haveNetworkConnection(activity.getApplicationContext())) {
            customStack(GETINFO, 0);
        } else {
            showText(R.string.open_net);
        }
    }

    /**
     * Same as pull-to-refresh: page 1 as REFRESH.
     */
    private void reLoad() {
        listType = REFRESH;
        pageIndex = 1;
        refresh();
    }


    @Override
    public void run() {
        String[] values;
        switch (currType) {
            case GETINFO:
                // Keys and values alternate. Page 2 on the right page sends pageIndex 2, pageSize
                // 10, type 2 and an empty orderNo.
                values = new String[8];
                values[0] = "pageIndex";
                values[1] = pageIndex + "";
                values[2] = "pageSize";
                values[3] = pageSize + "";
                values[4] = "type";
                values[5] = this.type + "";
                values[6] = "orderNo";
                values[7] = "";
                data = RequestUrl.common_master(activity, "orderlist", values);
                // A reply that mentions a timeout means the session has lapsed: log in again with
                // the stored account and retry once if login returns state 1. Unlike the other
                // tasks, this check does not first require state 0.
                if (!StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("超时")) {
                    data = RequestUrl.login(activity, userInfo.getUserAccount(), userInfo.getPwd(), 1);
                    if (data.getState() == 1) {
                        data = RequestUrl.common_master(activity, "orderlist", values);
                    }
                }
                break;
            case UPPICTURE:
                // Sends newFile with the static orderId and the tapped model's id, with the same
                // one-time re-login on timeout.
                data = RequestUrl.upHssPicture(activity, newFile, imgType, true, orderId, _orderSingleInfo.getId());
                if (data.getState() == 0) {
                    if (!StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("超时")) {
                        data = RequestUrl.login(activity, userInfo.getUserAccount(), userInfo.getPwd(), 1);
                        if (data.getState() == 1) {
                            data = RequestUrl.upHssPicture(activity, newFile, imgType, true, orderId, _orderSingleInfo.getId());
                        }
                    }
                }
                break;
            case SUBIDS:
                values = new String[2];
                values[0] = "ids";
                // HashSet.toString gives bracketed, comma-separated items, so selected IDs 12 and
                // 15 go out as "[12, 15]" or "[15, 12]", in no fixed order.
                values[1] = itemSelected.toString();
                data = RequestUrl.common(activity, RequestUrl.headServer, "assignok", values, 0);
                if (data.getState() == 0) {
                    if (!StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("超时")) {
                        data = RequestUrl.login(activity, userInfo.getUserAccount(), userInfo.getPwd(), 0);
                        if (data.getState() == 1) {
                            data = RequestUrl.common(activity, RequestUrl.headServer, "assignok", values, 0);
                        }
                    }
                }
                break;
            case Notice:
                values = new String[2];
                values[0] = "appType";
                values[1] = "master";
                data = RequestUrl.common(activity, "getadscontent", values);//Notice
                if (data.getState() == 0) {
                    if (!StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("超时")) {
                        data = RequestUrl.login(activity, userInfo.getUserAccount(), userInfo.getPwd(), 0);
                        if (data.getState() == 1) {
                            data = RequestUrl.common(activity, "getadscontent", values);
                        }
                    }
                }
                break;
        }
        handler.sendEmptyMessage(data.getState());
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (loading != null) loading.dismiss();

            if (currType == UPPICTURE) {
                if (data.getState() == 0) {
                    showText(data.getMessage());
                } else {
                    showText(R.string.up_success);
                }
                // currType must be free before loadListData; otherwise customStack would see a
                // busy task and keep retrying the reload.
                currType = FreeTime;
                loadListData();
            } else if (currType == SUBIDS) {
                if (data.getState() == 0) {
                    showText(data.getMessage());
                } else {
                    showText(R.string.submit_success);
                }
                itemSelected.clear();
                layout.setVisibility(View.GONE);
                currType = FreeTime;
                loadListData();
            } else {
                if (currType == Notice) {
                    try {
                        // Only the first element is read. An empty array leaves the banner as it
                        // was, and a parse error is only logged.
                        JSONArray jsonArray = new JSONArray(data.getData());
                        if (jsonArray.length() > 0) {
                            JSONObject json = jsonArray.getJSONObject(0);
                            String content = "";
                            if (json.has("content")) {
                                content = json.getString("content");
                            }
                            if (!StringUnit.isNullOrEmpty(content)) {
                                noticebox.setVisibility(View.VISIBLE);
                                notice.setText(content);
                                notice.init(activity.getWindowManager());
                                notice.startScroll();
                                notice.OpenCliceListener();
                            } else noticebox.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (currType == GETINFO) {
                    // On success the message is parsed as a number and turned into a page count
                    // using pageSize. A further page that failed keeps the count.
                    if (msg.what != RECEVER || listType != LOADMORE)
                        totalPage = StringUnit.getSize(StringUnit.toInt(data.getMessage()), pageSize);
                    // The rows are parsed before the state is checked, so a failed INITLIST reply
                    // also replaces the list with whatever its data holds.
                    ArrayList<OrderModel> tempList = JsonData.getOrderSingleInfos(activity, data.getData());
                    // State 0 on a further page asks for it again at the bottom; the rows stay.
                    // Otherwise state 0 hides the list and shows the placeholder. A message
                    // containing the not-found text gives the plain placeholder. Any other message
                    // is shown as a toast and in the placeholder too.
                    if (msg.what == RECEVER && listType == LOADMORE) {
                        pageIndex--;
                        loadState = STATE_IDLE;
                        listView_footer_more.setText(R.string.load_more);
                        listView_footer_ProgressBar.setVisibility(View.GONE);
                        showText(data.getMessage());
                    } else if (msg.what == RECEVER) {
                        if (listType == INITLIST) {
                            orderSingleInfos.clear();
                            orderSingleInfos = tempList;
                            adapter.addInfoList(orderSingleInfos, true);
                        }
                        // A failed full load also closes the pull header and jumps to the top
                        // before the placeholder appears.
                        listView.onRefreshComplete(getString(R.string.refresh_update_time) + DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
                        listView.setSelection(0);
                        //显示列表无数据
                        String message = data.getMessage();
                        if (StringUnit.isNullOrEmpty(message)) {
                            setListDispaly(false);
                        } else if (message.indexOf("没有找到") != -1) {
                            setListDispaly(false);
                        } else {
                            showText(message, true);
                            setListDispaly(false, message);
                        }
                    } else {
                        //显示列表
                        setListDispaly(true);
                        switch (listType) {
                            case INITLIST:
                                loadState = STATE_IDLE;
                                orderSingleInfos.clear();
                                orderSingleInfos = tempList;
                                adapter.addInfoList(orderSingleInfos, true);
                                break;
                            case REFRESH:
                                listView.onRefreshComplete(getString(R.string.refresh_update_time) + DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
                                listView.setSelection(0);
                                orderSingleInfos.clear();
                                orderSingleInfos = tempList;
                                adapter.addInfoList(orderSingleInfos, true);
                                loadState = STATE_IDLE;
                                break;
                            case LOADMORE:
                                listView_footer_more.setText(R.string.load_more);
                                listView_footer_ProgressBar.setVisibility(View.GONE);
                                // Load-more appends to the kept rows and passes false; the full
                                // loads pass true with the new list.
                                orderSingleInfos.addAll(tempList);
                                adapter.addInfoList(orderSingleInfos, false);
                                loadState = STATE_IDLE;
                                break;
                        }
                    }
                }
                // Reached after Notice and GETINFO; freeing currType here lets a task waiting in
                // customThread start on its next try.
                currType = FreeTime;
            }
        }
    };

    private void loadListData() {
        // Restarts the 30-second reuse window on every full load.
        loadDate = DateUnit.getCurrtentTimeMillis();
        // INITLIST makes the handler replace the whole list, so it starts again at page 1.
        listType = INITLIST;
        pageIndex = 1;
        // Unlike refresh, this passes a string resource as info and does not check the connection
        // first.
        customStack(GETINFO, R.string.progress_loading);
    }

    private void upPicture() {
        String[] areas = getResources().getStringArray(R.array.gravater);
        MyDialogSelect myDialogSelect = new MyDialogSelect(activity, getString(R.string.up_done_order), areas, new OnMyItemClickListener() {

            @Override
            public void onMyItemClick(int id) {
                Intent intent;
                switch (id) {
                    case 0:
                        fileName = StringUnit.getTempFileName();
                        pictureFile = FileUnit.getImgFilePath(activity, fileName);
                        // No file means storage is not available, so the camera is not started.
                        if (pictureFile == null) {
                            showText(R.string.sdcard_error);
                            break;
                        }
                        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // 指定开启系统相机的Action
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                                .fromFile(pictureFile));
                        // 根据用户照相之后的选择作相应的操作。
                        startActivityForResult(intent, 1);
                        break;
                    case 1:
                        intent = new Intent();
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        // The document-picker action is used when MyApplication.isMaxKitKat is
                        // set, and the content action otherwise.
                        if (MyApplication.isMaxKitKat) {
                            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                        } else {
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                        }
                        intent.setType("image/jpeg");
                        startActivityForResult(intent, 2);
                        break;

                }

            }
        });
        myDialogSelect.show();
    }

    private void upLoadPciture() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String msg;
        Intent intent = new Intent();
        // Request codes: 1 camera, 2 picker, 3 rotate screen, 4 and 5 reload.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    if (pictureFile == null) {
                        msg = "拍摄的图像未能获取！请从像册选择";
                        showText(msg);
                        if (MyApplication.outLog) {
                            System.out.println("UserinfoActivity :: " + " " + msg);
                        }
                        showText(msg);
                    } else {
                        // The camera image goes to RotaPictureActivity with a target path for its
                        // rotated copy; that screen answers under request code 3.
                        newFile = FileUnit.getImgFilePath(activity, "new_" + fileName);
                        intent.setClass(activity, RotaPictureActivity.class);
                        intent.putExtra("path", pictureFile.getPath());
                        intent.putExtra("newPath", newFile.getPath());
                        intent.putExtra("type", 2);
                        startActivityForResult(intent, 3);
                    }

                }
                break;
            case 2:
                // A picker result is used whenever it carries data; resultCode is not checked.
                if (data != null) {
                    Uri uri = data.getData();
                    // A path is taken from the URI directly first, and getAbsoluteImagePath is
                    // used when that yields nothing.
                    String filepath = FileUnit.getAbsolutePathFromNoStandardUri(uri);
                    if (StringUnit.isEmpty(filepath)) {
                        imgPath = FileUnit.getAbsoluteImagePath(activity, uri);
                    } else {
                        imgPath = filepath;
                    }
                    fileName = StringUnit.getTempFileName();
                    newFile = FileUnit.getImgFilePath(activity, "new_" + fileName);
                    // Without a target file the rotate screen is not started.
                    if (newFile == null) {
                        showText(R.string.sdcard_error);
                        break;
                    }
                    intent.setClass(activity, RotaPictureActivity.class);
                    intent.putExtra("path", imgPath);
                    intent.putExtra("newPath", newFile.getPath());
                    intent.putExtra("type", 2);
                    startActivityForResult(intent, 3);
                }
                break;
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    upLoadPciture();
                }
                break;
            case 4:
                loadListData();
                break;
            case 5:
                if (resultCode == Activity.RESULT_OK)
                    loadListData();
                break;
        }
    }

    private void setPageChange() {
        // Page views are created once and only added to or removed from the pager, so each tab
        // keeps its list between swipes.
        viewPagerAdapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // instantiateItem returns the page view itself, so comparing references matches a
                // page to its key.
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public void destroyItem(View arg0, int arg1, Object arg2) {
                ((ViewPager) arg0).removeView(pageViews.get(arg1));
            }

            @Override
            public Object instantiateItem(View arg0, int arg1) {
                ((ViewPager) arg0).addView(pageViews.get(arg1));
                return pageViews.get(arg1);

            }
        };
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Half the screen is the indicator's travel between the two tabs.
            int one = mScreenWidth / 2;
            int two = mScreenWidth;

            @Override
            public void onPageSelected(int arg0) {
                // Any page change leaves multi-choice and hides its bar.
                isMulChoice = false;
                layout.setVisibility(View.GONE);
                switch (arg0) {
                    case LEFT:
                        type = 0;
                        listView = listViewLeft;
                        runTxt.setTextColor(getResources().getColor(R.color.green));
                        overTxt.setTextColor(getResources().getColor(R.color.text_normal));
                        if (currIndex == RIGHT) {
                            animation = new TranslateAnimation(one, 0, 0, 0);
                        }
                        break;
                    case RIGHT:
                        type = 2;
                        listView = listViewRight;
                        runTxt.setTextColor(getResources().getColor(R.color.text_normal));
                        overTxt.setTextColor(getResources().getColor(R.color.green));
                        if (currIndex == LEFT) {
                            animation = new TranslateAnimation(0, one, 0, 0);
                        }
                        break;
                }
                // Updated only after the previous value has chosen the slide direction.
                currIndex = arg0;
                animation.setFillAfter(true);
                animation.setDuration(300);
                currentImg.startAnimation(animation);
                // The newly current list gets its own footer, adapter and listeners before page 1
                // for the new type loads.
                initListView();
                loadListData();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Starts a task only when none is running. Otherwise a customThread tries again after 200 ms,
     * and again on each later try, until handler frees currType. A Type of FreeTime is ignored.
     */
    private synchronized void customStack(int Type, int info) {
        if (Type != FreeTime) {
            if (currType != FreeTime) {
                new customThread(Type, info).start();
            } else {
                currType = Type;
                loadData(info);
            }
        }
    }

    /**
     * String form of the same queue, for tasks whose info is text.
     */
    private synchronized void customStack(int Type, String info) {
        if (Type != FreeTime) {
            if (currType != FreeTime) {
                new customThread(Type, info).start();
            } else {
                currType = Type;
                loadData(info);
            }
        }
    }

    /**
     * One delayed retry of a queued task; it carries either an int or a string info and replays it
     * through the matching customStack.
     */
    private class customThread extends Thread {

        private int cType;
        /**
         * Stays FreeTime when the string constructor is used, which is how run() picks the
         * overload; an int call with -1 would be replayed as the string form with an empty
         * message.
         */
        private int info = FreeTime;
        private String msg = "";

        public customThread(int Type, int info) {
            cType = Type;
            this.info = info;
        }

        public customThread(int Type, String info) {
            cType = Type;
            this.msg = info;
        }

        @Override
        public void run() {
            try {
                // The pause spaces out the busy checks while another task finishes.
                Thread.sleep(200);
                if (info != FreeTime) {
                    customStack(cType, info);
                } else {
                    customStack(cType, msg);
                }
            } catch (InterruptedException e) {
                // An interrupt during the wait drops the task; it is only logged.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityToFragment(String tabID, Bundle value) {
    }

    @Override
    protected boolean onBackPressed() {
        return false;
    }
}
