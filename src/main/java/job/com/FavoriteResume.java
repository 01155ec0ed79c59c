/*
 * Lists the résumés a company has favourited. Page 1 is fetched from a web service on a background
 * thread in onCreate, and further pages of pageSize rows are fetched as the user scrolls to the
 * loading footer. getListData and onScroll flatten the XML reply into maps of strings keyed by
 * element name. These maps are held in resultList, and MyAdapter shows them up to connCount rows.
 * handler1 builds the list after the first load, handler appends later pages, and setStatesHandler
 * replaces the list after a delete. mThread holds the single paging or delete worker so that
 * requests don't overlap.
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
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public class FavoriteResume extends Activity implements OnScrollListener {
	/**
	 * setupViews replaces this instance, which also resets its connCount to 10.
	 */
	private MyAdapter mMyAdapter = new MyAdapter();
	
	private TextView txtLeft,appMain;
	private LinearLayout appLeft,appRight;
	private String CtoAccountID,setStatesSting;	
	private ProgressBar progressBar;
	private ImageButton btnOperate;
	/**
	 * Every write except the first happens in a handler on the main thread. The first load assigns
	 * it on the worker just before posting to handler1, so handler1 always sees it filled.
	 */
	List<Map<String, Object>> resultList;
	private ProgressDialog progressDialog;
	private ListView ApplyFromListView;
	/**
	 * Used as scratch space by getView and the click listeners; it always points at the last row
	 * they touched.
	 */
	Map<String, Object> map = new HashMap<String, Object>();
	LinearLayout loadingLayout;
	/**
	 * Number of rows asked for per request, and also the step by which connCount grows.
	 */
	private int pageSize = 10;
	/**
	 * 1-based page number of the last request. onScroll increments it, and SetStatesStatus resets
	 * it to 1.
	 */
	private int pageIndex = 1;
	private ViewGroup.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	private ViewGroup.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applyforlist);
		
		ApplyFromListView=(ListView) findViewById(R.id.applyFor_listview);
		
		appMain = (TextView)findViewById(R.id.app_center_text);
		txtLeft =(TextView)findViewById(R.id.app_left_text);
		
		appLeft=(LinearLayout)findViewById(R.id.app_left);
		appLeft.setOnClickListener(new View.OnClickListener() {//响应按钮事件
			public void onClick(View arg0) {
				FavoriteResume.this.finish();
			}
		});
		appRight=(LinearLayout)findViewById(R.id.app_right);
		appRight.setVisibility(View.GONE);
		appMain.setText(R.string.person_first_6);
		txtLeft.setText(R.string.goback);
		
		// The dialog can't be cancelled; handler1 dismisses it once the first page has been
		// handled.
		progressDialog = ProgressDialog.show(this, "加载中...", "正在加载...", true, false);
		new Thread() {
			public void run() {
				resultList = getListData();
				handler1.sendEmptyMessage(0);
			}
		}.start();
	}	
		private void setupViews() {
			mMyAdapter = new MyAdapter();
			ApplyFromListView.setAdapter(mMyAdapter);
		}
		
		private void init() {
			// A footer, scroll listener and item-click listener are added only when the first page
			// came back full. For example, 7 rows means no footer, so onScroll never loads more.
			if (resultList.size() >= pageSize) {
				LinearLayout layout = new LinearLayout(this);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				progressBar = new ProgressBar(this);
				progressBar.setPadding(0, 0, 15, 0);
				Drawable dr =getResources().getDrawable(R.drawable.footer00);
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
				// The footer is added before the adapter is set again, which older ListView
				// versions require.
				ApplyFromListView.addFooterView(loadingLayout);
				ApplyFromListView.setAdapter(mMyAdapter);
				ApplyFromListView.setOnScrollListener(this);
				ApplyFromListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						// A tap on the footer has position equal to getCount(), so it is ignored.
						if (arg2 >= mMyAdapter.getCount()) return;
						map = resultList.get(arg2);
						// map.put returns the previous value, so fromID is the stored ID itself.
						// The entry is rewritten with its string form.
						String fromID = (String)map.put("jobseekerAccountID", map.get("jobseekerAccountID").toString());
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("accountID", fromID);
						bundle.putString("toudi", "");
						intent.putExtras(bundle);
						intent.setClass(FavoriteResume.this, ResumeDetail.class);
						startActivity(intent);
					}
				});
			}
		}
			

	private Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			// setupViews has to run first, because init sets mMyAdapter on the list again.
			setupViews();
			init();
			progressDialog.dismiss();
		}
	};	
	
	// Parses the service response without resolving external entities
	private static Document parseXml(String text) throws DocumentException {
		SAXReader reader = new SAXReader();
		try {
			// If the reader rejects one of these features, the exception is only printed and
			// parsing goes ahead with the reader's defaults.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return reader.read(new StringReader(text));
	}
	
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> getListData() {
		List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
		CtoAccountID=this.getIntent().getExtras().getString("toAccountID");
		String fStr = WebserviceMethod.getWebservice("http://www.recruit.example:8081/AndroidWebService/AndroidWebService.asmx/GetCompanuyFavorite", "companyAccountID", CtoAccountID, "pageIndex", pageIndex, "pageSize", pageSize);
		
		try {
			Document doc = parseXml(fStr);
			Element root = doc.getRootElement();
			// Rows are found at root > any child > NewDataSet > ds. Each ds element becomes one
			// map of its nine child texts.
			for (Iterator iter = root.elementIterator(); iter.hasNext();) {
				Element recordEle = (Element) iter.next();
				for(Iterator iters = recordEle.elementIterator("NewDataSet"); iters.hasNext();)
				{
					Element recordEless = (Element) iters.next();
					for(Iterator iters1 = recordEless.elementIterator("ds");iters1.hasNext();){
						Element itemEle1 = (Element)iters1.next();
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("jobseekerAccountID",itemEle1.elementText("jobseekerAccountID"));
						map.put("jobseekerName",itemEle1.elementText("jobseekerName"));
						map.put("createOn",itemEle1.elementText("createOn"));
						map.put("sex",itemEle1.elementText("sex"));
						map.put("diploma",itemEle1.elementText("diploma"));
						map.put("workYear",itemEle1.elementText("workYear"));
						map.put("Post1_Name",itemEle1.elementText("Post1_Name"));
						map.put("Post2_Name",itemEle1.elementText("Post2_Name"));
						map.put("Post3_Name",itemEle1.elementText("Post3_Name"));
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
     * msg.obj is a fresh page 1. The footer is removed and added back only if init created it, and
     * setupViews then starts a new adapter that shows at most 10 rows.
     */
    private Handler setStatesHandler = new Handler(){
    	public void handleMessage(Message msg){
    		resultList = (List<Map<String, Object>>) msg.obj;
    		ApplyFromListView.removeFooterView(loadingLayout);
    		if (loadingLayout != null) ApplyFromListView.addFooterView(loadingLayout);
    		setupViews();
    		Toast.makeText(getApplicationContext(), setStatesSting, Toast.LENGTH_SHORT).show();
    		progressDialog.dismiss();
    	}
    };
 
    /**
     * method is appended to the service path; the rows only pass "DeleteFavorite". After the call,
     * the list is reloaded from page 1.
     */
    public void SetStatesStatus(final String jobseekerAccountID,final String companyAccountID,final String method) 
    {
    	progressDialog = ProgressDialog.show(FavoriteResume.this, "设置中...", "正在设置...", true, false);
    	final Thread running = mThread; // 正在加载的一页先加载完，加载期间滚动不再请求新页
    	mThread = new Thread(){
			public void run(){
				String setStates = WebserviceMethod.getWebservice("http://www.recruit.example:8081/AndroidWebService/AndroidWebService.asmx/"+method, "jobseekerAccountID", jobseekerAccountID, "companyAccountID", companyAccountID );
				try {
					JSONObject jsonobject = new JSONObject(setStates).getJSONObject("d");
					setStatesSting =jsonobject.getString("FavoritesStatus");
				} catch (JSONException e) {
					e.printStackTrace();
					setStatesSting = "操作失败,请检查网络！";
				}
				try {
					// An interrupt only ends the wait early; the reload still goes ahead.
					if (running != null) running.join();
				} catch (InterruptedException e) {
				}
				// The reset is needed because scrolling may have advanced pageIndex past 1.
				pageIndex = 1;
				setStatesHandler.obtainMessage(0, getListData()).sendToTarget();
			}
		};
		mThread.start();
    }
		
	@Override
	public void onScroll(AbsListView listView, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// This fires when the last row, including the footer, is visible. For example, with 11
		// rows (10 items plus the footer), firstVisibleItem 6 plus visibleItemCount 5 equals 11.
		// Once handler removes the footer, scrolling no longer triggers loads.
		if (firstVisibleItem + visibleItemCount == totalItemCount && ApplyFromListView.getFooterViewsCount() > 0) {
			// A new page is requested only while no worker is running. This check and the one in
			// SetStatesStatus rely on mThread being replaced only on the main thread.
			if (null == mThread || !mThread.isAlive()) {
				mThread = new Thread() {
			        public void run() {
						Message message = new Message();
						List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
						try {
							// The page number is advanced before the request, so it stays advanced
							// even if the request fails and returns no rows.
							pageIndex = pageIndex + 1;
							String fStr = WebserviceMethod.getWebservice("http://www.recruit.example:8081/AndroidWebService/AndroidWebService.asmx/GetCompanuyFavorite", "companyAccountID", CtoAccountID, "pageIndex", pageIndex, "pageSize", pageSize);
							Document doc = parseXml(fStr);
							Element root = doc.getRootElement();
							for (Iterator iter = root.elementIterator(); iter.hasNext();) {
								Element recordEle = (Element) iter.next();
								for(Iterator iters = recordEle.elementIterator("NewDataSet"); iters.hasNext();)
								{
									Element recordEless = (Element) iters.next();
									for(Iterator iters1 = recordEless.elementIterator("ds");iters1.hasNext();){
										Element itemEle1 = (Element)iters1.next();
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("jobseekerAccountID",itemEle1.elementText("jobseekerAccountID"));
										map.put("jobseekerName",itemEle1.elementText("jobseekerName"));
										map.put("createOn",itemEle1.elementText("createOn"));
										map.put("sex",itemEle1.elementText("sex"));
										map.put("diploma",itemEle1.elementText("diploma"));
										map.put("workYear",itemEle1.elementText("workYear"));
										map.put("Post1_Name",itemEle1.elementText("Post1_Name"));
										map.put("Post2_Name",itemEle1.elementText("Post2_Name"));
										map.put("Post3_Name",itemEle1.elementText("Post3_Name"));
										rows.add(map);
									}
								}
							}
						}
						catch (Exception e) {
							e.printStackTrace();
							Log.d("生成list出错", "list错误");
						}
						// what 1 selects the append branch in handler.
						message.what = 1;
						message.obj = rows;
						handler.sendMessage(message);
			        }
				};
				mThread.start();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	private Thread mThread;
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// For example, a second page of 10 gives size 20, and connCount 10 grows to 20. If
				// page 3 then brings 4 rows, size is 24 and connCount grows to 30, which getCount
				// clamps to 24. An empty page 4 leaves 24 not below 24, so the footer is removed.
				resultList.addAll((List<Map<String, Object>>) msg.obj);
				if (mMyAdapter.connCount < resultList.size()) {
					mMyAdapter.connCount += pageSize;
				} else {
					ApplyFromListView.removeFooterView(loadingLayout);
				}
				mMyAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	
	private class MyAdapter extends BaseAdapter {
		/**
		 * Starts equal to pageSize. getCount lowers it to the list size, and handler raises it by
		 * pageSize per loaded page.
		 */
		int connCount = 10;
		
		@Override
		public int getCount() {
			// getCount also clamps connCount itself, so 7 rows leave connCount at 7 for later
			// comparisons in handler.
			if (resultList.size() < connCount) {
				connCount = resultList.size();
			}
			return connCount;
		}

		@Override
		public Object getItem(int arg0) {
	
			// Returns the position itself, not the row's map.
			return arg0;
		}

		@Override
		public long getItemId(int position) {
	
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call; convertView is never reused.
			View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.favor_list_item, null);
			
			
			TextView txtjobseekerName = (TextView) view.findViewById(R.id.favorlist_name);
			TextView txtcreateOn = (TextView) view.findViewById(R.id.favorlist_time);
			TextView txtsex = (TextView) view.findViewById(R.id.favorlist_sex);
			TextView txtdiploma = (TextView) view.findViewById(R.id.favorlist_xl);
			TextView txtworkYear = (TextView) view.findViewById(R.id.favorlist_gzjy);
			TextView txtPostName = (TextView) view.findViewById(R.id.favorlist_qzyx);
			
			map = resultList.get(position);
			
			// Each put returns the value already stored, cast to String, and writes back its
			// string form.
			final String jobseekerAccountID = (String)map.put("jobseekerAccountID", map.get("jobseekerAccountID").toString());
			final String jobseekerName =(String)map.put("jobseekerName", map.get("jobseekerName").toString());
			String createOn = (String)map.put("createOn", map.get("createOn").toString());
			String sex = (String)map.put("sex", map.get("sex").toString());
			String diploma = (String)map.put("diploma", map.get("diploma").toString());
			String workYear = (String)map.put("workYear", map.get("workYear").toString());
			String postName1 = (String)map.put("Post1_Name", map.get("Post1_Name").toString());
			String postName2 = (String)map.put("Post2_Name", map.get("Post2_Name").toString());
			String postName3 = (String)map.put("Post3_Name", map.get("Post3_Name").toString());
			// A value in the form "yyyy-MM-ddTHH:mm:ss" becomes "yyyy-MM-dd HH:mm:ss", and only
			// the text before the first space is kept.
			createOn = createOn.replace("T", " ");
			createOn = createOn.split(" ")[0];
			
			txtworkYear.setText(workYear);
			txtjobseekerName.setText(jobseekerName);
			txtsex.setText(sex);
			txtcreateOn.setText(createOn);
			txtdiploma.setText(diploma);
			// With Post1 "A", Post2 "B" and Post3 "C", the label reads "A,B,C"; with Post3 empty
			// it reads "A,B". When Post1 is empty, Post2 and Post3 are joined without commas.
			if(!postName1.equals(""))
			{
				if(!postName3.equals("")){
					postName2 = ","+postName2+",";
				}
				else {
					postName2 = ","+postName2;
				}
			}
			txtPostName.setText(postName1+postName2+postName3);
			
			
			// The field is overwritten for each row. The listener uses the final locals captured
			// for this row, not the field.
			btnOperate = (ImageButton)view.findViewById(R.id.operate);
			btnOperate.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					final CharSequence[] items = {"发送招聘邀请","删除记录","取消操作"};
					AlertDialog.Builder altDlgBldr = new AlertDialog.Builder(FavoriteResume.this);
					altDlgBldr.setTitle("操作简历状态");
					// The dialog closes only by picking an item; the third item does nothing but
					// close it.
					altDlgBldr.setCancelable(false);
					altDlgBldr.setItems(items, new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int item) { 	
							switch (item) { 
							case 0:
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putString("jobseekerAccountID", jobseekerAccountID);
								intent.putExtras(bundle);
								intent.setClass(FavoriteResume.this, InvitedToInterview.class);
								FavoriteResume.this.startActivity(intent);
								break;
							case 1:
								SetStatesStatus(jobseekerAccountID,CtoAccountID,"DeleteFavorite");
								break;
							default:
								break;
							} 
						} 
					});
					altDlgBldr.show();
				}
			});
			// A tap anywhere on the row opens the detail screen with an empty "toudi" extra and
			// this row's account ID.
			view.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					map = resultList.get(position);
					String fromID = (String)map.put("jobseekerAccountID", map.get("jobseekerAccountID").toString());
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("toudi", "");
					bundle.putString("accountID", fromID);
					intent.putExtras(bundle);
					intent.setClass(FavoriteResume.this, ResumeDetail.class);
					startActivity(intent);
				}
			});
			
			return view;
		}	
	}
	
}
