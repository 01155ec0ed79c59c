/*
 * Shows a paged list of news items for the type ID and title passed in the launching intent. Each
 * page is fetched as XML on a background thread and handed to the UI thread through handlers.
 * onCreate starts the first load and handler1 binds it. The two sort buttons reload page one
 * through getListData and handler2. Scrolling onto the footer makes onScroll fetch the next page,
 * which handler appends. These paths share resultList, pageIndex, buOrderBy and mThread, and
 * MyAdapter's connCount caps how many rows show; tapping a row opens NewsDetail with its id.
 */
package job.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentHelper;

public class NewsList extends Activity implements AbsListView.OnScrollListener {
	private ViewGroup.LayoutParams mLayoutParams;
	private ViewGroup.LayoutParams FFlayoutParams;
	LinearLayout loadingLayout;
	private TextView appMain, txtLeft,txtRight;
	private LinearLayout appLeft,appRight;
	private ProgressDialog progressDialog;
	private ListView searchJobListView;
	private ProgressBar progressBar;
	private MyAdapter mMyAdapter = new MyAdapter();
	/**
	 * Shared scratch field that getListData, the adapter and both click handlers overwrite, so its
	 * contents only mean something right after the line that set it.
	 */
	Map<String, Object> map = new HashMap<String, Object>();
	/**
	 * Rows behind the list; replaced whole on the first load and on reorder, and appended to by
	 * the paging handler.
	 */
	List<Map<String, Object>> resultList;
	private int pageSize = 10;
	/**
	 * 1-based page last requested; getListData resets it to 1 and the paging thread increments it
	 * before each request.
	 */
	private int pageIndex = 1;
	/**
	 * Sent as orderBy; the two buttons switch it between "createOn" and "hits".
	 */
	private String buOrderBy = "createOn";
	private String buTypeID;
	private String buTitle;
	/**
	 * The paging thread now or last running; onScroll keeps at most one alive, and getListData
	 * joins it before resetting pageIndex.
	 */
	private Thread mThread;
	private ImageButton btnOrderTime,btnOrderCount;
	public NewsList() {
		// Wrap-content params for the footer's progress bar and its outer wrapper; the fill-parent
		// params below are used for the footer text.
		mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		FFlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
	}

	// 数据加载完后调用加载listview
	private Handler handler1 = new Handler() {
		// Runs after the worker thread has already stored resultList itself, so the message
		// carries no data.
		public void handleMessage(android.os.Message msg) {
			setupViews();
			init();
			progressDialog.dismiss();
		}
	};

	private Handler handler2 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Unlike handler1, the rows arrive in msg.obj; setupViews then swaps in a fresh
			// adapter whose connCount starts again at 10, and init re-adds the footer only if a
			// full page came back.
			resultList = (List<Map<String, Object>>) msg.obj;
			mMyAdapter.notifyDataSetChanged();
			setupViews();
			init();
			progressDialog.dismiss();
		}
	};
	

	// 滚动条移到最低端加载数据
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// getCount has already clamped connCount to the old size whenever that was
				// smaller, so this comparison tells whether new rows arrived. With pageSize 10 and
				// 20 rows shown, a page of 3 gives size 23; since 20 < 23, connCount becomes 30
				// and getCount trims it to 23. A later empty page leaves 23 == 23, the footer is
				// removed, and onScroll stops paging.
				resultList.addAll((List<Map<String, Object>>) msg.obj);
				if (mMyAdapter.connCount < resultList.size()) {
					mMyAdapter.connCount += pageSize;
					// 如果数量没变说明加载到最后不再显示滚动加载
				} else {
					searchJobListView.removeFooterView(loadingLayout);
				}
				mMyAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView; the custom header found below
		// takes the title bar's place.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newslist);
		appMain = (TextView) findViewById(R.id.app_center_text);
		txtLeft = (TextView) findViewById(R.id.app_left_text);
		txtRight = (TextView) findViewById(R.id.app_right_text);
		appLeft = (LinearLayout) findViewById(R.id.app_left);
		appLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		appRight = (LinearLayout) findViewById(R.id.app_right);
		appRight.setVisibility(View.GONE);
		appMain.setText("资讯列表");
		txtLeft.setText(R.string.goback);
		// The extras must be present; typeID and title go unchanged into every page request.
		Bundle bundle2 = this.getIntent().getExtras();  
		buTypeID=bundle2.getString("typeID");
		buTitle=bundle2.getString("title");
		
		btnOrderTime = (ImageButton) findViewById(R.id.btn_order_time);
		btnOrderCount = (ImageButton) findViewById(R.id.btn_order_count);
		

		btnOrderTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				buOrderBy = "createOn";
				searchJobListView.removeFooterView(loadingLayout); // 没有页脚时不再加载下一页
				searchJobListView.setAdapter(null); // 重新加载期间列表不读正在替换的数据
				progressDialog = ProgressDialog.show(NewsList.this, "加载中...",
						"正在加载...", true, false);

				new Thread() {
					public void run() {
						// getListData may block waiting for the paging thread, so it runs off the
						// UI thread and posts its list to handler2.
						handler2.obtainMessage(0, getListData()).sendToTarget();
					};
				}.start();

			}
		});
		btnOrderCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				buOrderBy = "hits";
				searchJobListView.removeFooterView(loadingLayout); // 没有页脚时不再加载下一页
				searchJobListView.setAdapter(null); // 重新加载期间列表不读正在替换的数据
				progressDialog = ProgressDialog.show(NewsList.this, "加载中...",
						"正在加载...", true, false);

				new Thread() {
					public void run() {
						handler2.obtainMessage(0, getListData()).sendToTarget();
					};
				}.start();

			}
		});
		/*** 加载数据 *****/
		searchJobListView = (ListView) findViewById(R.id.newslist);
		// The dialog cannot be cancelled; handler1 dismisses it once the first page is bound.
		progressDialog = ProgressDialog.show(this, "加载中...", "正在加载...", true,
				false);

		new Thread() {
			public void run() {

				// resultList is assigned here before the message is sent, which is why handler1
				// can read it directly.
				resultList = getListData();
				handler1.sendEmptyMessage(0);
			};
		}.start();
		/*** 加载数据 *****/
	}

	@Override
	protected void onDestroy() {
		progressDialog.dismiss(); // 屏幕重建时随本页关掉加载框，之后handler再关它也无妨
		super.onDestroy();
	}

	/*** 加载进度条放在数据列表的listview下面 *****/
	private void init() {
		// The footer, scroll listener and item click listener are added only when the first page
		// came back full (10 or more rows). A shorter result means no further page is requested,
		// and the adapter set by setupViews stays as it is.
		if (resultList.size() >= pageSize) {
			LinearLayout layout = new LinearLayout(NewsList.this);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			progressBar = new ProgressBar(NewsList.this);
			progressBar.setPadding(0, 0, 15, 0);
			progressBar.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.footer11));
			layout.addView(progressBar, mLayoutParams);
			TextView textView = new TextView(NewsList.this);
			textView.setText("加载中...");
			textView.setGravity(Gravity.CENTER_VERTICAL);
			layout.addView(textView, FFlayoutParams);
			layout.setGravity(Gravity.CENTER);
			loadingLayout = new LinearLayout(NewsList.this);
			loadingLayout.addView(layout, mLayoutParams);
			loadingLayout.setGravity(Gravity.CENTER);
			// The footer is added before setAdapter, an order older ListView versions require.
			searchJobListView.addFooterView(loadingLayout);
			searchJobListView.setAdapter(mMyAdapter);
			searchJobListView.setOnScrollListener(this);
			searchJobListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Positions at or past getCount belong to the footer row, which has no data
					// behind it.
					if (position >= mMyAdapter.getCount()) return;
					map = resultList.get(position);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// Map.put returns the value it replaces, so this passes the stored id text
					// while also writing its toString back into the map.
					bundle.putString("id",(String) map.put("id", map.get("id").toString()));
					intent.putExtras(bundle);
					intent.setClass(NewsList.this, NewsDetail.class);
					startActivity(intent);
				}

			});
		}
	}

	/*** 加载进度条放在数据列表的listview下面 *****/

	/**** 把从web service读取的数据加载到listview ****/
	private void setupViews() {
		// A new adapter on every full load makes connCount start again at 10.
		mMyAdapter = new MyAdapter();
		searchJobListView.setAdapter(mMyAdapter);
	}

	/**** 把从web service读取的数据加载到listview ****/

	public List<Map<String, Object>> getListData() {
		try {
			if (mThread != null) {
				mThread.join(); // 等正在加载的下一页结束，再从第一页开始
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Always restarts from page one, wherever earlier paging had reached.
		pageIndex = 1;
		List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
		// The arguments after the address alternate parameter name and value.
		String fStr = WebserviceMethod
				.getWebservice(
						"http://www.jobsite.example:8081/AndroidWebService/AndroidWebService.asmx/GetNewsList",
						"typeID",buTypeID,"title",buTitle,"pageIndex", pageIndex, "pageSize",
						pageSize,"orderBy",buOrderBy);

		try {
			org.dom4j.Document doc = DocumentHelper.parseText(fStr);

			org.dom4j.Element root = doc.getRootElement();

			// Rows are the ds elements inside NewDataSet elements under each child of the root;
			// elements with other names are passed over.
			for (Iterator iter = root.elementIterator(); iter.hasNext();) {
				org.dom4j.Element recordEle = (org.dom4j.Element) iter.next();

				for (Iterator iters = recordEle.elementIterator("NewDataSet"); iters
						.hasNext();) {
					org.dom4j.Element itemEle = (org.dom4j.Element) iters
							.next();
					for (Iterator iters1 = itemEle.elementIterator("ds"); iters1
							.hasNext();) {
						org.dom4j.Element itemEle1 = (org.dom4j.Element) iters1
								.next();
						map = new HashMap<String, Object>();// 初始化
						map.put("id", itemEle1
								.elementText("id"));
						map.put("title", itemEle1
								.elementText("title"));
						map.put("detail", itemEle1
								.elementText("detail"));
						map.put("hits", itemEle1
								.elementText("hits"));
						resultList.add(map);
					}
				}
			}

		} catch (Exception e) {
			// A fetch or parse failure is only logged; rows gathered before it are still returned,
			// possibly none.
			e.printStackTrace();
			Log.d("生成list出错", "list错误");
		}
		return resultList;

	}

	/*************** 滚动显示加载数据 **************/
	@Override
	public void onScroll(AbsListView arg0, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer, so this holds once the footer is on screen.
		// Requiring a footer stops paging after the last page and while a reorder is loading.
		if (firstVisibleItem + visibleItemCount == totalItemCount && searchJobListView.getFooterViewsCount() > 0) {
			// Repeated scroll events are ignored while a page request is still alive.
			if (mThread == null || !mThread.isAlive()) {
				mThread = new Thread() {
					public void run() {
						List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
						try {
							// Incremented on this worker thread; getListData joins the thread
							// before setting pageIndex back to 1.
							pageIndex = pageIndex + 1;
							String fStr = WebserviceMethod
									.getWebservice(
											"http://www.jobsite.example:8081/AndroidWebService/AndroidWebService.asmx/GetNewsList",
											"typeID",buTypeID,"title",buTitle,"pageIndex", pageIndex, "pageSize",
											pageSize,"orderBy",buOrderBy);
							org.dom4j.Document doc = DocumentHelper.parseText(fStr);

							org.dom4j.Element root = doc.getRootElement();

							for (Iterator iter = root.elementIterator(); iter
									.hasNext();) {
								org.dom4j.Element recordEle = (org.dom4j.Element) iter
										.next();

								for (Iterator iters = recordEle
										.elementIterator("NewDataSet"); iters
										.hasNext();) {
									org.dom4j.Element itemEle = (org.dom4j.Element) iters
											.next();
									for (Iterator iters1 = itemEle
											.elementIterator("ds"); iters1
											.hasNext();) {
										org.dom4j.Element itemEle1 = (org.dom4j.Element) iters1
												.next();
										Map<String, Object> map = new HashMap<String, Object>();// 初始化
										map.put("id", itemEle1
												.elementText("id"));
										map.put("title", itemEle1
												.elementText("title"));
										map.put("detail", itemEle1
												.elementText("detail"));
										map.put("hits", itemEle1
												.elementText("hits"));
										rows.add(map);
									}
								}

							}

						} catch (Exception e) {
							e.printStackTrace();
							Log.d("生成list出错", "list错误");
						}

						// An empty list is still sent, and that is how handler detects the end of
						// the data.
						Message message = new Message();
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

	private class MyAdapter extends BaseAdapter {
		/**
		 * Number of rows the list shows; it starts at one page, grows by pageSize for each page
		 * loaded, and getCount clamps it to resultList.size().
		 */
		int connCount = 10;

		@Override
		public int getCount() {
			// Example: a first load of 4 rows drops connCount from 10 to 4, so 4 items show.
			if (resultList.size() < connCount){
				connCount=resultList.size();
			}
			return connCount;
		}

		@Override
		public Object getItem(int position) {
			// Item and id are just the position; the click handlers read resultList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row and fills it from resultList at this position.
			View view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.newslistitem, null);
			TextView txtNewsCount = (TextView) view
					.findViewById(R.id.newscount);

			TextView txtTitle = (TextView) view
					.findViewById(R.id.newstitle);
			TextView txtNewsContent = (TextView) view
					.findViewById(R.id.newscontent);
			map = resultList.get(position);

			// put returns the old value, so each text shown is the stored value, which is also
			// replaced by its own toString.
			String txtNewsCountValue = (String) map
					.put("hits", map.get("hits").toString());

			String txtNewsContentValue = (String) map.put("detail", map
					.get("detail").toString());

			String txtTitleValue = (String) map.put("title", map
					.get("title").toString());

			txtNewsCount.setText(txtNewsCountValue);
			txtTitle.setText(txtTitleValue);
			txtNewsContent.setText(txtNewsContentValue);
			// Opens the detail page the same way as the list's item click listener, and also
			// covers the case where init set no listener because the first page was short.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					map = resultList.get(position);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("id",(String) map.put("id", map.get("id").toString()));
					intent.putExtras(bundle);
					intent.setClass(NewsList.this, NewsDetail.class);
					startActivity(intent);
				}
			});

			return view;
		}

	}

}
