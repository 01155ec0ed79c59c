/*
 * Shows the job applications a company account has received, loaded ten at a time from a web
 * service, and lets the user filter them by state, change an application's state, delete it, or
 * open a resume. onCreate loads page 1 on a worker thread, then handler1 binds MyAdapter and init
 * builds the loading footer. Scrolling down to the footer runs onScroll, whose worker posts the
 * next page to handler, which appends it to resultList. Filter choices go through loadResume and
 * handler2, and state changes go through SetStatesStatus and setStatesHandler; both reload page 1
 * and bind a fresh adapter. mThread holds the latest worker: onScroll starts no new page while it
 * is alive, and each reload joins it before fetching.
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
 * The activity is its own scroll listener, so onScroll decides when the next page is requested.
 */
public class ApplyforList extends Activity implements AbsListView.OnScrollListener{
	private ListView ApplyFromListView;
	private ImageButton btnOperate;
	private String toAccountID;
	private String setStates;
	private String setStatesSting;
	private TextView appMain,txtLeft, txtRight;
	private LinearLayout appLeft, appRight;
	/**
	 * Replaced by setupViews after every load or reload, which resets connCount to its starting
	 * value.
	 */
	private MyAdapter mMyAdapter = new MyAdapter();
	LinearLayout loadingLayout;
	/**
	 * Rows of every page loaded so far, each a map keyed by the XML element names that getListData
	 * reads.
	 */
	List<Map<String, Object>> resultList;
	/**
	 * Scratch map shared by getView and the click handlers; each of them overwrites it with the
	 * row it is working on.
	 */
	Map<String, Object> map = new HashMap<String, Object>();
	private ProgressDialog progressDialog;
	/**
	 * Sent to the server as the page size; handler and init also compare against it to tell a full
	 * page from the last, short one.
	 */
	private int pageSize = 10;
	/**
	 * The most recent worker thread, whether it is a page load or a reload.
	 */
	private Thread mThread;
	/**
	 * The last page requested; onScroll raises it before each request, and every reload sets it
	 * back to 1.
	 */
	private int pageIndex = 1;
	private ProgressBar progressBar;
	private ViewGroup.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	private ViewGroup.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);
	/**
	 * Set by getListData from the intent and reused by onScroll, so later pages ask for the same
	 * account as the first.
	 */
	private String CtoAccountID;
	/**
	 * Runs once, after the first load; setupViews comes before init so that init's addFooterView
	 * and setAdapter act on the new adapter.
	 */
	private Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setupViews();
			init();
			progressDialog.dismiss();
		}
	};
	/**
	 * Used after a filter change: the list getListData loaded on the worker thread takes resultList's
	 * place here on the main thread, the footer is back even if the page loaded before removed it,
	 * and a new adapter is bound.
	 */
	private Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			resultList = (List<Map<String, Object>>) msg.obj;
			ApplyFromListView.removeFooterView(loadingLayout);
			ApplyFromListView.addFooterView(loadingLayout);
			mMyAdapter.notifyDataSetChanged();
			setupViews();
			progressDialog.dismiss();
		}
	};
	private Handler setStatesHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Page 1, reloaded on the worker thread so the changed state is shown, takes resultList's
			// place; the footer is back, so paging goes on from it, and the adapter is rebuilt.
			resultList = (List<Map<String, Object>>) msg.obj;
			ApplyFromListView.removeFooterView(loadingLayout);
			ApplyFromListView.addFooterView(loadingLayout);
			setupViews();
			Toast.makeText(getApplicationContext(), setStatesSting, Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
		}
	};
	/**
	 * Receives what = 1 from onScroll's worker; no other code here sends to it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				resultList.addAll((List<Map<String, Object>>) msg.obj);
				int last = mMyAdapter.connCount;
				int size = resultList.size();
				// Example: with connCount 10 and 10 rows, a full page of 10 gives size 20, so
				// connCount becomes 20 and the footer stays. A page of 4 gives size 14; connCount
				// becomes 20 and the footer is removed, and getCount later clamps connCount to 14.
				// A page of 0 also removes the footer, which ends paging.
				if (mMyAdapter.connCount <= resultList.size()) {
					mMyAdapter.connCount += pageSize;
					if (size - last < pageSize) {
						ApplyFromListView.removeFooterView(loadingLayout);
					}
				} else {
					ApplyFromListView.removeFooterView(loadingLayout);
				}
				mMyAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applyforlist);
		ApplyFromListView=(ListView)findViewById(R.id.applyFor_listview);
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
		
		txtRight.setText("筛选");
		appRight = (LinearLayout) findViewById(R.id.app_right);
		appRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Indexes 0 to 5 pick a filter, and an empty string means no filter; index 6
				// ("取消") matches no case and changes nothing.
				final CharSequence[] items = { "全部", "最新收到的简历", "已通知面试", "已面试", "面试未通过", "不予考虑", "取消" };
				AlertDialog.Builder altDlgBldr = new AlertDialog.Builder(ApplyforList.this);
				altDlgBldr.setTitle("筛选收到的求职简历");
				altDlgBldr.setCancelable(false);
				altDlgBldr.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						// Each case clears paging, starts the reload, and adds the footer at once;
						// loadResume first removed it, and handler2 removes it and adds it again,
						// so only one footer is attached.
						case 0:// 全部
							setStates = "";
							pageIndex = 1;
							loadResume();
							ApplyFromListView.addFooterView(loadingLayout);
							break;
						case 1:// 未查看
							setStates = "未查看";
							pageIndex = 1;
							loadResume();
							ApplyFromListView.addFooterView(loadingLayout);
							break;
						case 2:// 已通知面试
							setStates = "已通知面试";
							pageIndex = 1;
							loadResume();
							ApplyFromListView.addFooterView(loadingLayout);
							break;
						case 3:// 已面试
							setStates = "已面试";
							pageIndex = 1;
							loadResume();
							ApplyFromListView.addFooterView(loadingLayout);
							break;
						case 4:// 面试未通过
							setStates = "面试未通过";
							pageIndex = 1;
							loadResume();
							ApplyFromListView.addFooterView(loadingLayout);
							break;
						case 5:// 不予考虑
							setStates = "不予考虑";
							pageIndex = 1;
							loadResume();
							ApplyFromListView.addFooterView(loadingLayout);
							break;
						}
					}
				});
				altDlgBldr.show();
			}
		});
		appMain.setText(R.string.person_first_3);
		txtLeft.setText(R.string.goback);
		// Not cancelable by the user; handler1 dismisses it once the first page is bound.
		progressDialog = ProgressDialog.show(this, "加载中...", "正在加载...", true, false);
		new Thread() {
			public void run() {
				// The first load is always unfiltered.
				setStates = "";
				resultList = getListData();
				handler1.sendEmptyMessage(0);
			}
		}.start();
	}
	/**
	 * A new adapter starts connCount at 10 again, so after any reload only the first page is
	 * counted until handler widens it.
	 */
	private void setupViews() {
		mMyAdapter = new MyAdapter();
		ApplyFromListView.setAdapter(mMyAdapter);
	}
	private void init() {
		// The footer is always built, as every filter choice adds it, and scroll paging runs while it is
		// shown; it is shown, and item clicks are set up, only when the first page came back full (else
		// there is no more to page in).
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			progressBar = new ProgressBar(this);
			progressBar.setPadding(0, 0, 15, 0);
			Drawable dr = this.getResources().getDrawable(R.drawable.footer00);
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
		ApplyFromListView.setOnScrollListener(this);
		// A first page shorter than pageSize means there is nothing more to load, so no footer is
		// added and onScroll never requests page 2.
		if (resultList.size() >= pageSize) {
			ApplyFromListView.addFooterView(loadingLayout);
			// The adapter is set again after addFooterView, so the list is bound with the footer
			// already in place.
			ApplyFromListView.setAdapter(mMyAdapter);
			ApplyFromListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// Positions at or past getCount belong to the footer, so clicking it does
					// nothing.
					if (arg2 >= mMyAdapter.getCount()) return;
					map = resultList.get(arg2);
					// map.put returns the value it replaces, so each of these calls yields the
					// field's current text and stores that text back under the same key.
					String fromID = String.valueOf(map.put("fromAccountID", map.get("fromAccountID").toString()));
					String hireID = String.valueOf(map.put("toHireID", map.get("toHireID").toString()));
					String states = String.valueOf(map.put("States", map.get("States").toString()));
					if(states.equals("未查看")){
						// An unviewed application is marked "已查看" before its resume opens;
						// SetStatesStatus then reloads page 1 in the background.
						SetStatesStatus(hireID,toAccountID, fromID,"已查看","UpdateApplyForStates","states");
					}
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The timestamp is cut at its "T" or first space, so a value in date-T-time
					// form keeps only its date part.
					String appTime = String.valueOf(map.put("createOn", map.get("createOn").toString()));
					String splitString = appTime.replace("T", " ");
					String[] lists = splitString.split(" ");
					String appStringTime = lists[0];
					String toudi = "\n投递时间：" + appStringTime + "\n投递职位：" +
					String.valueOf(map.put("toHireName", map.get("toHireName").toString()));
					bundle.putString("accountID", fromID);
					bundle.putString("toudi", toudi);
					intent.putExtras(bundle);
					intent.setClass(ApplyforList.this, ResumeDetail.class);
					startActivity(intent);
				}
			});
		}
	}
	/**
	 * Always fetches page 1 with the current setStates filter into a new list, which callers put in
	 * resultList, so reloads restart paging. It requires a "toAccountID" extra in the starting intent.
	 */
	public List<Map<String, Object>> getListData() {
		// This local list shadows the field; callers decide where the result is stored.
		List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
		// 企业
		Bundle bundle = getIntent().getExtras();
		CtoAccountID = bundle.getString("toAccountID");
		String fStr = WebserviceMethod.getWebservice(
				"http://www.recruit.example:8081/AndroidWebService/AndroidWebService.asmx/GetCompanuyApplyForList",
				"toAccountID", CtoAccountID, "pageIndex", 1, "pageSize", pageSize, "states",setStates);
		try {
			// 将fStr转化为xml
			Document doc = DocumentHelper.parseText(fStr);
			// 得到根元素
			Element root = doc.getRootElement();
			// 得到根元素下的子节点
			Iterator iter = root.elementIterator();
			// 遍历子节点
			while (iter.hasNext()) {
				Element recordEle = (Element) iter.next();
				Iterator iters = recordEle.elementIterator("NewDataSet");
				while (iters.hasNext()) {
					Element recordEle1 = (Element) iters.next();
					Iterator iters1 = recordEle1.elementIterator("ds");
					while (iters1.hasNext()) {
						Element itemEle1 = (Element) iters1.next();
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("fromAccountID", itemEle1.elementText("fromAccountID"));
						map.put("fromJobseekerName", itemEle1.elementText("fromJobseekerName"));
						map.put("toHireName", itemEle1.elementText("toHireName"));
						map.put("States", itemEle1.elementText("States"));
						map.put("createOn", itemEle1.elementText("createOn"));
						map.put("toHireID", itemEle1.elementText("toHireID"));
						map.put("toAccountID", itemEle1.elementText("toAccountID"));
						map.put("department", itemEle1.elementText("department"));
						map.put("StatesSetOn", itemEle1.elementText("StatesSetOn"));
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
	 * Runs the update on a worker thread, which then reloads page 1 once a running page load is done;
	 * setStatesHandler always runs afterwards, so the progress dialog is dismissed even when the reply
	 * cannot be parsed.
	 */
	public void SetStatesStatus(final String toHireID,final String toAccountID ,final String fromAccountID,
			final String states, final String method,final String parameterName) {
		// Dismissed by setStatesHandler once page 1 has been reloaded.
		progressDialog = ProgressDialog.show(this, "设置中...", "正在设置...", true, false);
		final Thread running = mThread; // 正在加载的一页先加载完，加载期间滚动不再请求新页
		mThread = new Thread() {
			public void run() {
				String reply = WebserviceMethod.getWebservice(
				"http://www.recruit.example:8081/AndroidWebService/AndroidWebService.asmx/" + method,
				"toHireID",toHireID,
				"toAccountID", toAccountID, "fromAccountID", fromAccountID,parameterName,states);
			
				// The reply is read as JSON, with the message to show in d.FavoritesStatus; if
				// that lookup fails, a fixed network-error text is shown in the toast instead.
				try {
					// 从返回的d对象中取出FavoritesStatus
					JSONObject jsonobject = new JSONObject(reply);
					JSONObject jsonobject1 = jsonobject.getJSONObject("d");
					setStatesSting = jsonobject1.getString("FavoritesStatus");
				} catch (JSONException e) {
					e.printStackTrace();
					setStatesSting = "操作失败,请检查网络！";
				}
				try {
					// If the join is interrupted, the wait is dropped and the reload goes ahead at
					// once.
					if (running != null) running.join();
				} catch (InterruptedException e) {
				}
				// Paging after the reload starts over, so the next onScroll asks for page 2.
				pageIndex = 1;
				setStatesHandler.obtainMessage(0, getListData()).sendToTarget();
			}
		};
		mThread.start();
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer, so this fires when the footer scrolls into view. It
		// also needs no worker alive and the footer still attached; removing the footer is what
		// stops paging.
		if((firstVisibleItem + visibleItemCount == totalItemCount) && ((mThread == null) || (!mThread.isAlive())) && ApplyFromListView.getFooterViewsCount() > 0) {
			mThread = new Thread() {
				public void run() {
					List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
					try {
						// The index goes up before the request, so a failed page still counts as
						// requested and is not asked for again.
						pageIndex = pageIndex + 1;
						String fStr = WebserviceMethod.getWebservice(
								"http://www.recruit.example:8081/AndroidWebService/AndroidWebService.asmx/GetCompanuyApplyForList",
								"toAccountID", CtoAccountID, "pageIndex", pageIndex, "pageSize", pageSize, "states",setStates);
						// 将fStr转化为xml
						Document doc = DocumentHelper.parseText(fStr);
						// 得到根元素
						Element root = doc.getRootElement();
						// 得到根元素下的子节点
						Iterator iter = root.elementIterator();
						// 遍历子节点
						while (iter.hasNext()) {
							Element recordEle = (Element) iter.next();
							Iterator iters = recordEle.elementIterator("NewDataSet");
							while (iters.hasNext()) {
								Element recordEle1 = (Element) iters.next();
								Iterator iters1 = recordEle1.elementIterator("ds");
								while (iters1.hasNext()) {
									Element itemEle1 = (Element) iters1.next();
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("fromAccountID", itemEle1.elementText("fromAccountID"));
									map.put("fromJobseekerName", itemEle1.elementText("fromJobseekerName"));
									map.put("toHireName", itemEle1.elementText("toHireName"));
									map.put("States", itemEle1.elementText("States"));
									map.put("createOn", itemEle1.elementText("createOn"));
									map.put("toHireID", itemEle1.elementText("toHireID"));
									map.put("toAccountID", itemEle1.elementText("toAccountID"));
									map.put("department", itemEle1.elementText("department"));
									map.put("StatesSetOn", itemEle1.elementText("StatesSetOn"));
									// The page's rows go to handler, which appends them to resultList
									// on the main thread and widens connCount so the adapter shows them.
									rows.add(map);
								}
							}
						}
					} catch (Exception e) {
						// The rows gathered so far, often none, are still posted; a short list
						// makes handler remove the footer, which stops paging.
						e.printStackTrace();
						Log.d("生成list出错", "list错误");
					}
					Message message = new Message();
					message.what = 1;
					message.obj = rows;
					handler.sendMessage(message);
				}
			};
			mThread.start();
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	private void loadResume() {
		ApplyFromListView.removeFooterView(loadingLayout); // 筛选随后重新加上页脚，只留一个
		progressDialog = ProgressDialog.show(this, "加载中...", "正在加载...", true, false);
		final Thread running = mThread; // 正在加载的一页先加载完，加载期间滚动不再请求新页
		mThread = new Thread() {
			public void run() {
				try {
					// The new fetch waits for any page still loading, so that page's rows are
					// appended before handler2 replaces the list.
					if (running != null) running.join();
				} catch (InterruptedException e) {
				}
				handler2.obtainMessage(0, getListData()).sendToTarget();
			}
		};
		mThread.start();
	}
	/**
	 * Shows the first connCount rows of resultList; handler raises connCount as pages arrive, and
	 * getCount lowers it to the list size.
	 */
	private class MyAdapter extends BaseAdapter {
		int connCount = 10;
		@Override
		public int getCount() {
			if (resultList.size() < connCount) {
				connCount = resultList.size();
			}
			return connCount;
		}
		@Override
		public Object getItem(int arg0) {
			// Returns the position only; rows are always read straight from resultList.
			return arg0;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.recresume_item, null);
			TextView txtfromJobseekerName = (TextView) view.findViewById(R.id.recresume_name);
			TextView txttoHireName = (TextView) view.findViewById(R.id.recresume_ypzw);
			TextView txtreplyResult = (TextView) view.findViewById(R.id.recresume_state);
			TextView txtcreateOn = (TextView) view.findViewById(R.id.recresume_jssj);
			TextView txtdepartment = (TextView) view.findViewById(R.id.recresume_ssbm);
			ImageView imgNew = (ImageView)view.findViewById(R.id.recresume_isnew);
			map = resultList.get(position);
			final String fromAccountID = String.valueOf(map.put("fromAccountID", map.get("fromAccountID").toString()));
			String fromJobseekerName = String.valueOf(map.put("fromJobseekerName", map.get("fromJobseekerName").toString()));
			String toHireName = String.valueOf(map.put("toHireName", map.get("toHireName").toString()));
			final String replyResult = String.valueOf(map.put("States", map.get("States").toString()));
			String createOn = String.valueOf(map.put("createOn", map.get("createOn").toString()));
			String department = String.valueOf(map.put("department", map.get("department").toString()));
			final String toHireID = String.valueOf(map.put("toHireID", map.get("toHireID").toString()));
			// A single shared field that every bound row overwrites, so the later state calls send
			// the account of whichever row was bound last.
			toAccountID = String.valueOf(map.put("toAccountID", map.get("toAccountID").toString()));
			String StatesSetOn = "";
			try {
				// If StatesSetOn is missing, the lookup throws, and the empty string set above is
				// kept.
				StatesSetOn = String.valueOf(map.put("StatesSetOn", map.get("StatesSetOn").toString()));
			} catch (Exception e) {
			}
			String StatesSetOn2 = StatesSetOn.replace("T", " ");
			StatesSetOn = StatesSetOn2.split(" ")[0];
			String createOn2 = createOn.replace("T", " ");
			createOn = createOn2.split(" ")[0];
			// The "new" badge marks only applications still in the unviewed state.
			if(replyResult.equals("未查看")){
				imgNew.setVisibility(View.VISIBLE);
			}else{
				imgNew.setVisibility(View.GONE);
			}
			// 填充控件
			txtfromJobseekerName.setText(fromJobseekerName);
			txttoHireName.setText(toHireName);
			String caozuo = "";
			// The date the state was set goes in front of the state; "设为" is added between them
			// only for 不予考虑 and 面试未通过, and 未查看 or an unknown state gets no prefix.
			if (replyResult.equals("已查看")) {
				caozuo = StatesSetOn + "";
			} else if (replyResult.equals("不予考虑")) {
				caozuo = StatesSetOn + "设为";
			} else if (replyResult.equals("已通知面试")) {
				caozuo = StatesSetOn + "";
			} else if (replyResult.equals("面试未通过")) {
				caozuo = StatesSetOn + "设为";
			} else if (replyResult.equals("已面试")) {
				caozuo = StatesSetOn + "";
			}
			txtreplyResult.setText(caozuo + replyResult);
			txtcreateOn.setText(createOn);
			txtdepartment.setText(department);
			// The field is reassigned for every row, but each listener captures that row's own
			// final values.
			btnOperate = (ImageButton) view.findViewById(R.id.recresume_operate);
			btnOperate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final CharSequence[] items = { "发送面试通知", "已通知面试", "已面试", "面试未通过", "不予考虑", "删除记录", "取消操作" };
					AlertDialog.Builder altDlgBldr = new AlertDialog.Builder(ApplyforList.this);
					altDlgBldr.setTitle("操作简历状态");
					altDlgBldr.setCancelable(false);
					altDlgBldr.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							// Index 6 ("取消操作") matches no case and leaves the record unchanged.
							switch (item) {
							// Opens the interview-invitation screen for this applicant without
							// changing the record's state.
							case 0:// 发送面试通知
								Intent intent = new Intent();
								intent.putExtra("jobseekerAccountID", fromAccountID);
								intent.setClass(ApplyforList.this, InvitedToInterview.class);
								startActivity(intent);
								break;
							case 1:// 已通知面试
								SetStatesStatus(toHireID,toAccountID, fromAccountID,"已通知面试","UpdateApplyForStates","states");
								break;
							case 2:// 已面试
								SetStatesStatus(toHireID,toAccountID, fromAccountID,"已面试","UpdateApplyForStates","states");
								break;
							case 3:// 面试未通过
								SetStatesStatus(toHireID,toAccountID, fromAccountID,"面试未通过","UpdateApplyForStates","states");
								break;
							case 4:// 不予考虑
								SetStatesStatus(toHireID,toAccountID, fromAccountID,"不予考虑","UpdateApplyForStates","states");
								break;
							case 5:// 删除记录
								// Deleting calls a different web method, with the parameter
								// isDeleteCompany set to "1" instead of a state name.
								SetStatesStatus(toHireID,toAccountID, fromAccountID,"1","DeleteCompanyApplyFor","isDeleteCompany");
								break;
							}
						}
					});
					altDlgBldr.show();
				}
			});
			// Does the same as init's item click, but checks the state captured when this row was
			// bound, not the current map value.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					map = resultList.get(position);
					String fromID = String.valueOf(map.put("fromAccountID", map.get("fromAccountID").toString()));
					String hireID = String.valueOf(map.put("toHireID", map.get("toHireID").toString()));
					if(replyResult.equals("未查看")){
						SetStatesStatus(hireID,toAccountID, fromID,"已查看","UpdateApplyForStates","states");
					}
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("accountID",String.valueOf(map.put("fromAccountID", map.get("fromAccountID").toString())));
					String appTime = String.valueOf(map.put("createOn", map.get("createOn").toString()));
					String splitString = appTime.replace("T", " ");
					String[] lists = splitString.split(" ");
					String appStringTime = lists[0];
					String toudi = "\n投递时间：" + appStringTime + "\n投递职位：" +
					String.valueOf(map.put("toHireName", map.get("toHireName").toString()));
					bundle.putString("toudi", toudi);
					intent.putExtras(bundle);
					intent.setClass(ApplyforList.this, ResumeDetail.class);
					startActivity(intent);
				}
			});
			return view;
		}
	}
}
