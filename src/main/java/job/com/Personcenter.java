/*
 * Shows an employer account's summary screen: it pulls the company's counts, membership state and
 * account-manager contact from a web service, then fills four tappable lists and several labels
 * with them. onCreate shows the screen only when getLocalIpAddress returns an address and a
 * non-empty accountID is stored. A background thread then runs loadingState to fill the shared
 * string fields, and the UI-thread handler rebuilds every list from those fields. The list click
 * listeners read the same fields, mainly toAccountID and memberState, to open other screens or to
 * refuse an action. The top-right button and the refresh list repeat this
 * worker-thread-then-handler pattern.
 */
package job.com;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Personcenter extends Activity {
	/**
	 * Holds the "d" object of the last loadingState response; every other server value is copied
	 * out of it into the string fields below.
	 */
	private JSONObject resultJSON;
	private Dialog mCallDlg;			//声明拨号对话框
	
	private LinearLayout app_left;      //顶部左边按钮
	private LinearLayout app_right;		//顶部右边按钮
	private TextView appLeftTxt;        //顶部左边文字
	private TextView appCenterTxt;      //顶部中间文字
	private TextView appRightTxt;       //顶部右边文字
	
	/**
	 * Read from the "login" preferences and sent to GetCompanyCaoZuo. The screens opened from the
	 * lists get toAccountID, the id the server returns, instead.
	 */
	private  String accountID;
	private  String companyName;		//公司名称
	private  String applyforCount;      //收到的求职简历
	private  String interviewCount;     //招聘面试记录
	private  String SMSRemainCount;     //短信剩余条数
	private  String memberState;        //会员状态0.正式会员1.非正式会员2.冻结会员3.过期会员
	private  String favoriteCount;      //简历收藏
	private  String browseResumeCount;  //我浏览过谁的简历
	private  String sMSHistoryCount;    //短信发送历史
	/**
	 * Filled only after loadingState succeeds, so list clicks before then pass null to the next
	 * screen.
	 */
	private  String toAccountID ;       //AndroidWebService需要的参数
	/**
	 * Display text chosen in loadingState from memberState. An unknown code leaves it at its
	 * earlier value, or null on first load.
	 */
	private  String MemberState;        //会员状态(显示的文字)
	private  String expireDate;         //会员有效期      
	private  String MgJobsCount;        //管理招聘信息的条数
	private  String emName,emPhone,emQQ;//客服专员信息
	/**
	 * Written by the refresh worker thread and shown by refreshJobs once that thread posts its
	 * message.
	 */
	private  String setStatesSting;          //刷新时，返回的状态
	

	private CornerListView mListView1 = null;
	ArrayList<HashMap<String, String>> map_list1;
	private CornerListView mListView2 = null;
	ArrayList<HashMap<String, String>> map_list2;
	private CornerListView mListView3 = null;
	ArrayList<HashMap<String, String>> map_list3;
	
	private CornerListView mListViewRefresh = null;
	ArrayList<HashMap<String, String>> map_listRefresh;

	
	private TextView txtCompanyName;
	private TextView txtMemberType;
	private TextView txtValidity;
	private TextView txtemName,txtemPhone,txtemQQ;//客服专员信息
	
	/**
	 * Shared by the load, reload and refresh actions. Each one replaces it with a new dialog, and
	 * the handler that runs last dismisses whichever dialog it then points to.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * finish() is called in both failure branches, so setContentView and setupViewComponent run
	 * only with a network address and a stored account id. Otherwise no view field is ever set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//判断网络是否连通 ======================================
		String ipdizhi = WebserviceMethod.getLocalIpAddress();
		if (ipdizhi == null) {
			Toast.makeText(this,"当前网络连接不可用！", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			SharedPreferences  setting = getSharedPreferences("login", MODE_PRIVATE);
			String xmlAccountID = setting.getString("accountID", null);
			if (xmlAccountID==null||xmlAccountID.equals("")) {
				Toast.makeText(this,"请先登录后，再进行操作！",Toast.LENGTH_SHORT).show();
				Intent it = new Intent();
				Bundle bundle = new Bundle();
				// Tells Login which screen asked for it, here "Home".
				bundle.putString("cActivity", "Home");
				it.putExtras(bundle);
				it.setClass(this, Login.class);
				startActivity(it);
				finish();
			} else {
				setContentView(R.layout.personcenter);
				setupViewComponent();
			}
			
		} 
		//判断网络是否连通 =====================================
	}
	
	
	/**
	 * The views must be found and the listeners attached before the load thread starts, because
	 * the handler writes into these views when that thread finishes.
	 */
	private void setupViewComponent() {
		//设置顶部按钮=====================================================
		app_left = (LinearLayout)findViewById(R.id.app_left);
		// Opens MainTabActivity with act "Home" and does not finish this activity.
		app_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("act", "Home");
				intent.putExtras(bundle);
				intent.setClass(Personcenter.this, MainTabActivity.class);    
				startActivity(intent);
			}
		});
		
		app_right = (LinearLayout)findViewById(R.id.app_right);
		// Reloads the same data as the first load: loadingState runs on a worker thread, and the
		// empty message brings the result back to the UI thread.
		app_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				progressDialog = ProgressDialog.show(Personcenter.this, "加载中...", "正在刷新...", true, false); 
		        new Thread() { 
		            public void run() { 
		            	loadingState();
		            	handler.sendEmptyMessage(0); 
		            } 
		        }.start();
				
			}
		});
		
		appLeftTxt = (TextView)findViewById(R.id.app_left_text);
		appRightTxt = (TextView)findViewById(R.id.app_right_text);
		appCenterTxt = (TextView)findViewById(R.id.app_center_text);
		appLeftTxt.setText(R.string.goback);
		appRightTxt.setText("刷新");
		//设置顶部按钮=====================================================
		txtValidity = (TextView)findViewById(R.id.validity);
		
		appCenterTxt.setText(R.string.person_center);		//顶部中间文字
		txtCompanyName = (TextView) findViewById(R.id.coming);
		txtMemberType = (TextView) findViewById(R.id.member_type);
		
		txtemName = (TextView) findViewById(R.id.txtemName);
		txtemPhone = (TextView) findViewById(R.id.txtemPhone);
		txtemQQ = (TextView) findViewById(R.id.txtemQQ);
		// Read again here because onCreate only checked the value locally and did not keep it.
		SharedPreferences  setting = getSharedPreferences("login", MODE_PRIVATE);
		accountID = setting.getString("accountID", null);		//获得登录者的accountID
		// Uses the value emPhone has when tapped. Before a load succeeds it is null.
		txtemPhone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CallPhone(emPhone);
			}
		});
		
		
		mListView1 = (CornerListView) findViewById(R.id.list1);
		mListView2 = (CornerListView) findViewById(R.id.list2);
		mListView3 = (CornerListView) findViewById(R.id.list3);
		mListViewRefresh = (CornerListView) findViewById(R.id.list_refresh);
		
		mListView1.setOnItemClickListener(new OnItemListSelectedListener1());
		mListView2.setOnItemClickListener(new OnItemListSelectedListener2());
		mListView3.setOnItemClickListener(new OnItemListSelectedListener3());
		mListViewRefresh.setOnItemClickListener(new OnItemListSelectedListenerRefresh());
		
		// The dialog cannot be cancelled, so it stays up until the handler dismisses it after the
		// network call returns.
		progressDialog = ProgressDialog.show(this, "加载中...", "正在加载...", true, false); 
        new Thread() { 
            public void run() { 
            	loadingState();   //到AndroidWebService.asmx的GetCompanyCaoZuo方法中获得信息
            	handler.sendEmptyMessage(0); 
            } 
        }.start();
		
	}
	
	
	
	
	
	/**
	 * Built on the main thread with the no-argument Handler constructor, so handleMessage runs on
	 * the UI thread and may touch views that the worker thread must not touch.
	 */
	private Handler handler = new Handler() {  
        @Override
        public void handleMessage(Message msg) {   
                	// Rebuilds all four adapters from the current field values. If loadingState
                	// failed, earlier values are shown again, or the text "null" on first load.
                	getDataSource1();
                	getDataSource2();
                	getDataSource3();
                	getDataSourceRefresh();
                	
                	txtCompanyName.setText(companyName);                  //公司名称
                	txtMemberType.setText("会员状态："+MemberState);
                	txtValidity.setText(expireDate);                      //会员有效期
                	// Non-formal members and an unread state keep the account-manager rows in
                	// their layout default visibility. States 0, 2 and 3 show them.
                	if (memberState == null || memberState.equals("1")){ //非正式会员(没有读到会员状态时同样处理)
                		
                	}else{                                               //其他会员状态
                		txtemName.setVisibility(View.VISIBLE);
                		txtemPhone.setVisibility(View.VISIBLE);
                		txtemQQ.setVisibility(View.VISIBLE);
                		
                		txtemName.setText("专属客服："+emName);
                		txtemPhone.setText("客服电话："+emPhone+"  [联系]");
                		txtemQQ.setText("客服 Q Q："+emQQ);
                	}
                	progressDialog.dismiss();
        }
	}; 

	
	/**
	 * Runs on the UI thread and shows the refresh outcome text chosen by the worker thread in the
	 * refresh list listener.
	 */
	private Handler refreshJobs = new Handler() {  
        @Override
        public void handleMessage(Message msg) {   
        				
        					Toast.makeText(getApplicationContext(), setStatesSting, Toast.LENGTH_SHORT).show();
        					progressDialog.dismiss();
        						
        }
	}; 
	
	
//	ListView显示列表框====================================================================
	
	
	//  企业中心第一个列表框
	public ArrayList<HashMap<String, String>> getDataSource1(){
		// Row order here sets the position numbers that OnItemListSelectedListener1 switches on: 0
		// add job, 1 manage jobs, 2 applications, 3 favorites.
		map_list1 = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map1 = new HashMap<String, String>();
		HashMap<String, String> map2 = new HashMap<String, String>();
		HashMap<String, String> map3 = new HashMap<String, String>();
		HashMap<String, String> map4 = new HashMap<String, String>();
		
		map1.put("item", "添加招聘职位");
		map1.put("operand", "");
		
		map2.put("item", "管理招聘信息");
		// String concatenation turns a null count into the text "null", so a failed load shows "共
		// null 条".
		map2.put("operand", "共 "+MgJobsCount+" 条");
		
		map3.put("item", "收到的求职简历");
		map3.put("operand", "共 "+applyforCount+" 条");
		
		map4.put("item", "简历收藏夹");
		map4.put("operand", "共 "+favoriteCount+" 条");
		
		map_list1.add(map1);
		map_list1.add(map2);
		map_list1.add(map3);
		map_list1.add(map4);
		//=================================================
		SimpleAdapter adapter1 = new SimpleAdapter(this, map_list1,
				R.layout.simple_list_item_1,
				new String[] { "item", "operand" },
				new int[] { R.id.person_center_title, R.id.person_center_foot});
		mListView1.setAdapter(adapter1);
		// The callers ignore the returned list. Binding the adapter is what updates the screen.
		return map_list1;
	}
	
	
	//到AndroidWebService.asmx的GetCompanyCaoZuo方法中获得信息
	public void loadingState(){
		String wsGetCompany = WebserviceMethod.getWebservice("http://www.jobsite.example:8081/AndroidWebService/AndroidWebService.asmx/GetCompanyCaoZuo", "accountID", accountID);
		try {
 			// Any missing key throws JSONException and stops the copying at that key. Fields
 			// before it are updated and fields after it keep their old values, because the catch
 			// only prints the trace.
 			JSONObject jsobject = new JSONObject(wsGetCompany);
 			resultJSON = jsobject.getJSONObject("d");

 			companyName = resultJSON.getString("companyName");      //公司名称
 			applyforCount = resultJSON.getString("ApplyForCount");  //申请的职位数量
 			memberState = resultJSON.getString("MemberState");      //会员状态
 			favoriteCount = resultJSON.getString("FavoriteCount");  //简历收藏
 			interviewCount = resultJSON.getString("InterviewCount");//招聘面试记录
 			browseResumeCount= resultJSON.getString("BrowseResumeCount");//我浏览过谁的简历
 			sMSHistoryCount = resultJSON.getString("SMSHistoryCount");     //短信发送历史
 			toAccountID = resultJSON.getString("accountId");
 			MgJobsCount = resultJSON.getString("MgJobsCount");
 			
 			emName = resultJSON.getString("EmName");        //客服专员的名字
 			emPhone = resultJSON.getString("EmPhone");      //客服专员的电话
 			emQQ = resultJSON.getString("EmQQ");            //客服专员的QQ
 			SMSRemainCount =  resultJSON.getString("SMSRemainCount");    //短信剩余条数
 			
 			String guoqi = resultJSON.getString("ExpireDate");    //会员有效期
 			// Maps the state code to text. For example, an ExpireDate of "A B" gives "有效期至：A" for
 			// code 0 and "A过期" for code 3, because split on a space keeps only the first part.
 			if (memberState.equals("0")) {          //正式会员
				MemberState = "正式会员";
				expireDate = "有效期至：" + guoqi.split(" ")[0].toString();
			} else if (memberState.equals("1")) { //非正式会员
				MemberState = "非正式会员，需要马上开通请与我们联系：0000-0000000，0000000";
				expireDate = "";
			} else if (memberState.equals("2")) { //冻结会员
				MemberState = "冻结会员";
				expireDate = "如需激活，请联系客服！";
			} else if (memberState.equals("3")) {  //过期会员
				MemberState = "过期会员";
				expireDate = guoqi.split(" ")[0].toString() + "过期";
			}
 		} catch (JSONException e) {
 			e.printStackTrace();
 		}
		
	}
	//企业中心第二个列表框 (相应的文字是由loadingState方法得到的)
	public ArrayList<HashMap<String, String>> getDataSource2(){
		// Positions match OnItemListSelectedListener2: 0 interview invitations, 1 SMS history, 2
		// browsed resumes, 3 remaining SMS.
		map_list2 = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map1 = new HashMap<String, String>();
		HashMap<String, String> map2 = new HashMap<String, String>();
		HashMap<String, String> map3 = new HashMap<String, String>();
		HashMap<String, String> map4 = new HashMap<String, String>();
			
		map1.put("item", "招聘邀请历史记录");
		map1.put("operand", "共 "+interviewCount+" 条");
			
		map2.put("item", "短信发送历史记录");
		map2.put("operand", "共 "+sMSHistoryCount+" 条");
			
		map3.put("item", "我浏览过谁的简历");
		map3.put("operand", "共 "+browseResumeCount+" 条");
			
		map4.put("item", "短信剩余条数");
		map4.put("operand", "余 "+SMSRemainCount+" 条");
			
		map_list2.add(map1);
		map_list2.add(map2);
		map_list2.add(map3);
		map_list2.add(map4);
		//=================================================
		SimpleAdapter adapter2 = new SimpleAdapter(this, map_list2,
				R.layout.simple_list_item_1,
				new String[] { "item", "operand" },
				new int[] { R.id.person_center_title, R.id.person_center_foot});
		mListView2.setAdapter(adapter2);
			
		return map_list2;
	}
	//企业中心第三个列表框
	public ArrayList<HashMap<String, String>> getDataSource3(){
		// Static rows with no server data. Position 0 changes the password and position 1 edits
		// the basic info.
		map_list3 = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map1 = new HashMap<String, String>();
		HashMap<String, String> map2 = new HashMap<String, String>();
		
		map1.put("item", "修改登录密码");
		map1.put("operand", "");
		
		map2.put("item", "修改基本信息");
		map2.put("operand", "");
			
		map_list3.add(map1);
		map_list3.add(map2);
			
		//=================================================
		SimpleAdapter adapter3 = new SimpleAdapter(this, map_list3,
			R.layout.simple_list_item_1,
			new String[] { "item", "operand" },
			new int[] { R.id.person_center_title, R.id.person_center_foot});
		mListView3.setAdapter(adapter3);
			
		return map_list3;
	}
	
	
	public ArrayList<HashMap<String, String>> getDataSourceRefresh(){
		// The second map is empty, so the list shows a blank second row.
		// OnItemListSelectedListenerRefresh acts only on position 0.
		map_listRefresh = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map1 = new HashMap<String, String>();
		HashMap<String, String> map2 = new HashMap<String, String>();
		
		map1.put("item", "刷新企业招聘信息");
		map1.put("operand", "");
		
		map_listRefresh.add(map1);
		map_listRefresh.add(map2);
			
		//=================================================
		SimpleAdapter adapterRefresh = new SimpleAdapter(this, map_listRefresh,
			R.layout.simple_list_item_1,
			new String[] { "item", "operand" },
			new int[] { R.id.person_center_title, R.id.person_center_foot});
		mListViewRefresh.setAdapter(adapterRefresh);
			
		return map_listRefresh;
	}
	
	
	
	//拨号函数
		private void CallPhone(String cPhone) {
			mCallDlg = new Dialog(Personcenter.this);
			mCallDlg.setTitle("联系客服");
			// Not cancellable, so only the call and cancel buttons can close it.
			mCallDlg.setCancelable(false);
			mCallDlg.setContentView(R.layout.callphone_not_sendmsg);
			Button call = (Button) mCallDlg.findViewById(R.id.btn_call1);
			EditText txtphone = (EditText)mCallDlg.findViewById(R.id.tv_dialog_number1);      //拨打的电话号码
			txtphone.setText(cPhone);
			call.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {					
					// 拨打电话
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+cPhone));           //调用拨号
					startActivity(intent);
					mCallDlg.cancel();
				}

			});
			Button cancel = (Button) mCallDlg.findViewById(R.id.btn_cancel1);
			cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mCallDlg.cancel();//退出窗口
				}
			});
			mCallDlg.show();
		}
	
	
	// 企业中心第一个列表框的点击事件
	class OnItemListSelectedListener1 implements AdapterView.OnItemClickListener {

		/**
		 * arg2 is the tapped row's position in map_list1. Each branch passes toAccountID to the
		 * next screen.
		 */
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Intent it = new Intent();
			if (arg2 == 0) {        //添加招聘职位
				it = new Intent();
				Bundle bundle = new Bundle();
				// AddJobs receives the id under the key "AccountID", while the other screens here
				// use "toAccountID". Each key must match what its target screen reads.
				bundle.putString("AccountID",toAccountID);
				it.putExtras(bundle);
				it.setClass(Personcenter.this, AddJobs.class);
				startActivity(it);
			} else 
			if (arg2 == 1) {        //管理招聘信息
				it = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("toAccountID",toAccountID);
				it.putExtras(bundle);
				it.setClass(Personcenter.this, MgJobList.class);
				startActivity(it);
			} else 
			if (arg2 == 2) {        //收到的求职简历
				it = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("toAccountID",toAccountID);
				it.putExtras(bundle);
				it.setClass(Personcenter.this, ApplyforList.class);
				startActivity(it);
			} else 
			if (arg2 == 3) {        //简历收藏夹
				it = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("toAccountID",toAccountID);
				it.putExtras(bundle);
				it.setClass(Personcenter.this, FavoriteResume.class);
				startActivity(it);
			}
		}
	}
	
	
	class OnItemListSelectedListener2 implements AdapterView.OnItemClickListener {

		/**
		 * These are separate ifs, not else-ifs, but only one can match because arg2 is a single
		 * position.
		 */
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Intent it = new Intent();
			if (arg2 == 0) {   //招聘邀请历史记录
				it = new Intent();
				Bundle bundle = new Bundle();
				// NotifyInterview, like AddJobs, reads the key "AccountID".
				bundle.putString("AccountID",toAccountID);
				it.putExtras(bundle);
				it.setClass(Personcenter.this, NotifyInterview.class);
				startActivity(it);
			}
			if (arg2 == 1) {   //短信发送历史记录
				it = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("toAccountID", toAccountID);
				it.putExtras(bundle);
				it.setClass(Personcenter.this, LogSMS.class);
				startActivity(it);
			}
			if (arg2 == 2) {  //我浏览过谁的简历
				it = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("toAccountID", toAccountID);
				it.putExtras(bundle);
				it.setClass(Personcenter.this, CompanyBrowseResume.class);   
				startActivity(it);
			}
			// Opens no screen and only repeats the count from the last load.
			if (arg2 == 3) {  //短信剩余条数
				Toast.makeText(getApplicationContext(), "贵公司当前短信剩余条数："+SMSRemainCount+" 条", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	

  
 class OnItemListSelectedListener3 implements AdapterView.OnItemClickListener {

		/**
		 * Positions come from getDataSource3. Both screens get toAccountID.
		 */
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Intent it = new Intent();
			if (arg2 == 0) {  //修改登录密码
				it = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("toAccountID", toAccountID);
				it.putExtras(bundle);
				it.setClass(Personcenter.this, EditPassWord.class);
				startActivity(it);
			}
			if (arg2 == 1) {  //修改基本信息
				it = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("toAccountID", toAccountID);
				it.putExtras(bundle);
				it.setClass(Personcenter.this, BaseInfoEdit.class);
				startActivity(it);
			}
		}
	}
 
 
 
 class OnItemListSelectedListenerRefresh implements AdapterView.OnItemClickListener {

		/**
		 * Only formal members (state "0") reach the network call. Putting the constant first in
		 * equals avoids a NullPointerException when memberState has not been loaded.
		 */
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			 
			if (arg2 == 0) {  //刷新企业招聘信息
				if ("0".equals(memberState)){
                	
					progressDialog = ProgressDialog.show(Personcenter.this, "刷新中...", "正在刷新...", true, false);
			        new Thread() { 
		                   public void run() {
		                	// The call runs on a new thread. Its result is stored in
		                	// setStatesSting and shown by refreshJobs on the UI thread.
		                	String wsRefreshJobs = WebserviceMethod.getWebservice("http://www.jobsite.example:8081/AndroidWebService/AndroidWebService.asmx/RefreshJobsByAccountID", "_CompanyID", toAccountID);
		         			try {
		         	 			JSONObject jsobject = new JSONObject(wsRefreshJobs).getJSONObject("d");
		         	 			// Whatever the server returns in FavoritesStatus becomes the toast
		         	 			// text.
		         	 			setStatesSting = jsobject.getString("FavoritesStatus");
		         	 			
		         	 		} catch (JSONException e) {
		         	 			e.printStackTrace();
		         	 			// A parse failure replaces the server text with a network-failure
		         	 			// message, so the toast always has text to show.
		         	 			setStatesSting = "操作失败,请检查网络！";
		         	 		}
		                	
		         			// Sent on both paths, so the refresh dialog is always dismissed.
		         			refreshJobs.sendEmptyMessage(0);
		         			
		                   }
		               }.start();
        	} else if (memberState == null || memberState.equals("1")){
                	Toast.makeText(getApplicationContext(),"抱歉，您还未开通正式会员，不能进行刷新操作!", Toast.LENGTH_SHORT).show();
                } else if (memberState.equals("2")){
                	Toast.makeText(getApplicationContext(),"抱歉，您的会员状态已冻结，不能进行刷新操作!", Toast.LENGTH_SHORT).show();
                }else if (memberState.equals("3")){
                	Toast.makeText(getApplicationContext(),"抱歉，您的会员已过期，不能进行刷新操作!", Toast.LENGTH_SHORT).show();
                }
			}
			
		}
	}
	
	
}
