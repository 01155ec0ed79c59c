/*
 * Shows a paged list of interview invitations sent from the account passed in the "AccountID"
 * intent extra, loaded from a web service that returns XML. onCreate fetches the first page on a
 * worker thread, and handler1 then binds the adapter and adds a loading footer on the main thread.
 * Scrolling to the footer fetches the next page, which handler appends to the shared resultList,
 * widening the adapter's visible count. Deleting a row calls a second service and then reloads
 * page one through setStatesHandler. The map field is scratch space shared by getView and the
 * click listeners.
 */
package job.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyInterview extends Activity implements AbsListView.OnScrollListener{
	/**
	 * Replaced by a fresh instance in setupViews, which resets its connCount to 10 after every
	 * reload.
	 */
	private MyAdapter mMyAdapter = new MyAdapter();
	private ListView ApplyFromListView;
	Map<String, Object> map = new HashMap<String, Object>();
	/**
	 * Used both as the request page size and as the step by which the adapter's visible count
	 * grows.
	 */
	private int pageSize = 10; 
	/**
	 * Incremented before each scroll fetch and reset to 1 before the reload that follows a delete.
	 */
	private int pageIndex = 1;
	private TextView appMain;
	private TextView txtLeft;
	private LinearLayout appLeft;
	private LinearLayout appRight;
	private String CtoAccountID;
	LinearLayout loadingLayout;
	private ProgressBar progressBar;
	/**
	 * Footer layout params: the spinner and footer container wrap their content, while the label
	 * fills its parent.
	 */
	private ViewGroup.LayoutParams  mLayoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	private ViewGroup.LayoutParams  FFlayoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
	private ProgressDialog progressDialog;
	private String setStatesSting;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applyforlist);
		ApplyFromListView = (ListView)findViewById(R.id.applyFor_listview);
		appMain = (TextView)findViewById(R.id.app_center_text);
		txtLeft = (TextView)findViewById(R.id.app_left_text);
		appLeft = (LinearLayout)findViewById(R.id.app_left); 
		appLeft.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				NotifyInterview.this.finish();
			}});
		appRight = (LinearLayout)findViewById(R.id.app_right); 
		appRight.setVisibility(View.GONE);

		appMain.setText("招聘邀请记录");
		txtLeft.setText(R.string.goback);
		// The dialog cannot be cancelled, so it stays up until handler1 dismisses it after the
		// first page arrives.
		progressDialog = ProgressDialog.show(this, "加载中...", "正在加载...", true, false); 
		new Thread(){
			public void run() {
				// Runs off the main thread because getListData does a blocking network call; the
				// list is handed over through the shared field, and the empty message only signals
				// that it is ready.
				resultList=getListData();
				handler1.sendEmptyMessage(0);
			}
		}.start();
		
	}
	/**
	 * Created during activity construction, so handleMessage runs on the main thread, where views
	 * may be touched.
	 */
	private Handler handler1 =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			setupViews();
			// init must follow setupViews because it sets mMyAdapter again after adding the
			// footer.
			init();
			progressDialog.dismiss();
		}
	};
	private void setupViews() {
		mMyAdapter = new MyAdapter();
		ApplyFromListView.setAdapter(mMyAdapter);
	}
	List<Map<String, Object>> resultList;
	private void init(){
		
		// A first page with fewer than pageSize rows means there is nothing more to load, so no
		// footer, scroll listener or item-click listener is installed. For example, 10 rows adds
		// the footer, while 7 rows shows a static list.
		if(resultList.size()>=pageSize){
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			progressBar = new ProgressBar(this);
			progressBar.setPadding(0, 0, 15, 0);
			Drawable dr= getResources().getDrawable(R.drawable.footer00);;
			progressBar.setBackgroundDrawable(dr);
			layout.addView(progressBar, mLayoutParams);
			TextView textView = new TextView(this);
			textView.setText("加载中...");
			textView.setGravity(Gravity.CENTER_VERTICAL);
			layout.addView(textView, FFlayoutParams);
			layout.setGravity(Gravity.CENTER);
			loadingLayout = new LinearLayout(this);
			loadingLayout.addView(layout, mLayoutParams);
			loadingLayout.setGravity(Gravity.CENTER);
			ApplyFromListView.addFooterView(loadingLayout);
			ApplyFromListView.setAdapter(mMyAdapter);
			ApplyFromListView.setOnScrollListener(this);
			ApplyFromListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Positions at or beyond the adapter count belong to the footer, so tapping
					// "loading" is ignored.
					if (position >= mMyAdapter.getCount()) return;
					map = resultList.get(position);
					// put returns the previous value, which is the text just read, so the local
					// gets the account id while the entry is rewritten with its string form.
					String toAccountID = (String) map.put("toAccountID", map.get("toAccountID").toString());
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("toudi", "");
					bundle.putString("accountID", toAccountID);
					intent.putExtras(bundle);
					intent.setClass(NotifyInterview.this, ResumeDetail.class);
					startActivity(intent);
				}
			});

		}
	}
	private class MyAdapter extends BaseAdapter{
		/**
		 * Number of rows exposed to the list, starting at one page; it is raised by pageSize in
		 * handler when more rows arrive.
		 */
		int connCount = 10;
		@Override
		public int getCount() {
			// Clamps the count to the rows actually loaded. With 4 rows, connCount becomes 4 and
			// stays there until handler changes it.
			if (resultList.size() < connCount) {
				connCount = resultList.size();
			}
			return connCount;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call instead of reusing convertView, so each row gets
			// fresh listeners bound to its own position.
			View view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.history_item, null);
			TextView txtName = (TextView) view.findViewById(R.id.history_name);
			TextView txtJobName = (TextView) view.findViewById(R.id.history_yqzw);
			TextView txtDealState = (TextView) view.findViewById(R.id.history_state);
			TextView txtCreateOn = (TextView) view.findViewById(R.id.history_sendtime);
			ImageButton delete = (ImageButton)view.findViewById(R.id.history_delete);
			
			map = resultList.get(position);
			// Same put-returns-old-value pattern as the item click: each local receives the field
			// text read from the record.
			String name = (String) map.put("toName", map.get("toName").toString());
			String jobName = (String) map.put("forHireName", map.get("forHireName").toString());
			String dealState = (String) map.put("jobseekerDealState", map.get("jobseekerDealState").toString());
			String createOn = (String) map.put("createOn", map.get("createOn").toString());
			final String fID = (String) map.put("id",map.get("id").toString());
			
			// Keeps only the part before the first "T" or space, so "yyyy-MM-ddTHH:mm:ss" becomes
			// "yyyy-MM-dd".
			createOn = createOn.replace("T", " ").split(" ")[0];
			
			//赋值
			txtName.setText(name);
			txtJobName.setText(jobName);
			txtCreateOn.setText(createOn);
			// State "1" maps to the first label and any other non-empty value maps to the second;
			// an empty state is shown as empty.
			if(!dealState.equals("")){
				if(dealState.equals("1")){
					dealState = "未被查阅";
				}else{
					dealState = "已被查阅";
				}
			}
			txtDealState.setText(dealState);
			
			
			//事件
			delete.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(NotifyInterview.this);
					builder.setMessage("确定要删除吗?");
					builder.setTitle("提示");
					builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Passes the record id captured when the row was built, not the shared
							// map, which may since hold another row.
							SetjobseekerDealState(fID,"updateInterViewToCompany");
							dialog.dismiss();
						}
					});
					builder.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}});
			//点击事件
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Whole-row tap repeats the item-click navigation, so rows respond even when
					// init installed no item listener.
					map = resultList.get(position);
					String toAccountID = (String) map.put("toAccountID", map.get("toAccountID").toString());
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("toudi", "");
					bundle.putString("accountID", toAccountID);
					intent.putExtras(bundle);
					intent.setClass(NotifyInterview.this, ResumeDetail.class);
					startActivity(intent);
				}
			});
			return view;
		}
	}
	
	
	/**
	 * Blocking call, meant for worker threads, that requests page pageIndex of size pageSize. It
	 * walks root, then each child's NewDataSet, then each ds record, copying six fields per
	 * record. Any failure is logged, and the rows parsed so far are returned, possibly none. It
	 * also stores the account id in CtoAccountID, which the scroll fetch reuses.
	 */
	public List<Map<String, Object>> getListData() {
		List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
		CtoAccountID = this.getIntent().getExtras().getString("AccountID");
		final String url = "http://www.jobsite.example:8081/AndroidWebService/AndroidWebService.asmx/GetCompanyInterviewList";
		String fString = WebserviceMethod.getWebservice(url, "fromAccountID", CtoAccountID, "pageIndex", pageIndex, "pageSize", pageSize);
		try {
			// 通过dom4j解析xml
 			Document doc = DocumentHelper.parseText(fString);
			Element root = doc.getRootElement();// 取得根节点
			Iterator iter = root.elementIterator();// 获取根节点下的子节点
			while (iter.hasNext()) {
				Element recordEle = (Element) iter.next();
				Iterator iters = recordEle.elementIterator("NewDataSet");
				while (iters.hasNext()) {
					Element itemEle = (Element) iters.next();
					Iterator iters1 = itemEle.elementIterator("ds");
					while (iters1.hasNext()) {
						Element itemEle1 = (Element) iters1.next();
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("id", itemEle1.elementText("id"));
						map.put("toAccountID", itemEle1.elementText("toAccountID"));
						map.put("forHireName", itemEle1.elementText("forHireName"));
						map.put("createOn", itemEle1.elementText("createOn"));
						map.put("toName", itemEle1.elementText("toName"));
						map.put("jobseekerDealState", itemEle1.elementText("jobseekerDealState"));
						resultList.add(map);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("生成list出错", "list错误");
		}
		return resultList;
	}
	
	/**
	 * Calls the named service method with the record id, reads d.FavoritesStatus from the JSON
	 * reply as the toast text, and then reloads page one on the same thread.
	 */
	public void SetjobseekerDealState(String fID,final String method){
		progressDialog = ProgressDialog.show(this, "删除中...", "正在删除...", true, false);
		final String fValueID = fID;
		new Thread(){
			public void run() {
				String url2 = "http://www.jobsite.example:8081/AndroidWebService/AndroidWebService.asmx/"+method;
				String return_Ffav = WebserviceMethod.getWebservice(url2, "_valueID", fValueID);
				// 创建一个新的JSONObject对象
				JSONObject json;
				try {
					json = new JSONObject(return_Ffav);
					JSONObject json1 = json.getJSONObject("d");
					// 得到对应数据
					setStatesSting = json1.getString("FavoritesStatus");
				} catch (JSONException e) {
					e.printStackTrace();
					// Any unparseable reply still goes on to the reload, and this message is shown
					// instead of the service status.
					setStatesSting = "操作失败,请检查网络！";
				}
				// Resetting first makes both the reload and later scroll fetches start again from
				// page one.
				pageIndex = 1;
				setStatesHandler.obtainMessage(0, getListData()).sendToTarget();
			}
		}.start();
	}
	private Handler setStatesHandler = new Handler() {  
		public void handleMessage (Message msg) {   
			resultList = (List<Map<String, Object>>) msg.obj;
			// Puts back the footer that handler removes once the data runs out. loadingLayout
			// exists only if init built it, so short lists stay without a footer.
			if (loadingLayout != null && ApplyFromListView.getFooterViewsCount() == 0) ApplyFromListView.addFooterView(loadingLayout);
			// A new adapter resets connCount to 10, matching the single page just reloaded.
			setupViews();
			Toast ff = Toast.makeText(getApplicationContext(), setStatesSting, Toast.LENGTH_SHORT);
			ff.show();
			progressDialog.dismiss();
		}
	};
	
	private Thread mThread;
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last visible item is the last item, footer included, and a footer is
		// still attached, which means more pages may remain.
		if (firstVisibleItem + visibleItemCount == totalItemCount && ApplyFromListView.getFooterViewsCount() > 0) {
			// Lets only one fetch run at a time, since onScroll fires repeatedly while the list
			// sits at its end.
			if(mThread == null || !mThread.isAlive()){
			mThread = new Thread(){
				public void run() {
					List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
					try {
						// Incremented before the request, so the first scroll asks for page 2.
						pageIndex ++;
						String url = "http://www.jobsite.example:8081/AndroidWebService/AndroidWebService.asmx/GetCompanyInterviewList";
						String fString = WebserviceMethod.getWebservice(url, "fromAccountID", CtoAccountID, "pageIndex", pageIndex, "pageSize", pageSize);
						Document doc = DocumentHelper.parseText(fString);
						Element root = doc.getRootElement();// 取得根节点
						Iterator iter = root.elementIterator();// 获取根节点下的子节点
						while (iter.hasNext()) {
							Element recordEle = (Element) iter.next();
							Iterator iters = recordEle.elementIterator("NewDataSet");
							while (iters.hasNext()) {
								Element itemEle = (Element) iters.next();
								Iterator iters1 = itemEle.elementIterator("ds");
								while (iters1.hasNext()) {
									Element itemEle1 = (Element) iters1.next();
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("id", itemEle1.elementText("id"));
									map.put("toAccountID", itemEle1.elementText("toAccountID"));
									map.put("forHireName", itemEle1.elementText("forHireName"));
									map.put("createOn", itemEle1.elementText("createOn"));
									map.put("toName", itemEle1.elementText("toName"));
									map.put("jobseekerDealState", itemEle1.elementText("jobseekerDealState"));
									rows.add(map);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.d("生成list出错", "list错误");
					}
					
					Message msg = new Message();
					msg.what = 1;
					msg.obj = rows;
					// Always sent, even after a failure, so an empty rows list reaches the
					// handler.
					handler.sendMessage(msg);
				}
			};
			mThread.start();
		}
		}
	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Rows are appended here on the main thread, not in the worker, so the adapter
				// never sees the list change off the main thread.
				resultList.addAll((List<Map<String, Object>>) msg.obj);
				// Grows the visible count while new rows arrive and drops the footer once a fetch
				// adds nothing. For example, with 10 shown, a page of 10 makes size 20 and the
				// count 20; an empty next page leaves 20 against 20, so the footer is removed and
				// paging stops.
				if (mMyAdapter.connCount< resultList.size()) {
					mMyAdapter.connCount += pageSize;
				} else {
					ApplyFromListView.removeFooterView(loadingLayout);
				}
				mMyAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
}
