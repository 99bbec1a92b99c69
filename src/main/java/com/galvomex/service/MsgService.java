/*
 * Runs a background service that keeps a socket connection to a chat server alive, logs in over
 * it, and turns incoming frames into database rows, broadcasts or status-bar notifications.
 * onStartCommand builds the notification template, replaces any running SocketThread and schedules
 * the keepAcitive timer. The thread starts the client, attaches the receive listener through
 * getSocket, and retries loginSocket every 28 seconds until a login reply is confirmed. Login
 * state lives in static MyApplication flags that the receive listener, the timer task and
 * onDestroy all set from different threads. Work that needs UI or notifications is posted to
 * handler, which runs on the thread that created the service.
 */
package com.galvomex.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.galvomex.bean.AccountMsg;
import com.galvomex.bean.ChatMessage;
import com.galvomex.bean.DataInfo;
import com.galvomex.bean.UserInfo;
import com.galvomex.db.DBOperation;
import com.galvomex.imp.OnMyMultiClickListener;
import com.galvomex.socket.Client;
import com.galvomex.socket.ClientAcceptThread;
import com.galvomex.socket.ClientSendThread;
import com.galvomex.socket.MessageAcceptListener;
import com.galvomex.socket.MessageListener;
import com.galvomex.ui.CULoginActivity;
import com.galvomex.ui.CUMain;
import com.galvomex.ui.ChatLsitActivity;
import com.galvomex.ui.R;
import com.galvomex.unit.DateUnit;
import com.galvomex.unit.LogFile;
import com.galvomex.unit.MyApplication;
import com.galvomex.unit.StringUnit;
import com.galvomex.unit.net.JsonData;
import com.galvomex.unit.net.NetWork;
import com.galvomex.unit.queryTime;
import com.galvomex.widget.MyDialogConfirm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MsgService extends Service{
	
	private MyApplication application;
	private Client client;
	private DataInfo dataInfo;
	private UserInfo info;
	
	private SocketThread socketGet=null;
	
	private Timer keeptime=null;

    /**
     * Maps a numeric sender id to the notification id given to it, so later messages from that
     * sender replace its notification instead of adding one; static, so it outlives a service
     * instance in the same process, and handler creates it lazily.
     */
    public static Map<Integer,Integer> msgmap;
	
	private Intent messageIntent = null;
    private PendingIntent messagePendingIntent = null;
    private Notification messageNotification = null;
    private NotificationManager messageNotificatioManager = null;
    private RemoteViews contentView = null;
    /**
     * Set by handler just before setNotification, which uses it both as the notify id and as the
     * PendingIntent request code.
     */
    private int msgtype = 1000;//消息通知  对应的通知栏位置
	
	/**
	 * Result of the last client.start(); the timer uses it to choose between checking and logging
	 * in, or restarting the client.
	 */
	private boolean isStart=false;
	/**
	 * Counts SocketThread passes without a confirmed login; at 5 the client is restarted; an empty
	 * send result from loginSocket resets it to 0.
	 */
	private int failNum=0;
	/**
	 * Counts loginSocket calls made while already logged in; at 5 a login frame is sent again and
	 * the count restarts.
	 */
	private int reLoginNum=0;
	/**
	 * False here, so ForegroundNotification and stopForeground are never reached.
	 */
	private boolean setForeground=false;//前台进程 定时唤醒 使用(当前不启动前台 定时唤醒)
	
/**
 * 生命周期
 */
	public void onCreate() {
		super.onCreate();
		if(MyApplication.outLog)
			LogFile.LogServer(this,"MsgService: onCreate 服务开始运行！");
		if(MyApplication.outLog)
			System.out.println("Application :: "+" ThreadHttp Handler--->getId:"+Thread.currentThread().getId());
    	MyApplication.serverRun=true;
    	queryTime.stepEventTime("MsgService: onCreate 服务开始运行！");
    	// The cast holds only if the manifest declares MyApplication as the application class.
    	application = (MyApplication) this.getApplicationContext();
    	 //读取用户信息
		
    	info=DBOperation.getUserInfo(this);
    	// Without OpenServices the client field stays null.
    	if(MyApplication.OpenServices){
    		client = application.getClient();
    	}
	}
	/**
	 * 开启服务
	 */
	public int onStartCommand(Intent intent, int flags, int startId){
		// Returns 0 when messageServerOpen is false and 1 otherwise, which are
		// START_STICKY_COMPATIBILITY and START_STICKY.
		int re=0;
		if(MyApplication.messageServerOpen){	
        	MyApplication.serverRun=true;
        	if(MyApplication.outLog)
        		LogFile.LogServer(this,"MsgService: onStartCommand");
        	if(setForeground)
        		ForegroundNotification();
        	 
        	// Rebuilt on every start command, so contentView and the manager are set before
        	// handler can call setNotification.
        	setNotiView();
        	
        	// On Android Thread.stop throws UnsupportedOperationException, which the empty catch
        	// absorbs, so the old thread really ends when it next reads isRunning.
        	if(socketGet!=null){
        		socketGet.isRunning=false;
    			try{
    				if(MyApplication.outLog)
    					LogFile.LogServer(this,"MsgService: socketGet.stop 信息服务关闭");
    				socketGet.stop();
    			}catch(Exception e){}
        	}
        	socketGet=new SocketThread();
    		socketGet.isRunning=true;
    		socketGet.start();
    		// keepAcitive cancels any earlier timer itself, so repeated start commands leave a
    		// single timer.
    		keepAcitive();
    		MyApplication.serverRuning=false;
    		re=1;
		}
		return re;
	}
	
	public void onDestroy() {
		super.onDestroy();
		if(setForeground){
			stopForeground(true);
		}
		if(MyApplication.outLog)
			LogFile.LogServer(this,"MsgService: onDestroy 下线");
		// All teardown shares one try with an empty catch, so an exception in one step skips every
		// later step.
		try{
			if(keeptime!=null)
				keeptime.cancel();
			if(socketGet!=null){
				socketGet.isRunning=false;
				socketGet.interrupt();
			}
			if (messageNotificatioManager != null) {  
				messageNotificatioManager.cancelAll();
            }  
			// The client is closed and the login flags cleared only if the last client.start()
			// succeeded; otherwise only DestroyServer runs.
			if(isStart){
				application.setClientStart(false);
				MyApplication.isSucSocketLogin=false;//已登录  开启时设置为true
				MyApplication.isSucSocketSend=false;//已发送  开启时设置为true
				MyApplication.serverRun=false;
				MyApplication.serverRuning=false;
				if(client!=null)
					client.close();
			}
	    	application.DestroyServer();
		}catch(Exception e){}
	}
	
	public IBinder onBind(Intent intent) {
		
		return mBinder;
	}
	/**
	 * 消息发送  检查登陆状态 登陆服务器
	 */
	private void loginSocket(){
		// Sends a login frame when not logged in, or when reLoginNum has reached 5. Example:
		// logged in with reLoginNum 4, the else branch raises it to 5; the next call enters,
		// resets it to 0 and sends again.
		if(!MyApplication.isSucSocketLogin ||reLoginNum>=5){//登陆发送成功 只可以发送5次
			reLoginNum=0;
			// Placeholders are user id, account and password; logUrl fills the same frame with a
			// masked password so the log never holds it.
			String msg="<^>4|TO:|%s-0-0|FORMAT:|0|DEVICE|3|BODY:|userlogin-%s-%s<$>";
			String url=String.format(msg, MyApplication.userId,MyApplication.account,MyApplication.pwd);
			String logUrl=String.format(msg, MyApplication.userId,MyApplication.account,"******");
			if(MyApplication.outLog)
				LogFile.LogServer(this,"Service："+"进入登陆 登陆 url="+logUrl+" reLoginNum="+reLoginNum);
			
			// The listener reports only whether the frame went out: an empty result sets
			// isSucSocketSend and resets failNum. Login success arrives later as a userlogin reply
			// handled in getSocket.
			if(!StringUnit.isNullOrEmpty(MyApplication.account)&&!StringUnit.isNullOrEmpty(MyApplication.pwd)){
					ClientSendThread out = client.getClientOutputThread();
					if(out!=null){
						out.setMessageListener(new MessageListener(){
							public void Message(String msg){
								if(StringUnit.isEmpty(msg)){
									MyApplication.isSucSocketSend=true;
									failNum=0;
									if(MyApplication.outLog)
										LogFile.LogServer(MsgService.this,"isSucSocketLogin Service: 登陆发送成功！");
								}else{
									MyApplication.isSucSocketSend=false;
									if(MyApplication.outLog)
										LogFile.LogServer(MsgService.this,"isSucSocketLogin Service: 登陆发送失败！"+msg);
								}
							}
						});
						out.setMsg(url,null);
					}
						}else{
			/*
			 *第一次登陆 无登陆账号时(无登陆 或 在登陆页登陆 不启动登陆服务) (网络断开后恢复或被清理进程后登陆服务启动)
			 */
				AccountMsg account= DBOperation.getAccount(this, true);
				if(account!=null){
					MyApplication.account=account.getAccount();
					MyApplication.pwd=account.getPwd();
					if(MyApplication.outLog)
						LogFile.LogServer(this,"MsgService: 查询到上次的登陆成功的用户名："+MyApplication.account);
					if(StringUnit.isNullOrEmpty(MyApplication.account)||StringUnit.isNullOrEmpty(MyApplication.pwd)){
						if(MyApplication.outLog)
							LogFile.LogServer(this,"MsgService: 无用户，不登陆 "+logUrl);
					}
				}else{
					if(MyApplication.outLog)
						LogFile.LogServer(this,"MsgService: 无有效登陆名， 不自动启动;"+logUrl);
				}
							
		}
		}else{
			reLoginNum++;
			if(MyApplication.outLog)
				LogFile.LogServer(this,"isSucSocketLogin Service: 进入登陆！但已是登陆状态 reLoginNum="+reLoginNum);
		}
	}
	/**
	 * 获取消息（登陆、系统、用户消息）
	 * 联系人(添加、删除等))
	 */
	private void getSocket() {
		// Called on every SocketThread pass and on timer retries; each call hands a new listener
		// and the client to the input thread.
		if (client != null ) {
			ClientAcceptThread in = client.getClientInputThread();
			if(in!=null){
			 in.setClient(client);
			 in.setMessageListener(new MessageAcceptListener(){
					public void Message(ArrayList<ChatMessage> cmlist){
						MyApplication.serverRun=true;
						if(cmlist!=null&&cmlist.size()>0){
								// Any non-empty batch refreshes lastInfoDate, which the timer
								// measures silence against.
								lastInfoDate = DateUnit.getCurrtentTimes();//最后一次接收时间
								MyApplication.ISSOCKETOpen=true;
								MyApplication.serverRuning=false;//此版本有该链接一次后服务不在重连  如接收到数据说明链接可用  关闭重连服务
								for(int i=0;i<cmlist.size();i++){
									MyApplication.serverRun=true;
									ChatMessage cm=cmlist.get(i);
									if(MyApplication.outLog)
										LogFile.LogServer(MsgService.this,"getSocket MyApplication.serverRun= "+MyApplication.serverRun);
									// Type 2 is only logged, type 3 is ignored, type 0 is stored
									// when it has content, and type 1 is a system frame dispatched
									// by keyword in the order below, so content holding several
									// keywords takes the first match.
									int MsgHead=cm.getMsgType();
									if(MsgHead==2){//服务器接收(失败或成功)
										//服务器接收到用户发出的信息  更新发出状态！
										if(MyApplication.outLog)
											LogFile.LogServer(MsgService.this,"服务器收到用户发出的信息， 更新发出状态");
									}else if(MsgHead==3){//服务器接收 群发详情
										
									}else if(MsgHead==0){//信息
										if(!StringUnit.isEmpty(cm.getContent())){
											saveChatMsg(cm);// 服务器返回 接收信息
										}
									}else if(MsgHead==1){
												String m_rec=cm.getContent();
												if(m_rec.contains("contactjson")){
													if(MyApplication.outLog)
														LogFile.LogServer(MsgService.this,"getSocket contactselect 收到联系人信息");
													//保存联系人信息
														DBOperation.deleteAllContact(MsgService.this);
														if(!StringUnit.isEmpty(cm.getContent())){
														String content=cm.getContent();
														// Keeps the text from the first opening brace to the
														// last closing brace. Example: contactjson-{"a":1}
														// gives start 12 and end 18, so substring(12,19) is
														// {"a":1}.
														int start=content.indexOf("{", 0);
														int end=content.lastIndexOf("}");
														if(start>=0&&end>=start){
														String msg=content.substring(start, end+1);
														if(MyApplication.outLog)
															LogFile.LogServer(MsgService.this,"getSocket contactjson"+msg);
														JsonData.getScoketContact(MsgService.this,msg);
														}
														}
												}else if(m_rec.contains("userlogin")){//登陆信息返回
													// The second dash-separated field must be "1":
													// userlogin-1 marks success, while userlogin-0 or a
													// bare userlogin marks failure.
													String[] loginmsg=m_rec.split("-");
													if(loginmsg.length>1&&loginmsg[1].equals("1")){
														MyApplication.isSucSocketLogin=true;//已登录  开启时设置为true
														if(MyApplication.outLog)
															LogFile.LogServer(MsgService.this,"isSucSocketLogin Service: 收到登陆信息！ 登陆成功！");
													}else{
														MyApplication.isSucSocketLogin=false;//已登录  开启时设置为true
														if(MyApplication.outLog)
															LogFile.LogServer(MsgService.this,"isSucSocketLogin Service: 收到登陆信息！ 登陆失败！"+m_rec);
													}
												}else if(m_rec.contains("contactselect")){
													if(MyApplication.outLog)
														LogFile.LogServer(MsgService.this,"getSocket contactselect 收到联系人查询结果");
													// The limit of 2 keeps any dashes inside the JSON
													// part in mm[1].
													String[] mm=m_rec.split("\\-",2);
													if(mm.length>1){
														int start=mm[1].indexOf("{", 0);
														int end=mm[1].lastIndexOf("}");
														if(start>=0&&end>=start){
															String  msg=mm[1].substring(start, end+1);
															Intent contact=new Intent();
															contact.setAction("com.hammer.contacts");
															contact.putExtra("message",msg);
															sendBroadcast(contact);
														}
													}
												}else if(m_rec.contains("contactInsdel")){
													if(MyApplication.outLog)
														LogFile.LogServer(MsgService.this,"getSocket contactselect 收到增加删除联系人");
												}else if(m_rec.contains("otherLoginCurrentExit")){//其它登陆型号 退出当前登陆
													if(MyApplication.outLog)
														LogFile.LogServer(MsgService.this,"getSocket contactselect 收到其它方式登陆");
													// The dialog is built in handler, not on the
													// listener's thread.
													handler.sendEmptyMessage(2);
												}else{//原来保存的 
													if(MyApplication.outLog)
														LogFile.LogServer(MsgService.this,"getSocket contactselect 收到系统发送的普通信息");
													saveChatMsg(cm);
												}
									}}
							}
					}
				 });
				   
			}
		}
	}
	
	/**
	 * Skips messages whose key is already stored, so a repeated frame neither saves nor notifies
	 * twice. An unknown sender also triggers an insert request to the server. If the chat screen
	 * is open on that sender, the message is broadcast to it; otherwise handler raises a
	 * notification.
	 */
	private void saveChatMsg(ChatMessage cm) {
		if(!DBOperation.isChatMsg(MsgService.this,cm.getKey())){
			String msgUserID = cm.getFrom();//true:from  false:to  对方用户ID
			String name=DBOperation.getContactName(MsgService.this,msgUserID);
			if(StringUnit.isEmpty(name)){
				ContactInsOrDel(msgUserID,true);//查询联系人
			}
			//保存消息
			DBOperation.saveChatMsg(this, cm.getMsgType(), msgUserID, cm.getTo(),cm.getKey(), cm.getFormat(), cm.getDeviceType(), cm.getContent(), cm.getFromWhere());
			
			if(application.ISSEE&&ChatLsitActivity.account.equals(msgUserID)){
				Intent userMsg=new Intent();
				userMsg.setAction("com.hammer.message");
				userMsg.putExtra("message", cm);
				sendBroadcast(userMsg);// 返回 接收信息
			}else{
				Message m = handler.obtainMessage();
				m.what = 1;
				m.obj=cm;
				handler.sendMessage(m);
			}
			
		}
	}
	
	/**
	 * Static and set when the class loads, so the first timer check measures silence from that
	 * moment.
	 */
	private static Date lastInfoDate=DateUnit.getCurrtentTimes();
	
	/**
	 * 保持服务器链接状态 (每100秒检查一次)
	 */
	private void keepAcitive(){
		if(keeptime!=null)
			keeptime.cancel();
		keeptime=new Timer();
		TimerTask task = new TimerTask(){
			public void run(){
				long lastTime=lastInfoDate.getTime();
				long thisTime=System.currentTimeMillis();
				// Time of the last heartbeat, written after keepConnect.
				long lastSendTime=MyApplication.time;
				ConnectivityManager conn = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo net=conn.getActiveNetworkInfo();
				if(net==null||!net.isConnected()){
					application.setClientStart(false);
					MyApplication.isSucSocketLogin=false;//已登录  开启时设置为true
					MyApplication.isSucSocketSend=false;//已发送  开启时设置为true
					// Cancelling the timer from inside its own task is allowed and stops later
					// runs.
					keeptime.cancel();
			    	application.DestroyServer();
			    	MsgService.this.stopSelf();
					if(MyApplication.outLog)
						LogFile.LogServer(MsgService.this,"isSucSocketLogin Service："+"登陆状态已关闭 无网络关闭登陆！ 关闭服务！");
				}else if(thisTime-lastTime>100000&&thisTime-lastSendTime>60000){
					if(NetWork.haveNetworkConnection(getApplicationContext())){
						Date thisDate=DateUnit.getCurrtentTimes();
						Calendar ca=Calendar.getInstance();
						ca.setTime(lastInfoDate);
						// At 120 s of silence the 210 s limit is not reached and the connection is
						// checked. At 220 s isStart is cleared, so this tick restarts the client
						// instead.
						ca.add(Calendar.SECOND, 210);
						Date lid=ca.getTime();
						if(lid.before(thisDate)){
							MyApplication.isSucSocketLogin=false;//已登录  开启时设置为true
							MyApplication.isSucSocketSend=false;//已发送  开启时设置为true
							isStart=false;
							if(MyApplication.outLog)
								LogFile.LogServer(MsgService.this,"isSucSocketLogin Service: 心跳包keepAcitive 超3.5分钟未读到数据,需重连 ");
						}
						if(isStart){
							//isSocketStart 不能抓住socket断开连接 虚拟机的状态与真机状态不同 真机 可抓住断开  虚拟机抓不住信息 （socket)
							checkConnect();
							if(!MyApplication.isSucSocketLogin){//无登陆成功重试登陆
							if(MyApplication.outLog)
								LogFile.LogServer(MsgService.this,"isSucSocketLogin Service: 心跳包keepAcitive未登陆 loginSocket "+MyApplication.isSucSocketLogin);
								getSocket();
								loginSocket();
							}else{
								if(MyApplication.outLog)
									LogFile.LogServer(MsgService.this,"MsgService: 发送心跳包");
								keepConnect();
								MyApplication.time=thisTime;
							}
						}else{
							application.DestroyServer();
					    	// Restarts the client on the timer thread; no login is sent on this
					    	// tick, so login waits for the next tick or the SocketThread loop.
					    	isStart=client.start();
					    	application.setClientStart(isStart);
						}
					}else{
						application.setClientStart(false);
						MyApplication.isSucSocketLogin=false;//已登录  开启时设置为true
						MyApplication.isSucSocketSend=false;//已发送  开启时设置为true
						if(MyApplication.outLog)
							LogFile.LogServer(MsgService.this,"isSucSocketLogin Service:"+"登陆状态已关闭 无网络关闭登陆!");
					}
				}else{
					if(MyApplication.outLog)
						LogFile.LogServer(MsgService.this,"心跳包 Service:"+"最后接收时间小于100秒"+"或最后发送时间小于60秒,不执行!");
				}
			}
		};
		keeptime.schedule(task,1000,100000);
	}
	/**
	 * 心跳包  发送数据  
	 */
	private void keepConnect(){
		// Heartbeat frame type 3 carrying the stored user id; the listener ignores the send
		// result.
		String msg="<^>3|TO:|%s|FORMAT:|0|DEVICE|3|BODY:|<$>";
		String url=String.format(msg, info.getUserId());
		ClientSendThread out = client.getClientOutputThread();
		if(out!=null){
			out.setMessageListener(new MessageListener(){
				public void Message(String msg){
					StringUnit.isEmpty(msg);
				}
			});
			out.setMsg(url,null);
		}
		
	}
	
	/**
	 * Asks the server to add or remove a contact. Example: insert for user 42 sends the body
	 * contactInsdel-insert-42, addressed to the own user id followed by -0-.
	 */
	private void ContactInsOrDel(String userID, boolean isInsert) {
		if(!StringUnit.isNullOrEmpty(userID)){
			String contact="contactInsdel-%s-%s";
			contact=String.format(contact, isInsert?"insert":"delete",userID);
			
			String msg="<^>4|TO:|%s-%s-|FORMAT:|0|DEVICE|3|BODY:|%s<$>";
			String url=String.format(msg, info.getUserId(),0,contact);
			ClientSendThread out = client.getClientOutputThread();
			if(out!=null){
				out.setMessageListener(new MessageListener(){
					public void Message(String msg){
						StringUnit.isEmpty(msg);
					}
				});
				out.setMsg(url,null);
			}
		}
	}
	/**
	 * A null client counts as disconnected.
	 */
	private void checkConnect(){
		boolean isConnect=false;
		if(client!=null)
			isConnect=client.isConnected();
		if(!isConnect){
			client.close();
			MyApplication.isSucSocketLogin=false;//已登录  开启时设置为true
			MyApplication.isSucSocketSend=false;//已发送  开启时设置为true
			if(MyApplication.outLog)
				LogFile.LogServer(MsgService.this,"checkConnect Service: Socket链接已断开！ 登陆状态已关闭！");
		}
	}
	/**
	 * ping 一次指定地址 成功返回true
	 */
	private boolean startPing(String ip){
		Process p=null;
		boolean success;
		try{
			p=Runtime.getRuntime().exec("ping -c 1 -i 0.2 -W 1 "+ip);
			int status=p.waitFor();
			if(status==0){
				success=true;
			}else{
				success=false;
			}
		}catch(IOException | InterruptedException e){
			return false;
		}catch(Exception e){
			return false;
		}finally{
			if(p!=null)
				p.destroy();
		}
		return success;
	}
	/**
	 * socket单独线程 服务开启为线程使用  服务开启 前台进程保活时
	 */
	class SocketThread extends Thread {
		public boolean isRunning = false;
		public void run() {
			if(isRunning){
				isStart=client.start();
				application.setClientStart(isStart);
				MyApplication.serverRun=true;
				if(MyApplication.outLog)
					LogFile.LogServer(MsgService.this,"SocketThread: 进入socket信息获取， 等待10秒开始 getId:"+Thread.currentThread().getId());
				try {
					Thread.sleep(1000*5);
					if(isStart)
						getSocket();
					Thread.sleep(1000*5);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				if(MyApplication.outLog)
					LogFile.LogServer(MsgService.this,"SocketThread: 从服务器端获取消息 开始运行"+" isStart="+isStart);
				if(isStart){
					while(isRunning){//线程用 防止死循环阻塞 无数据获取阻塞不执行后续代码
						getSocket();
						if(MyApplication.isSucSocketLogin==false){//无登陆成功 重新登陆
							failNum++;
							if(MyApplication.outLog)
								LogFile.LogServer(MsgService.this,"isSucSocketLogin Service: 未登陆 "+"启动SocketThread loginSocket" +" failNum="+failNum+" getId:"+Thread.currentThread().getId());
							// Example: five passes without a login reply restart the client before
							// the fifth login attempt and set failNum back to 0.
							if(failNum>=5){
								if(MyApplication.outLog)
									LogFile.LogServer(MsgService.this,"isSucSocketLogin Service: 未登陆超过5次，重连");
								application.DestroyServer();
								isStart=client.start();
								application.setClientStart(isStart);
								failNum=0;
							}
							loginSocket();
						}
						try {
							Thread.sleep(1000*28);
						} catch (InterruptedException e) {
						
							e.printStackTrace();
						}}
				}}
			}
		}
	

	/**
	 * 调用libs目录下的cunion程序 按间隔启动指定组件
	 */
	private void startAppForCmd(Context context, Class<?> className, int delay) {
		String cmd = context.getDir("libs", Context.MODE_PRIVATE).getAbsolutePath() +
				File.separator + "cunion";
		StringBuilder sb = new StringBuilder();
		sb.append(cmd);
		sb.append(" -p ");
		sb.append(context.getPackageName());
		sb.append(" -s ");
		sb.append(className.getName());
		sb.append(" -t ");
		sb.append(delay);
		try {
			Process process = Runtime.getRuntime().exec(sb.toString());
			process.waitFor();
		} 
		catch (Exception e) 
		{
		
		}
	}
	
	/**
	 * Created on the service's main thread. what 1 shows a message notification; what 2 handles a
	 * login from another device.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 1:
				ChatMessage chatMessage=(ChatMessage) msg.obj;
			if(chatMessage!=null){
			
			messageIntent = new Intent(MsgService.this, CUMain.class);
	        messageIntent.putExtra("action", "message");
	        String account=chatMessage.getFrom();
	        // Sender "0" gets a fixed name, a known contact its stored name, and anyone else the
	        // default label.
	        String name="陌生人";
	        if("0".equals(account))
	        	name="幸福快邦";
	        else if(!StringUnit.isEmpty(DBOperation.getContactName(MsgService.this, account)))
	        	name=DBOperation.getContactName(MsgService.this, account);
	        messageIntent.putExtra("name", name);
	        messageIntent.putExtra("account", account);
	        messageIntent.putExtra("type", 1);
	        
        	// Example: NotificationID 4 becomes 5, so msgtype is 1005 and is stored for this
        	// sender; the next message from the sender reuses 1005. A non-numeric sender gets a
        	// new id every time.
        	Integer accountId=null;
        	try{
        		accountId=Integer.parseInt(account);
        	}catch(NumberFormatException e){}
        	if(msgmap==null)
        		msgmap=new HashMap<Integer, Integer>();
        	if(accountId!=null&&msgmap.containsKey(accountId)){
	        	msgtype=msgmap.get(accountId);
	        }else{
	        	MyApplication.NotificationID=MyApplication.NotificationID+1;
	        	msgtype=MyApplication.NotificationID+1000;
	        	if(accountId!=null)
	        		msgmap.put(accountId,msgtype);
	        }
        	// Format 1 shows a fixed image label instead of the content.
        	if(chatMessage.getFormat()==1){
        		setNotification(name, "图片");
        	}else{
        		setNotification(name,chatMessage.getContent());
        	}
			}
				break;
			case 2:
                MyApplication.ISSOCKETOpen=true;//已登录  开启时设置为true
                application.setClientStart(false);
                MyApplication.isSucSocketSend=false;//已发送  开启时设置为true
                MyApplication.isSucSocketLogin=false;//已登录  开启时设置为true
                if(MyApplication.outLog)
                	LogFile.LogServer(MsgService.this,"isSucSocketLogin Service: 其它设备登陆 关闭登陆！");
                String prompt="该账号已经在另外一处登陆聊天软件，不能在进行聊天，可以操作其他功能，如果不是本人操作，是否重新登陆";
                // Either choice opens an activity in a new task and then stops the service.
                MyDialogConfirm dialog = new MyDialogConfirm(MsgService.this, getString(R.string.prompt), prompt,  new OnMyMultiClickListener() {
    				@Override
    				public void onMySureClick(Bundle bundle) {
    					Intent loginIntent=new Intent(MsgService.this,CULoginActivity.class);
                    	loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    					startActivity(loginIntent);  
    					MsgService.this.stopSelf();
    				}
                    	@Override
    				public void onMyCancelClick() {
    					Intent mainIntent=new Intent(MsgService.this,CUMain.class);
                    	mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    					startActivity(mainIntent);
    					MsgService.this.stopSelf();
    				}
                    	
    			});
                // A dialog shown from a service needs the system alert window type, which requires
                // the overlay permission.
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);  
                dialog.show(); 
				break;
			}
			
		}
	};
	
	
	
	/**
	 * Puts the service in the foreground under id 10010 with a notification that cannot be
	 * cleared, opening CUMain when tapped.
	 */
	private void ForegroundNotification(){
		String mtitle="幸福快邦正在运行";
		String mcontents="保留状态以便于系统及时将订单的最新信息通知到您";
		Intent runIntent = new Intent(this,CUMain.class);
		runIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent runPendingI = PendingIntent.getActivity(this, 0, runIntent, 0);
		Notification myNotify=new Notification();
		myNotify.icon = R.drawable.logo_icon;
		myNotify.tickerText="幸福快邦正在运行";
		myNotify.flags |= Notification.FLAG_ONGOING_EVENT;//为此通知添加FLAG_NO_CLEAR标志，保证点击消除按钮时此不能直接被消去  
		myNotify.flags |= Notification.FLAG_NO_CLEAR;
		myNotify.flags |= Notification.FLAG_FOREGROUND_SERVICE;
		myNotify.flags |= Notification.FLAG_SHOW_LIGHTS;
		myNotify.setLatestEventInfo(this,mtitle,mcontents,runPendingI);
		startForeground(10010,myNotify);
	}
	
    /** 
	 * 初始化通知视图  
	 */  
    private void setNotiView() {
		// One Notification object is reused for every message; setNotification only changes its
		// texts, intent and id.
		messageNotification = new Notification(); 
        messageNotification.icon = R.drawable.logo_icon;
        messageNotification.tickerText = getString(R.string.app_name);
        messageNotification.sound=Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.message_sound);
		messageNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        messageNotification.defaults |= Notification.DEFAULT_VIBRATE;//振动
        contentView = new RemoteViews(getPackageName(), R.layout.message_view);  
        contentView.setImageViewResource(R.id.message_view_img, R.drawable.logo_icon);
        messageNotification.contentView = contentView;
        messageNotificatioManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);  
  }  
  
  /** 
     * 显示通知 
     * @param title  通知标题 
     * @param content 通知内容 
     */  
    private void setNotification(String title, String content){  
    	contentView.setTextViewText(R.id.message_view_title, title); 
    	contentView.setTextViewText(R.id.message_view_text, content);
    	
        // Using msgtype as the request code with FLAG_UPDATE_CURRENT gives each sender its own
        // PendingIntent, so the extras of one sender do not overwrite another's.
        messagePendingIntent = PendingIntent.getActivity(this, msgtype,messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);  
        messageNotification.contentIntent = messagePendingIntent; 
        messageNotificatioManager.notify(msgtype, messageNotification);
    }  
    
	/**
	 * The bound interface only logs when called.
	 */
	private final AIDLInterface.Stub mBinder = new AIDLInterface.Stub(){

		public void invokCallBack() throws RemoteException {
			if(MyApplication.outLog)
				LogFile.LogServer(MsgService.this,"AIDLInterface Service："+"执行！");
		}
	};
	
}
