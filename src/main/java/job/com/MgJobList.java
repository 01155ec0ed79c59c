/*
 * Shows a company's posted jobs in a list and lets the user act on each one. onCreate starts a
 * background thread that calls getListData, which reads the account id from the launching Intent,
 * fetches XML from the web service and turns each ds record into a map; handler1 then attaches the
 * adapter on the UI thread. Each row's menu either opens EditJobs or runs a web call on a new
 * thread, through AddJobsTime, SetStatesStatus or an inline refresh. Each of those calls stores
 * the server's message in setStatesSting and posts to a Handler, which shows the message and
 * dismisses the shared progressDialog. resultList, setStatesSting, CtoAccountID and progressDialog
 * are shared between the worker threads and the handlers.
 */
package job.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class MgJobList extends Activity {

	private TextView appMain, txtLeft;

	private LinearLayout appLeft;
	private LinearLayout appRight;
	ListView mgJobList;

	private ProgressDialog progressDialog;
	private ImageButton btnOperate;
	/**
	 * setStatesSting holds the next message to toast; worker threads write it and the handlers
	 * read it. CtoAccountID is the account id from the Intent extras; getListData sets it and the
	 * refresh action reuses it as the company id.
	 */
	private String setStatesSting, CtoAccountID;
	/**
	 * Rows currently shown, each a map with keys hireID, jobName, accountID, department, SEDate
	 * and jobsStates. The handlers replace it as a whole with freshly loaded rows.
	 */
	List<Map<String, Object>> resultList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applyforlist);

		appMain = (TextView) findViewById(R.id.app_center_text);
		txtLeft = (TextView) findViewById(R.id.app_left_text);
		appLeft = (LinearLayout) findViewById(R.id.app_left);
		appLeft.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				MgJobList.this.finish();
			}
		});
		appRight = (LinearLayout) findViewById(R.id.app_right);
		appRight.setVisibility(View.GONE);

		appMain.setText(R.string.person_first_2);
		txtLeft.setText(R.string.goback);

		mgJobList = (ListView) findViewById(R.id.applyFor_listview);

		// The dialog cannot be cancelled, so the screen stays blocked until handler1 dismisses it
		// after the load.
		progressDialog = ProgressDialog.show(MgJobList.this, "加载中...",
				"正在加载...", true, false);
		// The network call runs off the UI thread; views are touched only afterwards, in handler1,
		// which runs on the thread that created it.
		new Thread() {
			@Override
			public void run() {
				resultList = getListData();
				handler1.sendEmptyMessage(0);
			}
		}.start();

	}

	/**
	 * Receives the load-finished message. On the first load, only the catch block in getListData
	 * sets setStatesSting, so a non-null value here means the failure text is shown.
	 */
	private Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			setupViews();
			if (setStatesSting != null) {
				Toast.makeText(getApplicationContext(), setStatesSting, Toast.LENGTH_SHORT).show();
			}
			progressDialog.dismiss();
		};
	};

	/**
	 * A new adapter is built on every call, so the list redraws from whatever resultList holds at
	 * that moment.
	 */
	private void setupViews() {
		mMyAdapter = new MyAdapter();
		mgJobList.setAdapter(mMyAdapter);
	}

	/**
	 * Runs on a worker thread and blocks on the web call. It walks root children, then their
	 * NewDataSet elements, then their ds records. Any exception inside the try stops the walk: the
	 * rows collected so far are returned (possibly none) and the failure text is left in
	 * setStatesSting.
	 */
	public List<Map<String, Object>> getListData() {
		// 生成动态数组，并且转载数据
		List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
		final Intent intent = getIntent();
		Bundle bundleID = intent.getExtras();
		// Kept in a field because the refresh action sends it later.
		CtoAccountID = bundleID.getString("toAccountID");
		String soapAction = "http://www.jobportal.example:8081/AndroidWebService/AndroidWebService.asmx/"
				+ "GetCompanuyJobList";
		String fStr = WebserviceMethod.getWebservice(soapAction, "toAccountID",
				CtoAccountID);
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
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("hireID", itemEle1.elementText("hireID"));
						map.put("jobName", itemEle1.elementText("jobName"));
						map.put("accountID", itemEle1.elementText("accountID"));
						map.put("department", itemEle1
								.elementText("department"));
						// Both dates are cut to the part before the first T or space. For example,
						// a value of the form dayTtime becomes "day time" and then day; a value
						// with neither character passes through whole.
						String createOn = itemEle1.elementText("createOn");
						createOn = createOn.replace("T", " ");
						createOn = createOn.split(" ")[0];
						String expiryDate = itemEle1.elementText("expiryDate");
						expiryDate = expiryDate.replace("T", " ");
						expiryDate = expiryDate.split(" ")[0];
						map.put("SEDate", createOn + "至" + expiryDate);
						// A recycled job gets the valid-state text without isDefilade being read.
						// Otherwise, isDefilade "false" gives the valid text and any other value
						// gives the blocked text.
						String isRecycleState = itemEle1
								.elementText("isRecycle");
						String isDefiladeState = "";
						if (isRecycleState.equals("false")) {
							isDefiladeState = itemEle1
									.elementText("isDefilade");
							if (isDefiladeState.equals("false")) {
								isDefiladeState = "有效状态";
							} else {
								isDefiladeState = "职位被屏蔽";
							}
						} else {
							isDefiladeState = "有效状态";
						}
						map.put("jobsStates", isDefiladeState);
						resultList.add(map);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("生成list出错", "list错误");
			setStatesSting = "加载失败,请检查网络！";
		}
		return resultList;
	}

	/**
	 * Changes one field of one posting through the named web method, then reloads the whole list
	 * on the same worker thread, so setStatesHandler receives fresh rows in msg.obj. The toast
	 * shows the server's FavoritesStatus, or the failure text when the reply is not JSON with a d
	 * object. If the reload itself fails, its own failure text replaces that message.
	 */
	public void SetStatesStatus(final String hireID, final String field,
			final String value, final String promptString, final String method) {
		// The handler dismisses whatever dialog this field holds at the moment it runs.
		progressDialog = ProgressDialog.show(MgJobList.this, "设置中...",
				"正在设置...", true, false);
		new Thread() {
			@Override
			public void run() {
				String soapAction = "http://www.jobportal.example:8081/AndroidWebService/AndroidWebService.asmx/"
						+ method;
				String setStates = WebserviceMethod.getWebservice(soapAction,
						"hireID", hireID, "field", field, "value", value,
						"promptString", promptString);
				try {
					JSONObject jsonobject = new JSONObject(setStates)
							.getJSONObject("d");
					setStatesSting = jsonobject.getString("FavoritesStatus");
				} catch (JSONException e) {
					e.printStackTrace();
					setStatesSting = "操作失败,请检查网络！";
				}
				setStatesHandler.obtainMessage(0, getListData()).sendToTarget();
			}
		}.start();
	}

	/**
	 * Same flow as SetStatesStatus, but sends only hireID and addTime. The menu calls it with
	 * addTime 90 for its three-month extension item.
	 */
	public void AddJobsTime(final String hireID, final String addTime,
			final String method) {
		progressDialog = ProgressDialog.show(MgJobList.this, "设置中...",
				"正在设置...", true, false);
		new Thread() {
			@Override
			public void run() {
				String soapAction = "http://www.jobportal.example:8081/AndroidWebService/AndroidWebService.asmx/"
						+ method;
				String setStates = WebserviceMethod.getWebservice(soapAction,
						"hireID", hireID, "addTime", addTime);
				try {
					JSONObject jsonobject = new JSONObject(setStates)
							.getJSONObject("d");
					setStatesSting = jsonobject.getString("FavoritesStatus");
				} catch (JSONException e) {
					e.printStackTrace();
					setStatesSting = "操作失败,请检查网络！";
				}
				setStatesHandler.obtainMessage(0, getListData()).sendToTarget();
			}
		}.start();
	}

	/**
	 * Runs on the UI thread: swaps in the reloaded rows, rebuilds the adapter, then shows the
	 * message and closes the dialog.
	 */
	private Handler setStatesHandler = new Handler() {
		public void handleMessage(Message msg) {
			resultList = (List<Map<String, Object>>) msg.obj;
			setupViews();
			Toast.makeText(getApplicationContext(), setStatesSting,
					Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
		};
	};

	/**
	 * Used by the refresh action, which does not reload the list, so only the message is shown.
	 */
	private Handler refreshJobs = new Handler() {
		public void handleMessage(Message msg) {
			Toast.makeText(getApplicationContext(), setStatesSting, Toast.LENGTH_SHORT)
					.show();
			progressDialog.dismiss();
		};
	};

	/**
	 * Reused by getView for whichever row is being bound.
	 */
	Map<String, Object> map = new HashMap<String, Object>();
	private MyAdapter mMyAdapter = new MyAdapter();

	private class MyAdapter extends BaseAdapter {

		MyAdapter() {
		}

		/**
		 * resultList is set before setupViews first attaches the adapter, so the list exists by
		 * the time the adapter is asked for its count.
		 */
		public int getCount() {
			return resultList.size(); // 不分页，显示服务返回的全部职位
		}

		public Object getItem(int arg0) {
			return arg0;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Each call inflates a fresh row and ignores convertView, so every row gets its own
			// button listener holding that row's ids.
			View view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.mgjob_list_item, null);
			TextView txtJobName = (TextView) view
					.findViewById(R.id.mgjob_name);
			TextView txtJobState = (TextView) view
					.findViewById(R.id.mgjob_state);
			TextView txtdepartment = (TextView) view
					.findViewById(R.id.mgjob_ssbm);
			TextView txtSEDate = (TextView) view.findViewById(R.id.mgjob_time);
			// Map.put returns the previous value, which is the same string being written back, so
			// each of these lines reads the field as a String.
			map = resultList.get(position);
			String jobName = (String) map.put("jobName", map.get(
					"jobName").toString());
			String jobState = (String) map.put("jobsStates", map.get(
					"jobsStates").toString());
			String SEDate = (String) map.put("SEDate", map.get("SEDate")
					.toString());
			String department = (String) map.put("department", map.get(
					"department").toString());
			// Declared final so the menu listener can still use this row's hire and account ids
			// after getView returns.
			final String toHireID = (String) map.put("hireID", map.get("hireID")
					.toString());
			final String toAccountID = (String) map.put("accountID",
					map.get("accountID").toString());

			txtJobName.setText(jobName);
			txtJobState.setText(jobState);
			txtSEDate.setText(SEDate);
			txtdepartment.setText(department);

			btnOperate = (ImageButton) view.findViewById(R.id.mgjob_operate);

			btnOperate.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Each index matches a case in the switch below. The last entry, the cancel
					// item, has no case; choosing it only closes the dialog.
					final CharSequence[] items = { "增加三个月有效期", "编辑职位",
							"刷新职位", "激活职位", "屏蔽职位", "删除职位", "取消操作" };
					AlertDialog.Builder altDlgBldr = new AlertDialog.Builder(
							MgJobList.this);
					altDlgBldr.setTitle("操作职位状态");
					// The back key cannot cancel the dialog, so choosing an item is the only way
					// to close it.
					altDlgBldr.setCancelable(false);
					altDlgBldr.setItems(items, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int item) {
									switch (item) {
									case 0:
										AddJobsTime(toHireID,
												String.valueOf(90),"AddJobTime");

										break;
									case 1:
										// Opens the editor with the row's account id and hire id.
										// This screen has no code that reloads the list when the
										// user returns.
										final Intent it = new Intent();
										Bundle bundle = new Bundle();
										bundle.putString("AccountID",
												toAccountID);
										bundle.putString("hireID", toHireID);
										it.putExtras(bundle);
										it.setClass(MgJobList.this,
												EditJobs.class);
										startActivity(it);
										break;
									case 2:
										progressDialog = ProgressDialog
												.show(MgJobList.this, "刷新中...",
														"正在刷新职位...", true, false);
										new Thread() {
											@Override
											public void run() {
												// Sends this single hire id as the id list and the
												// Intent's account id as the company id.
												String soapAction = "http://www.jobportal.example:8081/AndroidWebService/AndroidWebService.asmx/"
														+ "RefreshHireByHireIDList";
												String wsRefreshJobs = WebserviceMethod
														.getWebservice(
																soapAction,
																"_hireIDList",
																toHireID,
																"_ByCompanyID",
																CtoAccountID);
												try {
													JSONObject jsobject = new JSONObject(
															wsRefreshJobs)
															.getJSONObject("d");
													setStatesSting = jsobject
															.getString("FavoritesStatus");
												} catch (JSONException e) {
													e.printStackTrace();
													setStatesSting = "操作失败,请检查网络！";
												}
												refreshJobs.sendEmptyMessage(0);
											}
										}.start();
										break;
									// Cases 3 to 5 all call OperatingJobs: isDefilade "0"
									// activates the job, isDefilade "1" blocks it, and isRecycle
									// "1" deletes it.
									case 3:
										SetStatesStatus(toHireID,
												"isDefilade", "0", "职位激活",
												"OperatingJobs");
										break;
									case 4:
										SetStatesStatus(toHireID,
												"isDefilade", "1", "职位屏蔽",
												"OperatingJobs");
										break;
									case 5:
										SetStatesStatus(toHireID,
												"isRecycle", "1", "职位删除",
												"OperatingJobs");
										break;
									}
								}
							});
					altDlgBldr.show();
				}
			});

			return view;
		}

	}
}
