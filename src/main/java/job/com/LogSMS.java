/*
 * Shows a company's sent-SMS log as a paged list and opens SMSDetail for a tapped row. The first
 * page is fetched on a worker thread in onCreate; handler1 then binds MyAdapter and, through init,
 * adds a loading footer and scroll listener when that page is full. Scrolling to the footer starts
 * a single fetch thread for the next page, whose rows go to handler, which appends them to
 * resultList and raises MyAdapter.connCount. MyAdapter shows at most connCount rows of resultList,
 * so resultList, pageIndex and connCount change together.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class LogSMS extends Activity implements AbsListView.OnScrollListener {
	private TextView appMain;
	private TextView txtLeft;
	private LinearLayout appLeft;
	private LinearLayout appRight;
	private ProgressDialog progressDialog;
	private ListView ApplyFromListView;
	private MyAdapter mMyAdapter = new MyAdapter();
	List<Map<String, Object>> resultList;
	/**
	 * Shared scratch map written by getListData, onItemClick and getView; the scroll fetch thread
	 * uses its own local map instead.
	 */
	Map<String, Object> map = new HashMap<String, Object>();
	private int pageSize = 10;
	/**
	 * One-based page number sent to the service; the first load uses 1 and each scroll fetch adds
	 * one before its request.
	 */
	private int pageIndex = 1;
	private ProgressBar progressBar;
	private String CtoAccountID;

	private ViewGroup.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	private ViewGroup.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);
	LinearLayout loadingLayout;

	/**
	 * Remembers the running page fetch so onScroll can skip starting a second one.
	 */
	private Thread mThread;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applyforlist);

		ApplyFromListView = (ListView) findViewById(R.id.applyFor_listview);
		appMain = (TextView) findViewById(R.id.app_center_text);
		txtLeft = (TextView) findViewById(R.id.app_left_text);
		appLeft = (LinearLayout) findViewById(R.id.app_left);

		appLeft.setOnClickListener(new View.OnClickListener() {// 返回
					public void onClick(View v) {
						LogSMS.this.finish();
					}
				});

		appRight = (LinearLayout) findViewById(R.id.app_right);
		appRight.setVisibility(View.GONE);
		appMain.setText("短信发送记录");

		txtLeft.setText(R.string.goback);

		progressDialog = ProgressDialog.show(this, "加载中...", "正在加载...", true, false);
		new Thread() {
			public void run() {
				// getListData also assigns resultList itself; the return value is the same list.
				resultList = getListData();
				handler1.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * setupViews runs before init because init, on its footer path, sets the adapter again after
	 * adding the footer.
	 */
	private Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setupViews();
			init();
			progressDialog.dismiss();
		};
	};

	private void setupViews() {
		mMyAdapter = new MyAdapter();
		ApplyFromListView.setAdapter(mMyAdapter);
	}

	private void init() {
		// A first page shorter than pageSize means there is nothing more to load, so no footer or
		// scroll listener is installed; the rows open their SMS at any length.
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
			// Setting the adapter after addFooterView lets the list wrap it with the footer; older
			// platform versions need the footer added before the adapter is set.
			ApplyFromListView.setAdapter(mMyAdapter);
			// The scroll listener is registered only when the footer exists, so a short first page
			// never triggers paging.
			ApplyFromListView.setOnScrollListener(this);
		}
			ApplyFromListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// With the footer present, tapping it gives a position equal to the
							// adapter count, which is ignored here.
							if (position >= mMyAdapter.getCount()) return;
							map = resultList.get(position);
							// put returns the previous value, which is the ID string already
							// stored, so the map's content stays the same.
							String smsLogID = (String) map.put("SMSLogID", map
									.get("SMSLogID").toString());

							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("id", smsLogID);// 传送ID
							intent.putExtras(bundle);
							intent.setClass(LogSMS.this, SMSDetail.class);
							startActivity(intent);
						}
					});
	}

	// ListView显示的数据,动态的数据，应该是从服务器上获取的
	public List<Map<String, Object>> getListData() {
		resultList = new ArrayList<Map<String, Object>>();

		// The launching intent must carry extras with "toAccountID"; it is sent as CompanyID and
		// also reused by every later page fetch.
		CtoAccountID = getIntent().getExtras().getString("toAccountID");

		String apiRUL2 = "http://www.jobs-service.example:8081/AndroidWebService/AndroidWebService.asmx/GetCompanyLog_SMS";
		Object[] webServiceProps = { "CompanyID", CtoAccountID, "pageIndex",
				pageIndex, "pageSize", pageSize };
		// The reply is walked as root children, NewDataSet elements, then ds rows, each row giving
		// a map with four keys.
		String fStr = WebserviceMethod.getWebservice(apiRUL2, webServiceProps);

		try {
			Document doc = DocumentHelper.parseText(fStr);

			Element root = doc.getRootElement();

			Iterator iter = root.elementIterator();
			while (iter.hasNext()) {
				Element recordEle = (Element) iter.next();
				Iterator iters = recordEle.elementIterator("NewDataSet");
				while (iters.hasNext()) {
					Element recordEle1 = (Element) iters.next();
					Iterator iters1 = recordEle1.elementIterator("ds");
					while (iters1.hasNext()) {
						Element itemEle1 = (Element) iters1.next();
						// This writes the shared field, but only on the first-load thread, before
						// any adapter is bound.
						map = new HashMap<String, Object>();

						// 在key中插入想要存入的参数
						map.put("SMSLogID", itemEle1.elementText("SMSLogID"));
						map.put("mobile", itemEle1.elementText("mobile"));
						map.put("createOn", itemEle1.elementText("createOn"));
						map.put("contents", itemEle1.elementText("contents"));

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

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// This runs on the main thread, so after the first load resultList is only changed
				// here, never by the fetch thread.
				resultList.addAll((List<Map<String, Object>>) msg.obj);
				// connCount is how many rows the adapter shows. While it is below the
				// loaded rows it grows by 10, so 10 shown with 20 loaded gives 20. Otherwise no
				// new rows came, and the footer is removed.
				if (mMyAdapter.connCount < resultList.size()) {
					mMyAdapter.connCount += pageSize;
				} else {
					// A failed or empty page leaves connCount equal to the row count, so the
					// footer goes; onScroll then stops fetching because it checks for a footer.
					ApplyFromListView.removeFooterView(loadingLayout);
				}
				mMyAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}

		}
	};

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last visible row, counting the footer, is the last row of the list, while the footer is there.
		if ((firstVisibleItem + visibleItemCount) == totalItemCount && ApplyFromListView.getFooterViewsCount() > 0) { // 当前显示的最后一个item是总的item最后一个时执行

			// onScroll fires again and again while the footer stays in view, so this check keeps
			// to a single page fetch at once.
			if (mThread == null || !mThread.isAlive()) {
				mThread = new Thread() {
					@Override
					public void run() {
						List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
						try {
							// The increment comes before the request, so the first scroll fetch
							// asks for page 2, the next for page 3.
							pageIndex = pageIndex + 1;

							String apiRUL2 = "http://www.jobs-service.example:8081/AndroidWebService/AndroidWebService.asmx/GetCompanyLog_SMS";
							Object[] webServiceProps = { "CompanyID",
									CtoAccountID, "pageIndex", pageIndex,
									"pageSize", pageSize };
							String fStr = WebserviceMethod.getWebservice(
									apiRUL2, webServiceProps);

							Document doc = DocumentHelper.parseText(fStr);

							// 获得根节点
							Element root = doc.getRootElement();

							Iterator iter = root.elementIterator();
							while (iter.hasNext()) {
								Element recordEle = (Element) iter.next();

								Iterator iters = recordEle
										.elementIterator("NewDataSet");
								while (iters.hasNext()) {
									Element recordEle1 = (Element) iters.next();
									Iterator iters1 = recordEle1
											.elementIterator("ds");
									while (iters1.hasNext()) {
										Element itemEle1 = (Element) iters1
												.next();

										// A local map, so this worker thread never writes the
										// shared map field that getView and onItemClick use.
										Map<String, Object> map = new HashMap<String, Object>();

										map.put("SMSLogID", itemEle1
												.elementText("SMSLogID"));
										map.put("mobile", itemEle1
												.elementText("mobile"));
										map.put("createOn", itemEle1
												.elementText("createOn"));
										map.put("contents", itemEle1
												.elementText("contents"));

										// The handler adds the new rows; they stay hidden until it raises connCount.
										rows.add(map);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							Log.d("生成list出错", "list错误");
						}

						// The message is sent even after an exception, then with an empty list,
						// which leads the handler to remove the footer.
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

	/**
	 * Required by OnScrollListener; paging is driven from onScroll alone.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	private class MyAdapter extends BaseAdapter {
		/**
		 * Starts equal to pageSize, so at first the list shows at most one page of rows.
		 */
		int connCount = 10;

		public int getCount() {
			// Clamps to the rows actually loaded: with 25 rows and connCount at 30, it drops to 25
			// and stays there until the handler raises it.
			if (resultList.size() < connCount) {
				connCount = resultList.size();
			}
			return connCount;
		}

		public Object getItem(int position) {
			// Returns the position, not the row map; rows are read from resultList by position in
			// getView and onItemClick.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.sms_list_item, null);

			TextView txtContents = (TextView) view.findViewById(R.id.email_title);
			TextView txtMobile = (TextView) view.findViewById(R.id.email_name);
			TextView txtSendtime = (TextView) view
					.findViewById(R.id.email_sendtime);

			map = resultList.get(position);

			// Each row must hold all four values, since toString is called on each; put returns
			// the value already stored, so the map's content is unchanged.
			String id = (String) map.put("SMSLogID", map.get("SMSLogID").toString());
			String mobile = (String) map.put("mobile", map.get("mobile").toString());
			String createOn = (String) map.put("createOn", map.get("createOn")
					.toString());
			String contents = (String) map.put("contents", map.get("contents")
					.toString());

			// T is turned into a space and the value split on spaces, so an input shaped like
			// dateTtime keeps only the date part.
			String[] txtcreateOn = createOn.replace("T", " ").split(" ");
			createOn = txtcreateOn[0];

			// 内容预览最多显示16个字符
			txtContents.setText(contents.subSequence(0, Math.min(16, contents.length())) + "...");
			// The number is followed by a fixed label telling the user the row opens its detail.
			txtMobile.setText(mobile + "     [查看详细]");

			txtSendtime.setText(createOn);

			return view;
		}
	}

}
