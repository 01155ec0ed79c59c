/*
 * Shows a paged list of resumes that match a keyword and optional filters, fetched from a web
 * service as XML. onCreate loads the first page on a background thread through getListData, and
 * handler1 then installs it on the UI thread through setupViews and init. init adds a loading
 * footer and the scroll listener only when that page is full, and onScroll then fetches later
 * pages on mThread, passing the rows to handler. Row checkboxes build the comma-separated
 * cheAccountID that the favorite and interview buttons send, and a result from the filter screen
 * replaces the filter fields and reloads from page one through handlerShaixuan.
 */
package job.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.CompoundButton;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnScrollListener itself so that init can register this activity to notice when the
 * user reaches the end of the list.
 */
public class Talents extends Activity implements AbsListView.OnScrollListener {
	private ListView searchTalentView;
	/**
	 * All rows loaded so far, read by the adapter by position; a first-page load replaces it, and
	 * handler appends each later page.
	 */
	List<Map<String, Object>> resultList;
	private MyAdapter mMyAdapter = new MyAdapter();
	LinearLayout loadingLayout;
	private ProgressBar progressBar;
	/**
	 * Scratch reference to the row last touched by getView or a click handler, not a per-row
	 * store.
	 */
	Map<String, Object> map = new HashMap<String, Object>();
	private Button btnYqms;
	private Button btnFrsc;
	private Button btnSxjg;
	private TextView appMain;
	private TextView txtLeft;
	private LinearLayout appLeft;
	private LinearLayout appRight;
	private String StrKeyWord;
	/**
	 * Rows requested per call; also the fullness threshold in init and the step by which handler
	 * grows connCount.
	 */
	private int pageSize = 10;
	/**
	 * 1-based page number; getListData resets it and the paging thread increments it before each
	 * request.
	 */
	private int pageIndex = 1;
	private CheckBox cbTalents;
	/**
	 * Comma-separated ids of the checked rows, for example "12,40"; an empty value means nothing
	 * is chosen, which both action buttons test first.
	 */
	private String cheAccountID = "";
	private ProgressDialog progressDialog;
	/**
	 * The filter fields stay empty until the filter screen returns, and every search request sends
	 * them.
	 */
	private String sjiguang = "";
	private String sageto = "";
	private String sagefrom = "";
	private String ssex = "";
	private String sxueli = "";
	private String syuexin = "";
	private String sjinyan = "";
	private String stype = "";
	/**
	 * Prefix to which a row's photo value is appended to form the image address to download.
	 */
	private String photoFile = "http://www.jobsite.example/upload/photo/";

	/**
	 * Photo filter sent with every search until the filter screen supplies its own value.
	 */
	private String isPhoto  = "不限";

	private LinearLayout lyphoto;
	private Bitmap bitmapPhoto;

	/**
	 * Only the value "WIFI" enables photo downloads in the loaders and the photo area in getView.
	 */
	private String intentType;

	/**
	 * Layout parameters shared by the views that init builds for the loading footer.
	 */
	private ViewGroup.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

	private ViewGroup.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

	/** Called when the activity is first created. */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talents);
        SharedPreferences preferences=getSharedPreferences("IntentType", MODE_PRIVATE);
        // Read once at creation; null if nothing was ever stored under this key.
        intentType=preferences.getString("WifiState", null);
		Bundle bundleExtras = this.getIntent().getExtras();
		

		// The keyword becomes the search term for the first page and every later page.
		StrKeyWord = bundleExtras.getString("Keyword");

		String title = bundleExtras.getString("title");

		searchTalentView = (ListView) findViewById(R.id.talents_listview);

		btnYqms = (Button) findViewById(R.id.btn_yqjm);
		btnFrsc = (Button) findViewById(R.id.btn_frsc);
		btnSxjg = (Button) findViewById(R.id.btn_sxjg);

		appMain = (TextView) findViewById(R.id.app_center_text);
		txtLeft = (TextView) findViewById(R.id.app_left_text);
		appLeft = (LinearLayout) findViewById(R.id.app_left);
		appLeft.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();

			}
		});
		appRight = (LinearLayout) findViewById(R.id.app_right);
		appRight.setVisibility(View.GONE); // 隐藏右侧的功能键

		appMain.setText(title);
		txtLeft.setText(R.string.goback);

		// The dialog cannot be cancelled and stays up until handler1 dismisses it after the first
		// page is shown.
		progressDialog = ProgressDialog.show(Talents.this, "加载中...", "正在加载...",
				true, false);

		// The request runs off the UI thread; handler1 was created on the UI thread, so the views
		// are set up there.
		new Thread() {
			public void run() {
				resultList = getListData();
				handler1.sendEmptyMessage(0);
			};
		}.start();

		// 收藏简历
		btnFrsc.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// With nothing checked, only a toast is shown and no request is made.
				if (cheAccountID.equals("")) {
					Toast.makeText(getApplicationContext(), "请选择后再进行收藏操作!",
							Toast.LENGTH_SHORT).show();
				} else {
					SharedPreferences preferences = getSharedPreferences(
							"login", MODE_PRIVATE);

					// Stored in fields so that the background thread below can read them.
					companyID = preferences.getString("accountID", null);
					companyName = preferences.getString("companyName", null);

					// Only a stored, non-empty account id may save favorites; otherwise the Login
					// screen is opened.
					if (companyID != null && !companyID.equals("")) {
						progressDialog = ProgressDialog.show(Talents.this,
								"加载中...", "正在加载...", true, false);
						new Thread() {
							public void run() {
								// Sends the whole comma-separated id list in one call, with an
								// empty directory id and name.
								String webserviceString = WebserviceMethod
										.getWebservice(
												"http://www.jobsite.example:8081/AndroidWebService/AndroidWebService.asmx/Company_addFavorityResume",
												"_JobseekerAccountIDList",
												cheAccountID,
												"_favorityDirectoryID", "",
												"_favorityDirectoryName", "",
												"_CompanyID", companyID,
												"_CompanyName", companyName);
								try {
									// The reply wraps its payload in "d"; the FavoritesStatus text
									// is shown unchanged in the toast.
									JSONObject jsonObject = new JSONObject(webserviceString);
									jsonObject = jsonObject.getJSONObject("d");
									resultString = jsonObject
											.getString("FavoritesStatus");

								} catch (JSONException e) {
									e.printStackTrace();
									// Any parse failure, including a reply that is not JSON, shows
									// the network message instead.
									resultString = "操作失败,请检查网络！";
								}

								// scHandler runs on the UI thread, where it shows resultString and
								// closes the dialog.
								scHandler.sendEmptyMessage(0);
							};
						}.start();

					} else {

						Toast.makeText(getApplicationContext(),
								"请登录后再进行收藏操作!", Toast.LENGTH_SHORT).show();

						Intent intent = new Intent();
						intent.setClass(Talents.this, Login.class);
						startActivity(intent);

					}
				}

			}

		});

		// 筛选
		btnSxjg.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Intent it = new Intent();
				it.setClass(Talents.this, Screen.class);
				// Request code 10; onActivityResult switches only on the result code, so this code
				// is never checked.
				Talents.this.startActivityForResult(it, 10);

			}

		});

		// 邀请面试
		btnYqms.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (cheAccountID.equals("")) {
					Toast.makeText(getApplicationContext(), "请选择后再进行邀请操作!",
							Toast.LENGTH_SHORT).show();
				} else {
					SharedPreferences preferences = getSharedPreferences(
							"login", MODE_PRIVATE);
					String xmlAccountID = preferences.getString("accountID",
							null);
					// Inviting also needs a stored account id; all checked ids go to the next
					// screen as jobseekerAccountID.
					if (xmlAccountID != null && !xmlAccountID.equals("")) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("jobseekerAccountID", cheAccountID);
						intent.putExtras(bundle);
						intent.setClass(Talents.this, InvitedToInterview.class);
						startActivity(intent);
					} else {
						Toast.makeText(getApplicationContext(),
								"请登录后再进行邀请操作!", Toast.LENGTH_SHORT).show();

						Intent intent = new Intent();
						intent.setClass(Talents.this, Login.class);
						startActivity(intent);
					}
				}

			}

		});

	}

	/**
	 * Written by the favorite thread before it messages scHandler, which reads it.
	 */
	private String resultString;
	private String companyID;
	private String companyName;
	private Handler scHandler = new Handler() {
		public void handleMessage(Message msg) {
			Toast t = Toast.makeText(Talents.this, resultString,
					Toast.LENGTH_LONG);
			t.show();
			progressDialog.dismiss();
		}
	};

	/**
	 * A fresh adapter also resets connCount to 10, so each reload shows the list from its first
	 * page.
	 */
	private void setupViews() {

		mMyAdapter = new MyAdapter();
		searchTalentView.setAdapter(mMyAdapter);

	}

	/**
	 * Receives the end of the initial load; init then decides whether paging is enabled.
	 */
	private Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			setupViews();
			init();
			progressDialog.dismiss();
		}
	};

	/**
	 * Receives a filter reload; the new list comes in msg.obj, not through a field set by the
	 * thread.
	 */
	private Handler handlerShaixuan = new Handler() {

		public void handleMessage(Message msg) {
			resultList = (List<Map<String, Object>>) msg.obj;
			setupViews();
			init();
			progressDialog.dismiss();
		}

	};

	/**
	 * The thread fetching the next page; onScroll starts no second one while it is alive, and
	 * getListData joins it.
	 */
	private Thread mThread;
	// 通过webservice获取搜索到的简历数据 使用dom4j解析xml，并生成list
	public List<Map<String, Object>> getListData() {
		// Joining ensures that the thread's pageIndex increment cannot run after the reset below.
		try {
			if (mThread != null) {
				mThread.join(); // 等正在加载的下一页结束，再从第一页开始
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Always restarts at page one, so new filters apply from the first page.
		pageIndex = 1;

		List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
		// Arguments are alternating name and value pairs, with pageIndex and pageSize passed as
		// ints.
		String fStr = WebserviceMethod.getWebservice(
				"http://www.jobsite.example:8081/AndroidWebService/AndroidWebService.asmx/SearchResumeList",
				"Keyword", StrKeyWord,
				"pageIndex", pageIndex, "pageSize", pageSize, "birthPlace",
				sjiguang, "ageTo", sageto, "ageFrom", sagefrom, "sex", ssex,
				"xueli", sxueli, "yuexin", syuexin, "jinyan", sjinyan, "type",
				stype, "isPhoto", isPhoto);
		try {
			// Expected shape: root, then children holding NewDataSet elements, each holding ds
			// records; elements with other names are skipped.
			Document doc = DocumentHelper.parseText(fStr); // 解析xml
			Element root = doc.getRootElement();
			for (Iterator iter = root.elementIterator(); iter.hasNext();) {
				Element recordEle = (Element) iter.next();

				for (Iterator iters = recordEle
						.elementIterator("NewDataSet"); iters.hasNext();) {
					Element itemEle = (Element) iters.next();

					for (Iterator iters1 = itemEle.elementIterator("ds"); iters1
							.hasNext();) {
						Element itemEle1 = (Element) iters1.next();
						// A new local map for each record, separate from the map field.
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("accountId", itemEle1.elementText("accountId"));
						map.put("name", itemEle1.elementText("name"));
						map.put("sex", itemEle1.elementText("sex"));
						map.put("Post1_Name", itemEle1.elementText("Post1_Name"));
						map.put("Post2_Name", itemEle1.elementText("Post2_Name"));
						map.put("Post3_Name", itemEle1.elementText("Post3_Name"));
						map.put("workPlace1", itemEle1.elementText("workPlace1"));
						map.put("nowPlace", itemEle1.elementText("nowPlace"));
						map.put("photo", itemEle1.elementText("photo"));
						// The photo is downloaded only on WIFI and when its value is longer than
						// 10 characters; a 5-character value gets no "bitmap" entry.
						if ("WIFI".equals(intentType) && itemEle1.elementText("photo").length() > 10) {
							map.put("bitmap", WebserviceMethod.returnBitMap(photoFile + itemEle1.elementText("photo")));
						}
						resultList.add(map);
					}
				}
			}
		} catch (Exception e) {
			// On failure, rows parsed so far are kept; an unparsable reply returns an empty list.
			e.printStackTrace();
			Log.d("生成list出错", "list错误");
		}
		return resultList;
	}

	/**
	 * Receives each next page, sent with what set to 1.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				resultList.addAll((List<Map<String, Object>>) msg.obj);
				// Example: 10 rows and a connCount of 10, then a page of 4 gives 14 > 10, so
				// connCount becomes 20 and getCount clamps it to 14; a following empty page gives
				// 14 == 14, so the footer goes.
				if (mMyAdapter.connCount < resultList.size()) {
					mMyAdapter.connCount += pageSize;
				} else {
					searchTalentView.removeFooterView(loadingLayout);
				}
				mMyAdapter.notifyDataSetChanged();
				break;
			}
		};
	};

	/**
	 * A first page shorter than pageSize means there are no more pages, so no footer, scroll
	 * listener or item listener is set.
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

			// Setting the adapter again after adding the footer lets the ListView wrap the adapter
			// for the footer, which older platform versions need.
			searchTalentView.addFooterView(loadingLayout);
			searchTalentView.setAdapter(mMyAdapter);
			searchTalentView.setOnScrollListener(this);

			searchTalentView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Positions at or beyond getCount belong to the footer row and are
							// ignored.
							if (position >= mMyAdapter.getCount()) return;
							map = resultList.get(position);
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							String accountId = map.get("accountId").toString();
							// put returns the previous value, the same id string just read, so
							// ckAccountID equals accountId.
							String ckAccountID = (String) map.put("accountId", accountId);
							bundle.putString("accountID", ckAccountID);
							bundle.putString("toudi", "");
							intent.putExtras(bundle);
							intent.setClass(Talents.this, ResumeDetail.class);
							startActivity(intent);

						}

					});
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Loads only when the last item, including the footer, is visible, no paging thread is
		// running and a footer is present; removing the footer therefore stops paging.
		if ((firstVisibleItem + visibleItemCount != totalItemCount)
				|| ((mThread != null && mThread.isAlive())) || searchTalentView.getFooterViewsCount() == 0) {
			return;
		}
		// 滚动到底部时加载下一页
		mThread = new Thread() {
			public void run() {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				try {
					// Runs on the worker thread; the join in getListData orders this increment
					// before any reset.
					pageIndex++;
					String fStr = WebserviceMethod.getWebservice(
							"http://www.jobsite.example:8081/AndroidWebService/AndroidWebService.asmx/SearchResumeList",
							"Keyword",
							StrKeyWord, "pageIndex", pageIndex, "pageSize",
							pageSize, "birthPlace", sjiguang, "ageTo",
							sageto, "ageFrom", sagefrom, "sex", ssex, "xueli", sxueli, "yuexin",
							syuexin, "jinyan", sjinyan, "type", stype, "isPhoto", isPhoto);
					Document doc = DocumentHelper.parseText(fStr); // 解析xml
					Element root = doc.getRootElement();
					for (Iterator iter = root.elementIterator(); iter.hasNext();) {
						Element recordEle = (Element) iter.next();

						for (Iterator iters = recordEle
								.elementIterator("NewDataSet"); iters
								.hasNext();) {
							Element itemEle = (Element) iters.next();

							for (Iterator iters1 = itemEle.elementIterator("ds"); iters1
									.hasNext();) {
								Element itemEle1 = (Element) iters1.next();

								Map<String, Object> map = new HashMap<String, Object>();
								map.put("accountId",
										itemEle1.elementText("accountId"));
								map.put("name", itemEle1.elementText("name"));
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
								map.put("photo", itemEle1.elementText("photo"));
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
				// Rows are always sent, even when empty after a failure; an empty batch makes
				// handler remove the footer.
				Message message = new Message();
				message.what = 1;
				message.obj = rows;
				handler.sendMessage(message);
			};// end Run
		};
		mThread.start();

	}

	/**
	 * Left empty; the interface requires it.
	 */
	public void onScrollStateChanged(AbsListView arg0, int arg1) {

	}

	// 简历列表适配器
	private class MyAdapter extends BaseAdapter {
		/**
		 * Number of rows shown: it starts at 10, grows by pageSize in handler and is cut to the
		 * list size in getCount.
		 */
		int connCount = 10;

		public int getCount() {
			// Example: with 7 rows the count drops from 10 to 7 and stays there.
			if (resultList.size() < connCount) {
				connCount = resultList.size();
			}
			return connCount;
		}

		/**
		 * Returns the position, not the row; callers read resultList directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call and convertView is not reused, so each row gets
			// fresh listeners.
			View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.talents_item, null);
			
			TextView txtName;
			TextView txtSex;
			TextView txtPostName;		
			TextView txtWorkP1;
			TextView txtNowPlace;	
			ImageView imgPhoto;

			txtName = (TextView) view.findViewById(R.id.talents_name);
			txtSex = (TextView) view.findViewById(R.id.talents_sex);
			txtPostName = (TextView) view.findViewById(R.id.talents_qzyx);
			txtWorkP1 = (TextView) view.findViewById(R.id.talents_place);
			txtNowPlace = (TextView) view.findViewById(R.id.talents_home);
			// cbTalents and lyphoto are fields overwritten for every row, so they refer only to
			// the row built last.
			cbTalents = (CheckBox) view.findViewById(R.id.cb_talents);
			imgPhoto = (ImageView) view.findViewById(R.id.talents_photo);
			lyphoto = (LinearLayout) view.findViewById(R.id.lyphoto);


			map = resultList.get(position);
			String sName = map.get("name").toString();
			String sSex = map.get("sex").toString();
			String sPostName1 = map.get("Post1_Name").toString();
			String sPostName2 = map.get("Post2_Name").toString();
			String sPostName3 = map.get("Post3_Name").toString();
			String sWorkP1 = map.get("workPlace1").toString();
			String sNowPlace = map.get("nowPlace").toString();
			String photo = map.get("photo").toString();
			
			// Shows the photo area only on WIFI, the same condition under which the loaders
			// download bitmaps.
			if(intentType.equals("WIFI")){
				// visibility有三种：VISIBLE可见 INVISIBLE不可见，但占用布局空间，GONE完全不可见。 
				bitmapPhoto=(Bitmap) map.get("bitmap"); // 照片已随该行在加载线程中下载
				// Uses the same threshold of more than 10 characters as the download; shorter
				// values show the placeholder tphoto.
				if(photo.length()>10){
					try{
						imgPhoto.setImageBitmap(bitmapPhoto);
					}
					catch(Exception e){
						imgPhoto.setImageBitmap(bitmapPhoto);
					}

				}
				else{
					imgPhoto.setBackgroundResource(R.drawable.tphoto);
				}
				imgPhoto.setVisibility(View.VISIBLE);
			}else{
				imgPhoto.setVisibility(View.GONE);
				lyphoto.setVisibility(View.GONE);
			}

			// As in the item click handler, put hands back the same id string.
			final String ckAccountID = (String) map.put("accountId", map.get("accountId").toString());

			txtName.setText(sName);
			txtSex.setText(sSex);
			// Example: "Sales,Clerk,Driver" has 18 characters, more than 8, so it shows as
			// "Sales,C...".
			String strPost = sPostName1+","+sPostName2+","+sPostName3;
			if(strPost.length()<=8){
				txtPostName.setText(strPost);
			}else{
				strPost = strPost.substring(0, 7);
				txtPostName.setText(strPost+"...");
			}
			// A place longer than 5 characters keeps its first 3, for example "Guangzhou" becomes
			// "Gua...".
			if(sWorkP1.length() > 5){
				sWorkP1 = sWorkP1.substring(0, 3);
				txtWorkP1.setText(sWorkP1+"...");
			}else{
				txtWorkP1.setText(sWorkP1);
			}
			txtNowPlace.setText(sNowPlace);

			// Wrapping both sides in commas matches whole ids only, so 4 does not match 40; the
			// check is restored before the listener is attached, so it does not add the id again.
			cbTalents.setChecked(("," + cheAccountID + ",").contains("," + ckAccountID + ",")); // 重新生成的行保留勾选
			cbTalents.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton b, boolean bChecked) {
					if (bChecked) {
						if (cheAccountID.equals("")) {
							// The first id is added without a leading comma.
							cheAccountID = cheAccountID + ckAccountID;
						} else {
							cheAccountID = cheAccountID + "," + ckAccountID;
						}
					} else {
						// 从逗号分隔的列表中移除该ID
						String ids = ("," + cheAccountID + ",").replace(
								"," + ckAccountID + ",", ",");
						// Example: removing 12 from "4,12" gives ",4,12," then ",4," then "4";
						// removing 4 from "4" leaves "," of length 1, so the list becomes empty.
						cheAccountID = ids.length() > 1 ? ids.substring(1,
								ids.length() - 1) : "";
					}

				}
			});
			
			// Clicking anywhere on the row opens the detail screen for that row's id.
			view.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					map = resultList.get(position);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					String ckAccountID = (String) map.put("accountId", map.get("accountId").toString());
					bundle.putString("accountID", ckAccountID);
					bundle.putString("toudi", "");
					intent.putExtras(bundle);
					intent.setClass(Talents.this, ResumeDetail.class);
					startActivity(intent);					
				}
			});


			return view;
		}

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK reloads; any other result leaves the filters and the list unchanged.
		switch (resultCode) {
			case RESULT_OK: {
				// Each key from the filter screen overwrites the previous filter value.
				Bundle bundle = data.getExtras(); // 接收筛选资料
				sjiguang = bundle.getString("jiguang");
				sageto = bundle.getString("ageTo");
				sagefrom = bundle.getString("ageFrom");
				ssex = bundle.getString("sex");
				sxueli = bundle.getString("xueli");
				syuexin = bundle.getString("yuexin");
				sjinyan = bundle.getString("jinyan");
				stype = bundle.getString("type");
				isPhoto = bundle.getString("isPhoto");
				searchTalentView.removeFooterView(loadingLayout); // 没有页脚时不再加载下一页
				searchTalentView.setAdapter(null); // 重新加载期间列表不读正在替换的数据

				progressDialog = ProgressDialog.show(Talents.this, "加载中...",
						"正在加载...", true, false);

				// getListData first waits for any paging thread, then fetches page one;
				// handlerShaixuan shows the rows, and init adds the footer again if the page is
				// full.
				new Thread() {
					public void run() {
						handlerShaixuan.obtainMessage(0, getListData()).sendToTarget();
					};
				}.start();
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
			default:
				break;
		}
	}

}
