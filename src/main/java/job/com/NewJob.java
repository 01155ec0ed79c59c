/*
 * Shows a paged list of résumé summaries fetched from a web service, and loads more pages as the
 * user scrolls to the end. onCreate shows a progress dialog and calls getListData on a worker
 * thread. handler1 then, on the main thread, installs MyAdapter and, when a full first page came
 * back, adds the loading footer plus the scroll and item-click listeners. onScroll asks for the
 * next page on another thread and hands its rows to handler, which appends them to resultList and
 * widens MyAdapter.connCount. resultList, pageIndex and the map field are shared between these
 * threads and the adapter.
 */
package job.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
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

public class NewJob extends Activity implements AbsListView.OnScrollListener {
	/**
	 * Replaced by setupViews before the list receives an adapter; handler reads this field, so by
	 * then it refers to that newer instance.
	 */
	private MyAdapter mMyAdapter = new MyAdapter();
	private ProgressBar progressBar;
	/**
	 * Built by getListData on the loading thread. Afterwards handler only appends to it, on the
	 * main thread. MyAdapter reads its rows by position.
	 */
	List<Map<String, Object>> resultList;

	private LinearLayout lyphoto;
	/**
	 * Prefix to which each row's photo value is appended for the bitmap download.
	 */
	private String photoFile = "http://www.jobportal.example/upload/photo/";
	/**
	 * Scratch map reused by getListData, the item-click listener and getView. Each one reassigns
	 * it before reading, so it only holds the last row touched.
	 */
	Map<String, Object> map = new HashMap<String, Object>();
	private ListView searchTalentView;
	private String companyName;
	private ProgressDialog progressDialog;
	private String resultString;
	private TextView appMain;
	private TextView txtLeft;
	private LinearLayout appLeft;
	private LinearLayout appRight;
	private Button btnYqms;
	private Button btnFrsc;
	private String StrKeyWord;
	/**
	 * Rows asked for per request. It is also the step by which connCount grows and the minimum
	 * first-page size that turns on paging in init.
	 */
	private int pageSize = 10;
	/**
	 * Page number, starting at 1. The scroll thread increments it before each request, so the
	 * first scroll asks for page 2.
	 */
	private int pageIndex = 1;
	private CheckBox cbTalents;

	private String cheAccountID = "";
	private String companyID;
	/**
	 * Read from shared preferences in onCreate. Only the value "WIFI" enables photo download and
	 * the photo column. getView calls equals on it, so it must be non-null once rows are drawn.
	 */
	private String intentType;
	private Bitmap bitmapPhoto;

	// layout
	private ViewGroup.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	private ViewGroup.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT);
	/**
	 * Footer holding the spinner and text. init creates it only when paging is enabled, and
	 * handler removes it when a page adds nothing.
	 */
	LinearLayout loadingLayout;

	/**
	 * Runs on the main thread once the first page is loaded. setupViews must come first, because
	 * init adds the footer and then sets mMyAdapter on the list again.
	 */
	private Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setupViews();
			init();
			progressDialog.dismiss();
		}
	};

	private Handler scHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast t = Toast.makeText(NewJob.this, resultString,
					Toast.LENGTH_LONG);
			t.show();
			progressDialog.dismiss();
		}
	};

	/**
	 * Runs on the main thread with each later page's rows, which it appends to the list.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 更新UI
			case 1:
				resultList.addAll((List<Map<String, Object>>) msg.obj);
				// connCount grows by 10, matching pageSize. For example, with 10 rows shown and a
				// second page bringing the list to 20, 10 < 20, so connCount becomes 20. getCount
				// then clamps it to the list size. A page that brings no new rows leaves connCount
				// equal to the list size, and the footer is removed.
				if (mMyAdapter.connCount < resultList.size()) {
					mMyAdapter.connCount = mMyAdapter.connCount + pageSize;
				} else {
					searchTalentView.removeFooterView(loadingLayout);
				}
				mMyAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newjob);

		// Null when the key is absent. getListData compares with "WIFI".equals, so a null value
		// simply skips photos there.
		intentType = getSharedPreferences("IntentType", MODE_PRIVATE).getString(
				"WifiState", null);
		// An empty keyword is sent with every request, so no keyword narrows the search.
		StrKeyWord = "";
		String title = "最新招聘";
		searchTalentView = (ListView) findViewById(R.id.talents_listview);
		appMain = (TextView) findViewById(R.id.app_center_text);
		txtLeft = (TextView) findViewById(R.id.app_left_text);
		appLeft = (LinearLayout) findViewById(R.id.app_left);
		appLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		appRight = (LinearLayout) findViewById(R.id.app_right);
		appRight.setVisibility(View.GONE);

		appMain.setText(title);
		txtLeft.setText(R.string.goback);
		// ===加载提示框
		progressDialog = ProgressDialog.show(NewJob.this, "加载中...", "正在加载...",
				true, false);
		// The network call and XML parsing run off the main thread. The result comes back through
		// handler1, which also dismisses the non-cancelable dialog.
		new Thread() {
			public void run() {
				resultList = getListData();
				handler1.sendEmptyMessage(0);
			}
		}.start();

	}

	/**
	 * Installs a fresh adapter whose connCount starts at 10; getCount clamps it to the number of
	 * loaded rows.
	 */
	private void setupViews() {
		mMyAdapter = new MyAdapter();
		searchTalentView.setAdapter(mMyAdapter);
	}

	/**
	 * Builds rows from the service's XML. Every child of the root is searched for NewDataSet
	 * elements, and each of their ds children becomes one map of string fields. Any exception,
	 * from the request or from parsing, is logged and ends the walk, and the rows added so far are
	 * returned, possibly none. This method also resets the resultList field to the new list.
	 */
	public List<Map<String, Object>> getListData() {
		resultList = new ArrayList<Map<String, Object>>();
		String wsURL = "http://www.jobportal.example:8081/AndroidWebService/AndroidWebService.asmx/SearchResumeList";
		// Sends the keyword, pageIndex and pageSize as name/value pairs, with empty or catch-all
		// values for the other filters.
		String fStr = WebserviceMethod.getWebservice(wsURL, "Keyword",
				StrKeyWord, "pageIndex", pageIndex, "pageSize", pageSize,
				"birthPlace", "", "ageTo", "", "ageFrom", "", "sex", "",
				"xueli", "", "yuexin", "", "jinyan", "", "type", "", "isPhoto",
				"不限");
		try {
			Document doc = DocumentHelper.parseText(fStr);

			Element root = doc.getRootElement();

			for (Iterator iter = root.elementIterator(); iter.hasNext();) {
				Element recordEle = (Element) iter.next();
				for (Iterator iters = recordEle.elementIterator("NewDataSet"); iters
						.hasNext();) {
					Element itemEle = (Element) iters.next();
					for (Iterator iters1 = itemEle.elementIterator("ds"); iters1
							.hasNext();) {
						Element itemEle1 = (Element) iters1.next();
						map = new HashMap<String, Object>();

						map.put("accountId", itemEle1.elementText("accountId"));
						map.put("name", itemEle1.elementText("name"));
						map.put("sex", itemEle1.elementText("sex"));
						map.put("Post1_Name", itemEle1.elementText("Post1_Name"));
						map.put("Post2_Name", itemEle1.elementText("Post2_Name"));
						map.put("Post3_Name", itemEle1.elementText("Post3_Name"));
						map.put("workPlace1", itemEle1.elementText("workPlace1"));

						map.put("nowPlace", itemEle1.elementText("nowPlace"));
						map.put("refreshDate",
								itemEle1.elementText("refreshDate"));
						map.put("photo", itemEle1.elementText("photo"));
						// The bitmap is fetched here on the loading thread, only when intentType
						// is "WIFI" and the photo value is longer than 10 characters, so getView
						// itself never downloads.
						if ("WIFI".equals(intentType) && itemEle1.elementText("photo").length() > 10) {
							map.put("bitmap", WebserviceMethod.returnBitMap(photoFile + itemEle1.elementText("photo")));
						}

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
	 * Paging is turned on only when the first load returned at least pageSize rows. With fewer
	 * rows, no footer, scroll listener or item-click listener is attached, and rows respond only
	 * to the click listener set in getView.
	 */
	private void init() {

		if (resultList.size() >= pageSize) {
			// ListView底部显示加载进度
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			// 进度圈
			progressBar = new ProgressBar(this);
			progressBar.setPadding(0, 0, 15, 0);
			Drawable dr = getResources().getDrawable(R.drawable.footer00);
			progressBar.setBackgroundDrawable(dr);
			layout.addView(progressBar, mLayoutParams);
			// 文字
			TextView textView = new TextView(this);
			textView.setText("加载中...");
			textView.setGravity(Gravity.CENTER_VERTICAL);
			layout.addView(textView, FFlayoutParams);
			// 整体居中
			layout.setGravity(Gravity.CENTER);
			loadingLayout = new LinearLayout(this);
			loadingLayout.addView(layout, mLayoutParams);
			loadingLayout.setGravity(Gravity.CENTER);

			// setAdapter is called again after addFooterView so the ListView wraps the adapter
			// together with the footer.
			searchTalentView.addFooterView(loadingLayout);
			searchTalentView.setAdapter(mMyAdapter);

			// 滚动
			searchTalentView.setOnScrollListener(this);

			// 监听ListView点击事件
			searchTalentView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The footer sits at position getCount(), so taps on it, or on any
							// position past the shown rows, are ignored.
							if (position >= mMyAdapter.getCount()) return;
							map = resultList.get(position);
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							// Map.put returns the previous value, which is the same accountId
							// string, so this line reads the id while rewriting it unchanged.
							bundle.putString("accountID", (String) map.put(
									"accountId", map.get("accountId")
											.toString()));
							bundle.putString("toudi", "");
							intent.putExtras(bundle);
							intent.setClass(NewJob.this, ResumeDetail.class);
							startActivity(intent);
						}
					});
		}
	}

	/**
	 * The thread running the current page request. onScroll starts a new one only when this is
	 * null or has finished.
	 */
	private Thread mThread;

	/**
	 * Fires when the last item, including the footer, is visible. For example, first 5 + visible 6
	 * == total 11 (10 rows plus the footer). The mThread check keeps only one page request running
	 * at a time; once the footer is removed, no more pages are asked for.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if ((firstVisibleItem + visibleItemCount == totalItemCount)
				&& (mThread == null || !mThread.isAlive()) && searchTalentView.getFooterViewsCount() > 0) {
			mThread = new Thread() {
				public void run() {
					List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
					try {
						// Incremented before the request, on this worker thread. A failed request
						// still advances it, so that page number is not requested again.
						pageIndex = pageIndex + 1;
						String wsURL = "http://www.jobportal.example:8081/AndroidWebService/AndroidWebService.asmx/SearchResumeList";
						String fStr = WebserviceMethod.getWebservice(wsURL,
								"Keyword", StrKeyWord, "pageIndex", pageIndex,
								"pageSize", pageSize, "birthPlace", "", "ageTo",
								"", "ageFrom", "", "sex", "", "xueli", "",
								"yuexin", "", "jinyan", "", "type", "",
								"isPhoto", "不限");
						Document doc = DocumentHelper.parseText(fStr);

						Element root = doc.getRootElement();

						for (Iterator iter = root.elementIterator(); iter
								.hasNext();) {
							Element recordEle = (Element) iter.next();
							for (Iterator iters = recordEle
									.elementIterator("NewDataSet"); iters
									.hasNext();) {
								Element itemEle = (Element) iters.next();
								for (Iterator iters1 = itemEle
										.elementIterator("ds"); iters1
										.hasNext();) {
									Element itemEle1 = (Element) iters1.next();
									// A local map, unlike getListData, so this thread never
									// touches the map field the main thread uses.
									Map<String, Object> map = new HashMap<String, Object>();

									map.put("accountId",
											itemEle1.elementText("accountId"));
									map.put("name",
											itemEle1.elementText("name"));
									map.put("sex", itemEle1.elementText("sex"));
									map.put("Post1_Name",
											itemEle1.elementText("Post1_Name"));
									map.put("Post2_Name",
											itemEle1.elementText("Post2_Name"));
									map.put("Post3_Name",
											itemEle1.elementText("Post3_Name"));
									map.put("workPlace1",
											itemEle1.elementText("workPlace1"));

									map.put("nowPlace",
											itemEle1.elementText("nowPlace"));
									map.put("refreshDate",
											itemEle1.elementText("refreshDate"));
									map.put("photo",
											itemEle1.elementText("photo"));
									if ("WIFI".equals(intentType) && itemEle1.elementText("photo").length() > 10) {
										map.put("bitmap", WebserviceMethod.returnBitMap(photoFile + itemEle1.elementText("photo")));
									}

									rows.add(map);
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						Log.d("生成list出错", "list错误");
					}

					// Posted whether or not the request and parsing succeeded, so handler always
					// learns that this request ended.
					Message message = new Message();
					message.what = 1;
					message.obj = rows;
					handler.sendMessage(message);
				}
			};
			mThread.start();
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Adapter over resultList that shows only the first connCount rows. handler raises connCount
	 * once per page, and getCount lowers it to the list size.
	 */
	private class MyAdapter extends BaseAdapter {

		/**
		 * Number of rows currently shown; it starts at one page.
		 */
		int connCount = 10;

		/**
		 * Clamps connCount down to the list size as a side effect. For example, with 7 rows
		 * loaded, connCount drops from 10 to 7 and stays there until handler raises it.
		 */
		public int getCount() {
			if (resultList.size() < connCount) {
				connCount = resultList.size();
			}
			return connCount;
		}

		/**
		 * Returns the position itself rather than the row map.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row view is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.newjob_item, null);

			TextView txtName = (TextView) view
					.findViewById(R.id.talents_name);
			TextView txtSex = (TextView) view
					.findViewById(R.id.talents_sex);
			TextView txtPostName = (TextView) view
					.findViewById(R.id.talents_qzyx);
			TextView txtWorkP1 = (TextView) view
					.findViewById(R.id.talents_place);
			TextView txtNowPlace = (TextView) view
					.findViewById(R.id.talents_home);
			TextView txtRTime = (TextView) view.findViewById(R.id.new_time);
			ImageView imgPhoto = (ImageView) view
					.findViewById(R.id.talents_photo);

			lyphoto = (LinearLayout) view.findViewById(R.id.lyphoto);

			map = resultList.get(position);
			// Each put returns the previous value, the same string, so these lines read the row
			// fields. Every field read here must be non-null in the row map, or toString throws.
			String sName = (String) map.put("name", map.get("name").toString());
			String sSex = (String) map.put("sex", map.get("sex").toString());
			String sPostName1 = (String) map.put("Post1_Name", map.get(
					"Post1_Name").toString());
			String sPostName2 = (String) map.put("Post2_Name", map.get(
					"Post2_Name").toString());
			String sPostName3 = (String) map.put("Post3_Name", map.get(
					"Post3_Name").toString());
			String sWorkP1 = (String) map.put("workPlace1", map
					.get("workPlace1").toString());
			String sNowPlace = (String) map.put("nowPlace", map.get("nowPlace")
					.toString());
			// 日期格式化
			String sRTime = (String) map.put("refreshDate", map.get(
					"refreshDate").toString());

			String photo = (String) map.put("photo", map.get("photo")
					.toString());
			// Formats refreshDate: each "T" becomes "/" and everything from the first "." is cut
			// off. Without a ".", indexOf returns -1 and substring throws, so the catch cuts at
			// the first "+" instead.
			try {
				sRTime = sRTime.replace("T", "/");
				int inof = sRTime.indexOf(".");
				sRTime = sRTime.substring(0, inof);
			} catch (Exception e) {
				sRTime = sRTime.replace("T", "/");
				int inof = sRTime.indexOf("+");
				sRTime = sRTime.substring(0, inof);
			}

			// Only "WIFI" shows the photo column; for any other value, both the image and its
			// container are hidden.
			if (intentType.equals("WIFI")) {
				bitmapPhoto = (Bitmap) map.get("bitmap"); // downloaded with the row on the loading thread
				// A photo value of 10 characters or fewer shows the R.drawable.tphoto background.
				// Longer values show the bitmap stored in the row.
				if (photo.length() > 10) {

					try {
						imgPhoto.setImageBitmap(bitmapPhoto);
					} catch (Exception e) {
						imgPhoto.setImageBitmap(bitmapPhoto);
					}
				} else {
					imgPhoto.setBackgroundResource(R.drawable.tphoto);
				}
				imgPhoto.setVisibility(View.VISIBLE);
			} else {
				imgPhoto.setVisibility(View.GONE);
				lyphoto.setVisibility(View.GONE);
			}

			// 赋值
			txtRTime.setText(sRTime);
			txtName.setText(sName);
			txtSex.setText(sSex);
			// The three post names are joined with commas whether or not each one is empty.
			txtPostName.setText(sPostName1 + "," + sPostName2 + ","
					+ sPostName3);
			txtWorkP1.setText(sWorkP1);
			txtNowPlace.setText(sNowPlace);
			// A click on the whole row opens ResumeDetail for this row's accountId. This works
			// whether or not init attached the list's item-click listener.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					map = resultList.get(position);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("accountID", (String) map.put("accountId",
							map.get("accountId").toString()));
					bundle.putString("toudi", "");
					intent.putExtras(bundle);
					intent.setClass(NewJob.this, ResumeDetail.class);
					startActivity(intent);
				}
			});
			return view;
		}
	}
}
