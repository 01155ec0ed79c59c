/*
 * Shows a paged list of résumés that a company account has browsed, and opens ResumeDetail for a
 * tapped row. onCreate loads page 1 on a worker thread; handler1 then installs MyAdapter and, if
 * that page was full, adds a loading footer and the scroll listener. Reaching the bottom of the
 * list starts a thread that fetches the next page and posts it to handler, which appends the rows
 * and either raises the adapter's visible count by pageSize or removes the footer. resultList,
 * pageIndex and the adapter's connCount are shared across these steps. SetStatesStatus sends a
 * state change and then reloads the list through setStatesHandler.
 */
package job.com;

import android.app.Activity;
import android.app.ProgressDialog;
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

public class CompanyBrowseResume extends Activity implements AbsListView.OnScrollListener {

	private TextView appMain, txtLeft;
	// 定义返回按钮显示区域
	private LinearLayout appLeft, appRight;
	// 定义ImageButton显示区域
	private ImageButton btnOperate;
	// 自定义的adapter
	private MyAdapter mMyAdapter = new MyAdapter();
	// 数据列表
	List<Map<String, Object>> resultList;
	// 单条数据
	Map<String, Object> map = new HashMap<String, Object>();
	// 定义一个listview
	private ListView ApplyFromListView;
	// 页面条数
	private int pageSize = 10;
	// 页面索引
	private int pageIndex = 1;
	//定义指定加载图层
	LinearLayout loadingLayout;
	// 设置一个线程变量用于加载多次请求数据
	private Thread mThread;
	// 设置一进度条
	private ProgressBar progressBar;
	//设置一个列表布局
	private ViewGroup.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);

	//声明进度条
	private ProgressDialog progressDialog;
	// 设置变量存储取消、不合适的接口
	private String setStatesSting;
	
	/**
	 * Fill-parent parameters used for the "加载中..." text inside the loading footer.
	 */
	private ViewGroup.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, 
			LinearLayout.LayoutParams.FILL_PARENT);
	//公司账号ID
	private String CtoAccountID;
	
	/**
	 * Must be started with an extras bundle holding "toAccountID"; getListData reads it with no
	 * null check.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applyforlist);
		ApplyFromListView = (ListView) findViewById(R.id.applyFor_listview);
		appMain = (TextView) findViewById(R.id.app_center_text);
		txtLeft = (TextView) findViewById(R.id.app_left_text);// 头部的返回
		//实例化返回键
		appLeft = (LinearLayout) findViewById(R.id.app_left);//头部的区域
		appLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		appRight = (LinearLayout) findViewById(R.id.app_right);
		appRight.setVisibility(View.GONE);
		appMain.setText("浏览过的简历");
		txtLeft.setText(R.string.goback);
		progressDialog = ProgressDialog.show(this, "加载中...", "正在加载...", true,false);
		new Thread() {
			public void run() {
				// getListData makes the network request, so it runs here and the handler does the
				// view work afterwards.
				resultList = getListData();
				handler1.sendEmptyMessage(0);
			};
		}.start();

	}

	/**
	 * setupViews creates the adapter first; init then adds the footer and sets that same adapter
	 * again so the list shows the footer with it.
	 */
	private Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			setupViews();
			init();
			progressDialog.dismiss();
			
		}
	};

	/**
	 * Runs after SetStatesStatus: reloads the current pageIndex through getListData on the main
	 * thread, rebuilds the adapter, and shows the status text returned by the server.
	 */
	private Handler setStatesHandler = new Handler(){
		public void handleMessage(Message msg) {
			resultList = getListData();
			setupViews();
			Toast.makeText(getApplicationContext(), setStatesSting, Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
			
		}
	};
	
	/**
	 * A new adapter starts again at connCount 10, and it is this instance that the paging handler
	 * updates later.
	 */
	private void setupViews() {
		mMyAdapter = new MyAdapter();
		ApplyFromListView.setAdapter(mMyAdapter);
	}

	/**
	 * Paging is set up only when the first page came back full: 10 rows with pageSize 10 adds the
	 * footer, scroll listener and item listener, while 7 rows adds none of them, so a short list
	 * never loads more.
	 */
	private void init() {
		if (resultList.size() >= pageSize) {
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			
			progressBar = new ProgressBar(this);
			progressBar.setPadding(0, 0, 15, 0);
			Drawable dr = getResources().getDrawable(R.drawable.footer00);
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
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// Positions at or beyond getCount belong to the footer row and are ignored.
					if (arg2 >= mMyAdapter.getCount()) return;
					map = resultList.get(arg2);
					// put returns the previous value, which equals the string being stored, so
					// fromID is the row's jobseekerID.
					final String fromID = (String) map.put("jobseekerID", map.get("jobseekerID").toString());
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("toudi", "");
					bundle.putString("accountID", fromID);
					intent.putExtras(bundle);
					intent.setClass(CompanyBrowseResume.this, ResumeDetail.class);
					startActivity(intent);
				}
			});
		}
	}
	
	/**
	 * Builds one map per ds element with seven fields, using the current pageIndex and pageSize;
	 * it overwrites the resultList field as well as returning it, and on any exception it returns
	 * the rows parsed up to that point.
	 */
	public List<Map<String, Object>> getListData() {
		resultList = new ArrayList<Map<String, Object>>();
		CtoAccountID = getIntent().getExtras().getString("toAccountID");
		String fStr = WebserviceMethod.getWebservice("http://www.jobsite.example:8081/AndroidWebService/AndroidWebService.asmx/GetCompanuyBrowseResume", "companyAccountID",CtoAccountID,"pageIndex",pageIndex,"pageSize",pageSize);
		try {
			Document doc = DocumentHelper.parseText(fStr);
			Element root = doc.getRootElement();
			Element recordEle;
			for (Iterator iter = root.elementIterator(); iter.hasNext();) {
				recordEle = (Element) iter.next();
				for (Iterator iters = recordEle.elementIterator("NewDataSet"); iters
						.hasNext();) {
					Element recordEles = (Element) iters.next();
					for (Iterator iters1 = recordEles.elementIterator("ds"); iters1
							.hasNext();) {
						Element itemEle1 = (Element) iters1.next();
						map = new HashMap<String, Object>();
						map.put("name", itemEle1.elementText("name"));
						map.put("createOn", itemEle1.elementText("createOn"));
						map.put("jobseekerID", itemEle1.elementText("jobseekerID"));
						map.put("sex", itemEle1.elementText("sex"));
						map.put("Post1_Name", itemEle1.elementText("Post1_Name"));
						map.put("Post2_Name", itemEle1.elementText("Post2_Name"));
						map.put("Post3_Name", itemEle1.elementText("Post3_Name"));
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
	 * method is added to the end of the service path, so it chooses which operation runs; the JSON
	 * reply's "d" object supplies FavoritesStatus, which later becomes the toast text.
	 */
	public void SetStatesStatus(final String jobseekerAccountID,final String companyAccountID,final String method){
		progressDialog = ProgressDialog.show(this, "设置中...", "正在设置...", true,false);
		new Thread() {
			public void run() {
				String setStates = WebserviceMethod.getWebservice("http://www.jobsite.example:8081/AndroidWebService/AndroidWebService.asmx/"+method,"jobseekerAccountID",jobseekerAccountID,"companyAccountID",companyAccountID);
				try {
					
					JSONObject jsonobject = new JSONObject(setStates).getJSONObject("d");
					setStatesSting = jsonobject.getString("FavoritesStatus");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Sent even when JSON parsing fails, so the dialog is always dismissed; in that
				// case setStatesSting keeps whatever value it held before.
				setStatesHandler.sendEmptyMessage(0);
			};
		}.start();
		
	}

	//定义handler
	
	private Handler handler = new Handler() {
		// Only what == 1 is expected, posted by the paging thread in onScroll.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// msg.obj is the rows list built by the paging thread and is appended as a whole.
				resultList.addAll((List<Map<String, Object>>) msg.obj);
				// Checked after the append: with connCount 10 and a page of 10 rows, 10 < 20
				// raises connCount to 20. An empty page leaves resultList at 10, so the footer is
				// removed and paging stops.
				if (mMyAdapter.connCount < resultList.size()) {
					mMyAdapter.connCount = mMyAdapter.connCount + pageSize;
				} else {
					ApplyFromListView.removeFooterView(loadingLayout);
				}
				mMyAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Loads only when the last row, footer included, is visible, no paging thread is alive, and
	 * the footer is still attached; removing the footer therefore ends all further loads.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 滚动到底部且没有正在加载时，加载下一页
		if ((firstVisibleItem + visibleItemCount) == totalItemCount
				&& (mThread == null || !mThread.isAlive()) && ApplyFromListView.getFooterViewsCount() > 0) {
			mThread = new Thread() {
				public void run() {
					List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
					try {
						// The index is advanced before the request, so a failed request still
						// moves on to the next page number.
						pageIndex = pageIndex + 1;
						String fStr = WebserviceMethod.getWebservice("http://www.jobsite.example:8081/AndroidWebService/AndroidWebService.asmx/GetCompanuyBrowseResume",
								"companyAccountID",CtoAccountID,"pageIndex",pageIndex,"pageSize",pageSize);
						Document doc = DocumentHelper.parseText(fStr);
						Element root = doc.getRootElement();
						Element recordEle;
						for (Iterator iter = root.elementIterator(); iter.hasNext();) {
							recordEle = (Element) iter.next();
							for (Iterator iters = recordEle.elementIterator("NewDataSet"); iters.hasNext();) {
								Element recordEles = (Element) iters.next();
								for (Iterator iters1 = recordEles.elementIterator("ds"); iters1.hasNext();) {
									Element itemEle1 = (Element) iters1.next();
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("name", itemEle1.elementText("name"));
									map.put("createOn", itemEle1.elementText("createOn"));
									map.put("jobseekerID", itemEle1.elementText("jobseekerID"));
									map.put("sex", itemEle1.elementText("sex"));
									map.put("Post1_Name", itemEle1.elementText("Post1_Name"));
									map.put("Post2_Name", itemEle1.elementText("Post2_Name"));
									map.put("Post3_Name", itemEle1.elementText("Post3_Name"));
									rows.add(map);
								}

							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.d("生成list出错", "list错误");
					}
					// Posted even when rows is empty; the handler then sees no growth and removes
					// the footer.
					Message message = new Message();
					message.what = 1;
					message.obj = rows;
					handler.sendMessage(message);
				};
			};
			mThread.start();

		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
	
	/**
	 * 自定义ListAdapter类
	 * 
	 */

	private class MyAdapter extends BaseAdapter {
		/**
		 * Number of rows the adapter exposes: it starts at one page, grows by pageSize for each
		 * loaded page, and getCount lowers it to resultList's size when fewer rows exist.
		 */
		int connCount = 10;

		@Override
		public int getCount() {
			// With connCount 10 and only 7 rows, getCount returns 7 and connCount stays 7 until
			// the handler raises it again.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is inflated again on every call instead of reusing convertView.
			View view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.browse_resume, null);
			TextView txtjobseekerName = (TextView) view
					.findViewById(R.id.myjob_name);
			TextView txtcreateOn = (TextView) view.findViewById(R.id.myjob_time);
			TextView txtsex = (TextView) view.findViewById(R.id.myjob_sex);
			TextView txtPostName = (TextView) view.findViewById(R.id.myjob_qzyx);
			
			map = resultList.get(position);
			// Each put returns the value already stored, so every local gets the row's own string;
			// every one of the seven fields must be non-null, or toString throws.
			final String jobseekerAccountID = (String) map.put("jobseekerID", map.get("jobseekerID").toString());
			final String jobseekerName = (String) map.put("name", map.get("name").toString());
			String createOn = (String) map.put("createOn", map.get("createOn").toString());
			final String sex = (String) map.put("sex", map.get("sex").toString());
			String postName1 = (String) map.put("Post1_Name", map.get("Post1_Name").toString());
			String postName2 = (String) map.put("Post2_Name", map.get("Post2_Name").toString());
			String postName3 = (String) map.put("Post3_Name", map.get("Post3_Name").toString());
			
			// 只保留日期部分
			String[] date_times = createOn.replace("T", " ").split(" ");
			createOn = date_times[0];
			txtjobseekerName.setText(jobseekerName);
			txtsex.setText(sex);
			txtcreateOn.setText(createOn);
			// Joins up to three post names with commas: three non-empty names give "a,b,c", and
			// only the first two give "a,b". When the first name is empty, no commas are added.
			if(!postName1.equals("")){
				if(!postName3.equals("")){
					postName2 =","+postName2+",";
				}else if(!postName2.equals("")){
					postName2 =","+postName2;
				}
			}
			txtPostName.setText(postName1+postName2+postName3);
			// The whole row opens ResumeDetail with the same extras as the item click listener in
			// init.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("toudi", "");
					bundle.putString("accountID", jobseekerAccountID);
					intent.putExtras(bundle);
					intent.setClass(CompanyBrowseResume.this,ResumeDetail.class);
					startActivity(intent);
				}
			});
			return view;
		}

	}

}
