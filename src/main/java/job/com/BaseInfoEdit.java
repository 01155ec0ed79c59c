/*
 * Edits a company's base profile: on start it fetches the record for the "toAccountID" extra from
 * the GetModel service as JSON and fills the form, and on confirm it submits every field to
 * UpdateCompanyBaseInfo. Loading, dictionary lookups and the update each show a progress dialog
 * and run the network call on a new thread. Each then stores its results in fields and posts an
 * empty message to a Handler, which updates the views on the main thread and dismisses the dialog.
 * The dictionary buttons get their options from GetListKey through getListData and bindType, which
 * share resultList. The creation date is kept as "<year>年<month>月" text, which submit splits
 * again.
 */
package job.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseInfoEdit extends Activity {
	private LinearLayout appLeft;
	private LinearLayout appRight;
	private TextView appMain;
	private TextView txtLeft;
	private TextView txtCompanyName;
	/**
	 * Account id taken from the launching Intent. It keys both the load request and the update
	 * request.
	 */
	private String CtoAccountID;
	private ProgressDialog progressDialog;
	private String companyName;
	private String qyxz;
	private String trade;
	private String ygrs;
	private String zczj;
	private String createOn;
	private String address;
	private String blog;
	private String contactName;
	private String companyContext;
	private String contactJob;
	private String contactPhone;
	private String contactMobilePhone;
	private String fax;
	private String email;
	private String qq;
	/**
	 * Stays null after a successful load. A failed load sets it to an error text, which makes
	 * getBaseInfoHandler close the screen. An update sets it to the server's status or an error
	 * text, which handlerUpdateInfo shows.
	 */
	private String wsResultState;

	private Button btnQyxz;
	private Button btnTrade;
	private Button btnYgrs;
	private Button btnZczj;
	private Button btnCreateOn;
	private EditText edAddress;
	private EditText edBlog;
	private EditText edContactName;
	private EditText edCompanyContext;
	private EditText edContactJob;
	private EditText edContactPhone;
	private EditText edContactMobilePhone;
	private EditText edFax;
	private EditText edEmail;
	private EditText edQQ;
	private Button btnSubmit;
	private AlertDialog.Builder altDlgBldr;
	/**
	 * Options of the dictionary loaded last. Each getListData call replaces it, and bindType and
	 * its item callback read it.
	 */
	List<String> resultList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baseinfo_edit);
		appMain = (TextView) this.findViewById(R.id.app_center_text);
		txtLeft = (TextView) this.findViewById(R.id.app_left_text);
		appLeft = (LinearLayout) this.findViewById(R.id.app_left);
		appLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BaseInfoEdit.this.finish();

			}
		});
		appRight = (LinearLayout) this.findViewById(R.id.app_right);
		appRight.setVisibility(View.GONE);
		appMain.setText(R.string.person_third_2);
		txtLeft.setText(R.string.goback);
		SetupView();

	}

	private void SetupView() {
		txtCompanyName = (TextView) this.findViewById(R.id.baseinfo_company_name);
		btnQyxz = (Button) this.findViewById(R.id.baseinfo_btn_qyxz);
		btnTrade = (Button) this.findViewById(R.id.baseinfo_btn_trade);
		btnYgrs = (Button) this.findViewById(R.id.baseinfo_btn_ygrs);
		btnZczj = (Button) this.findViewById(R.id.baseinfo_btn_zczj);
		btnCreateOn = (Button) this.findViewById(R.id.baseinfo_btn_date);
		edAddress = (EditText) this.findViewById(R.id.baseinfo_company_address);
		edBlog = (EditText) this.findViewById(R.id.baseinfo_company_site);
		edCompanyContext = (EditText) this
				.findViewById(R.id.baseinfo_company_context);
		edContactName = (EditText) this.findViewById(R.id.baseinfo_contact_name);
		edContactJob = (EditText) this.findViewById(R.id.baseinfo_contact_job);
		edContactPhone = (EditText) findViewById(R.id.baseinfo_et_phone);
		edContactMobilePhone = (EditText) findViewById(R.id.baseinfo_et_mobile);
		edFax = (EditText) findViewById(R.id.baseinfo_et_sax);
		edEmail = (EditText) findViewById(R.id.baseinfo_et_email);
		edQQ = (EditText) findViewById(R.id.baseinfo_et_qq);
		btnSubmit = (Button) findViewById(R.id.baseinfo_btn_sumbit);
		// The launcher must supply extras with "toAccountID" set, because getExtras() is
		// dereferenced directly.
		CtoAccountID = this.getIntent().getExtras().getString("toAccountID");
		// This dialog can't be cancelled; getBaseInfoHandler dismisses it once the record has been
		// applied to the form.
		progressDialog = ProgressDialog.show(this, "加载中...", "正在刷新...", true, false);
		new Thread() {
			public void run() {
				final String endPoint = "http://www.jobs-portal.example:8081/AndroidWebService/AndroidWebService.asmx/GetModel";
				final String strParam1 = "id";
				final String strParam2 = CtoAccountID;
				String wsString = WebserviceMethod.getWebservice(endPoint,
						strParam1, strParam2);

				try {
					// The record is nested under a "d" object. getString throws JSONException for
					// a missing key, which skips every later assignment and marks the load as
					// failed.
					JSONObject jsObject = new JSONObject(wsString)
							.getJSONObject("d");
					companyName = jsObject.getString("companyName");
					qyxz = jsObject.getString("companyType");
					trade = jsObject.getString("trade");
					ygrs = jsObject.getString("employeeCount");
					zczj = jsObject.getString("registerMoney");
					String createYear = jsObject.getString("createYear");
					String createMonth = jsObject.getString("createMonth");
					// For createYear "2010" and createMonth "5" this gives "2010年5月", the same
					// shape the submit thread parses.
					createOn = createYear + "年" + createMonth+"月";
					address = jsObject.getString("address");
					blog = jsObject.getString("url");
					contactName = jsObject.getString("contactPerson");
					companyContext = jsObject.getString("description");
					contactJob = jsObject.getString("contactJobs");
					contactPhone = jsObject.getString("phone");
					contactMobilePhone = jsObject.getString("mobilePhone");
					fax=jsObject.getString("fax");
					email=jsObject.getString("Email");
					qq=jsObject.getString("qq");
					
				} catch (JSONException e) {
					e.printStackTrace();
					wsResultState = "加载失败,请检查网络！";
				}
				// The message is sent on success and on failure, so the handler always runs and
				// can dismiss the dialog.
				getBaseInfoHandler.sendEmptyMessage(0);
			}
		}.start();
		// Every dictionary button follows the same path: show a dialog, call getListData with its
		// own key in the background, then let its own Handler show the choices.
		btnTrade.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				progressDialog = ProgressDialog.show(BaseInfoEdit.this, "加载中...",
						"正在加载...", true, false);
				new Thread() {
					public void run() {
						getListData("行业类别");
						handlerTrade.sendEmptyMessage(0);
					}
				}.start();
			}
		});
		btnQyxz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				progressDialog = ProgressDialog.show(BaseInfoEdit.this, "加载中...",
						"正在加载...", true, false);
				new Thread() {
					public void run() {
						getListData("公司性质");
						handlerQyxz.sendEmptyMessage(0);
					}
				}.start();
			}
		});
		btnYgrs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				progressDialog = ProgressDialog.show(BaseInfoEdit.this, "加载中...",
						"正在加载...", true, false);
				new Thread() {
					public void run() {
						getListData("员工人数");
						handlerYgrs.sendEmptyMessage(0);
					}
				}.start();
			}
		});
		btnZczj.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				progressDialog = ProgressDialog.show(BaseInfoEdit.this, "加载中...",
						"正在加载...", true, false);
				new Thread() {
					public void run() {
						getListData("注册资金");
						handlerZczj.sendEmptyMessage(0);
					}
				}.start();
			}
		});
		btnCreateOn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker opens on today's date. Calendar.MONTH is zero-based, which is also
				// what DatePickerDialog expects.
				Calendar now = Calendar.getInstance();
				DatePickerDialog datePicDlg = new DatePickerDialog(
						BaseInfoEdit.this, datePicDlgOnDateSelLis,
						now.get(Calendar.YEAR), now.get(Calendar.MONTH),
						now.get(Calendar.DAY_OF_MONTH));

				datePicDlg.setTitle("选择面试日期");
				datePicDlg.setMessage("请选择面试日期");
				datePicDlg.setIcon(android.R.drawable.ic_dialog_info);
				datePicDlg.setCancelable(false);
				datePicDlg.show();
			}

		});
		// Asks for confirmation first; only the positive button starts the update.
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						BaseInfoEdit.this);
				builder.setMessage("确定要修改吗?");
				builder.setTitle("提示");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								progressDialog = ProgressDialog.show(
										BaseInfoEdit.this, "加载中...",
										"正在加载...", true, false);
								new Thread() {
									public void run() {
										// split the "<year>年<month>月..." text of the date button
										String sCreateOn =btnCreateOn.getText().toString();
										// Requires the button text to hold 年 before 月, as both the
										// loader and onDateSet produce. For "2010年5月12日",
										// indexOf("年") is 4, which gives year "2010". indexOf("月")
										// is 6, which gives month "5" from positions 5 to 6. The
										// day is dropped.
										int indexof = sCreateOn.indexOf("年");
										String createYear = sCreateOn.substring(0, indexof);
										int indexof1= sCreateOn.indexOf("月");
										String createMonth=sCreateOn.substring(indexof+1, indexof1);
										// Parameters are passed as alternating name and value
										// arguments, read from what the form shows at this moment.
										// Unsaved edits and picker choices are therefore included.
										String wsResult = WebserviceMethod
												.getWebservice(
														"http://www.jobs-portal.example:8081/AndroidWebService/AndroidWebService.asmx/UpdateCompanyBaseInfo",
														"accountID",
														CtoAccountID,
														"companyName",
														txtCompanyName
																.getText()
																.toString(),
														"qyxz",
														btnQyxz
																.getText()
																.toString(),
														"trade",
														btnTrade
																.getText()
																.toString(),
														"ygrs",
														btnYgrs
																.getText()
																.toString(),
														"zczj",
														btnZczj
																.getText()
																.toString(),
														"createYear",
														createYear,
														"createMonth",
														createMonth,
														"address",
														edAddress
																.getText()
																.toString(),
														"blog",
														edBlog
																.getText()
																.toString(),
														"contactName",
														edContactName
																.getText()
																.toString(),
														"companyContext",
														edCompanyContext
																.getText()
																.toString(),
														"contactJob",
														edContactJob
																.getText()
																.toString(),
														"contactPhone",
														edContactPhone
																.getText()
																.toString(),
														"contactMobilePhone",
														edContactMobilePhone
																.getText()
																.toString(),
														"fax",
														edFax.getText()
																.toString(),
														"email",
														edEmail.getText()
																.toString(),
														"qq",
														edQQ.getText()
																.toString());
										try {
											// The reply's "d" object carries the outcome as a
											// "FavoritesStatus" string, which is shown as is. An
											// unparseable reply shows the failure text instead.
											JSONObject jsObject = new JSONObject(
													wsResult)
													.getJSONObject("d");
											wsResultState = jsObject
													.getString("FavoritesStatus");
										} catch (JSONException e) {

											e.printStackTrace();
											wsResultState = "操作失败,请检查网络！";
										}
										handlerUpdateInfo
												.sendEmptyMessage(0);
									}
								}.start();
								// Closes only the confirmation dialog; the progress dialog stays
								// up until handlerUpdateInfo runs.
								dialog.dismiss();

							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		progressDialog.dismiss(); // 屏幕重建时随本页关掉加载框，之后handler再关它也无妨
		super.onDestroy();
	}

	/**
	 * Requests GetListKey with dictsKey set to dKey and collects the "text" of every ds inside
	 * each NewDataSet under the root's children, in document order. Exceptions are logged and
	 * leave an empty or partial list. bindType reports an empty list as a load failure instead of
	 * opening a chooser.
	 */
	public List<String> getListData(String dKey) {

		resultList = new ArrayList<String>();
		final String endPoint = "http://www.jobs-portal.example:8081/AndroidWebService/AndroidWebService.asmx/GetListKey";
		final String strParam1 = "dictsKey";
		final String strParam2 = dKey;
		String fStr = WebserviceMethod.getWebservice(endPoint, strParam1,
				strParam2);
		try {
			Document doc = DocumentHelper.parseText(fStr);
			Element root = doc.getRootElement();
			for (Iterator iter = root.elementIterator(); iter.hasNext();) {
				Element element = (Element) iter.next();
				for (Iterator iters = element.elementIterator("NewDataSet"); iters
						.hasNext();) {
					Element elements = (Element) iters.next();
					for (Iterator iters1 = elements.elementIterator("ds"); iters1
							.hasNext();) {
						Element itemEle1 = (Element) iters1.next();
						resultList.add(itemEle1.elementText("text"));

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
	 * Builds a list dialog from resultList that can't be cancelled and writes the tapped entry
	 * into cbtn. The array is copied in list order, so the tapped index selects the same entry
	 * from resultList.
	 */
	private void bindType(String strVlaue, final Button cbtn, String dialogTitle) {
		if (resultList.isEmpty()) {
			Toast.makeText(this, "加载失败,请检查网络！", Toast.LENGTH_SHORT).show();
			return;
		}
		altDlgBldr = new AlertDialog.Builder(this);
		altDlgBldr.setTitle(dialogTitle);
		altDlgBldr.setCancelable(false);
		int size = resultList.size();
		String[] arr = resultList.toArray(new String[size]);
		altDlgBldr

				.setItems(arr, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						String strJobsType = resultList.get(item).toString();
						cbtn.setText(strJobsType);

					}
				});

		altDlgBldr.show();
	}

	/**
	 * Runs on the main thread after the load thread has stored every string field. It copies each
	 * fetched value into its view and only then dismisses the loading dialog.
	 */
	private Handler getBaseInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (wsResultState != null) { // 资料没加载到，不能在空表上修改
				Toast.makeText(getApplicationContext(), wsResultState, Toast.LENGTH_SHORT).show();
				BaseInfoEdit.this.finish();
			}
			txtCompanyName.setText(companyName);
			btnQyxz.setText(qyxz);
			btnTrade.setText(trade);
			btnYgrs.setText(ygrs);
			btnZczj.setText(zczj);
			btnCreateOn.setText(createOn);
			edAddress.setText(address);
			edBlog.setText(blog);
			edContactName.setText(contactName);
			edCompanyContext.setText(companyContext);
			edContactJob.setText(contactJob);
			edContactPhone.setText(contactPhone);
			edContactMobilePhone.setText(contactMobilePhone);
			edFax.setText(fax);
			edEmail.setText(email);
			edQQ.setText(qq);
			progressDialog.dismiss();
		}

	};
	/**
	 * Each dictionary handler shows the chooser for its own button and then closes the loading
	 * dialog. They differ only in the target button and the title; this one serves the trade
	 * button.
	 */
	private Handler handlerTrade = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			bindType("", btnTrade, "请选择行业类别");
			progressDialog.dismiss();
		}

	};
	/**
	 * Shows the update outcome whether it succeeded or failed, then closes the screen.
	 */
	private Handler handlerUpdateInfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(getApplicationContext(), wsResultState,
					Toast.LENGTH_SHORT).show();
			BaseInfoEdit.this.finish();
			progressDialog.dismiss();
		}

	};
	/**
	 * Fills the company-type button, using the same flow as handlerTrade.
	 */
	private Handler handlerQyxz = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			bindType("", btnQyxz, "请选择公司性质");
			progressDialog.dismiss();
		}

	};
	/**
	 * Fills the employee-count button, using the same flow as handlerTrade.
	 */
	private Handler handlerYgrs = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			bindType("", btnYgrs, "请选择员工人数");
			progressDialog.dismiss();
		}

	};
	/**
	 * Fills the registered-capital button, using the same flow as handlerTrade.
	 */
	private Handler handlerZczj = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			bindType("", btnZczj, "请选择注册资金");
			progressDialog.dismiss();
		}

	};
	/**
	 * Writes the pick as year, month and day, followed by 年, 月 and 日. monthOfYear is zero-based,
	 * so May arrives as 4 and is written as "5月", giving for example "2010年5月12日".
	 */
	private DatePickerDialog.OnDateSetListener datePicDlgOnDateSelLis = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			btnCreateOn.setText(Integer.toString(year) + "年"
					+ Integer.toString((monthOfYear + 1)) + "月"
					+ Integer.toString(dayOfMonth) +"日");

		}
	};
}
