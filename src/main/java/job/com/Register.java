/*
 * Implements the company-member registration screen: the user fills in account, company and
 * contact fields, picks category values from server-supplied lists and submits everything to a web
 * service. Network calls (username check, list loading, registration) run on plain background
 * threads and write their results into fields of the activity. Each thread then sends an empty
 * message to a dedicated Handler, which reads those fields on the main thread, shows a toast or
 * dialog and dismisses the shared progress dialog. Field-level checks on focus change post to
 * small Handlers that move focus back to the bad field and explain the error.
 */
package job.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.json.JSONException;
import org.json.JSONObject;

public class Register extends Activity {

	// findViewById
	private TextView appMain;
	private TextView txtLeft;
	private LinearLayout appLeft;
	private LinearLayout appRight;
	private RadioGroup footer;
	// 定义用户资料
	private EditText edUserName;
	private EditText edPassword;
	private EditText edConfirmPwd; // 确认密码
	// 定义企业资料
	private EditText edCompanyName; // 公司名称
	private Button btnTrade; // 行业类别
	private Button btnCType; // 公司性质
	private Button btnCount; // 员工人数
	private Button btnRegisterMoney; // 公司注册资金
	private Button btnCreateDate; // 公司注册日期
	private EditText edCompanyAddress; // 公司地址
	private EditText edURL; // 公司网站
	private EditText edDescription; // 公司简介
	// 联系人资料
	private EditText edConatctName; // 联系人
	private EditText edContactJob; // 联系人职位
	private EditText edContactPhone; // 联系人电话
	private EditText edContacMobilePhone; // 手机
	private EditText edFax; // 传真
	private EditText edEmail; // 邮件
	private EditText edQQ; // QQ

	private Button btnRegisterSubmit;

	// 变量
	private String loginName;
	private String password;
	private String companyName;
	private String trade;
	private String type;
	private String count;
	private String registerMoney;
	private String address;
	private String url;
	private String description;
	private String contactName;
	private String contactJob;
	private String contactPhone;
	private String contactMobilePhone;
	private String fax;
	private String email;
	private String QQ;
	/**
	 * Year and month of founding stay empty strings until a date is picked, and are sent to the
	 * server as empty in that case.
	 */
	private String createMonth = "";
	private String createYear = "";

	/**
	 * Set from the reply's "LgStatus" by register(); registerHandler treats only "1" as success.
	 */
	private String resultString; // 注册结果状态
	private String resultExistsLoginName;
	/**
	 * Holds the server's message for registration, or a local network-failure message when the
	 * reply cannot be parsed as JSON; registerHandler always shows it.
	 */
	private String FavoritesStatus;
	private AlertDialog.Builder altDlgBldr; // 生成AlertDialog
	/**
	 * Filled by getListData on a worker thread and read by bindType on the main thread; every list
	 * request replaces it with a new list.
	 */
	List<String> resultList;
	private int isFoucus;

	/**
	 * One dialog field is reused by every background task: each click or focus check shows a new
	 * one here and the matching Handler dismisses it.
	 */
	private ProgressDialog progressDialog;

	// 注册结果处理
	private Handler registerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if ("1".equals(resultString)) {
				Toast t1 = Toast.makeText(Register.this, FavoritesStatus, Toast.LENGTH_LONG);
				t1.show();
				Register.this.finish();
			} else {
				Toast t1 = Toast.makeText(Register.this, FavoritesStatus, Toast.LENGTH_LONG);
				t1.show();
			}
			progressDialog.dismiss();
		}
	};
	
	private Handler existsLoginNameHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Focus returns to the username only when the reply is exactly this server message;
			// any other reply, including the local failure text, is just shown.
			if ("抱歉,该用户名已存在！".equals(resultExistsLoginName)) {
				edUserName.requestFocus(); // 获得焦点
			}
			Toast.makeText(Register.this, resultExistsLoginName, Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
		}
	};
	
	private Handler pwdfocusHandleer = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			edPassword.requestFocus(); // 获得焦点
			Toast.makeText(Register.this, "输入错误,密码的格式为字母、数字,长度为6至15个字符！", Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Each validation Handler below moves focus back to its field and shows a fixed message; they
	 * are delivered on the main thread even when sent from a worker thread.
	 */
	private Handler conpwdfocusHandleer = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			edConfirmPwd.requestFocus(); // 获得焦点
			Toast.makeText(Register.this, "两次密码输入不一致！", Toast.LENGTH_SHORT).show();
		}
	};
	
	private Handler phoneHandleer = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			edContactPhone.requestFocus(); // 获得焦点
			Toast.makeText(Register.this, "请输入正确的联系电话！", Toast.LENGTH_SHORT).show();
		}
	};
	
	private Handler mobileHandleer = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			edContacMobilePhone.requestFocus(); // 获得焦点
			Toast.makeText(Register.this, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
		}
	};
	
	private Handler emailHandleer = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			edEmail.requestFocus(); // 获得焦点
			Toast.makeText(Register.this, "请输入正确的邮箱地址！", Toast.LENGTH_SHORT).show();
		}
	};
	
	private Handler QQHandleer = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			edQQ.requestFocus(); // 获得焦点
			Toast.makeText(Register.this, "请输入正确的QQ号！", Toast.LENGTH_SHORT).show();
		}
	};
	

	// 行业列表
	private Handler handlerTrade = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String strlist = "";
			bindType(strlist, btnTrade, "请选择行业类别");
			progressDialog.dismiss();
		}
	};

	// 公司性质
	private Handler handlerQyxz = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String strlist = "";
			bindType(strlist, btnCType, "请选择公司性质");
			progressDialog.dismiss();
		}
	};

	// 员工人数
	private Handler handlerYgrs = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String strlist = "";
			bindType(strlist, btnCount, "请选择员工人数");
			progressDialog.dismiss();
		}
	};

	// 注册资金
	private Handler handlerZczj = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String strlist = "";
			bindType(strlist, btnRegisterMoney, "请选择注册资金");
			progressDialog.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.register);

		// Looked up here rather than in SetupView because SetupView attaches a focus listener to
		// it, so it must exist first.
		edUserName = (EditText) findViewById(R.id.register_username);
		
		appMain = (TextView) findViewById(R.id.app_center_text);
		txtLeft = (TextView) findViewById(R.id.app_left_text);
		appLeft = (LinearLayout) findViewById(R.id.app_left);
		appLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Register.this.finish();
			}
		});
		appRight = (LinearLayout) findViewById(R.id.app_right);
		// Only the left header slot, which closes the screen, is used here.
		appRight.setVisibility(LinearLayout.GONE);
		
		appMain.setText("注册企业会员");
		txtLeft.setText(R.string.goback);

		// 底部绑定
		SetupFooter();

		SetupView();
		
		
	}

	
	// 页面赋值
	private void SetupView() {
		// Must run after setContentView so every lookup finds its view; all listeners below rely
		// on these fields being set.
		edPassword = (EditText) findViewById(R.id.register_pwd);
		edConfirmPwd = (EditText) findViewById(R.id.register_repwd);

		edCompanyName = (EditText) findViewById(R.id.register_company_name);
		edCompanyAddress = (EditText) findViewById(R.id.register_company_address);
		edURL = (EditText) findViewById(R.id.register_company_site);
		edDescription = (EditText) findViewById(R.id.register_company_content);

		edConatctName = (EditText) findViewById(R.id.register_linkman_name);
		edContactJob = (EditText) findViewById(R.id.register_linkman_job);
		edContactPhone = (EditText) findViewById(R.id.register_phone);
		edContacMobilePhone = (EditText) findViewById(R.id.register_mobile);
		edFax = (EditText) findViewById(R.id.register_fax);
		edEmail = (EditText) findViewById(R.id.register_email);
		edQQ = (EditText) findViewById(R.id.register_qq);

		btnTrade = (Button) findViewById(R.id.register_btn_trade);
		btnCType = (Button) findViewById(R.id.register_btn_qyxz);
		btnCount = (Button) findViewById(R.id.register_btn_ygrs);
		btnRegisterMoney = (Button) findViewById(R.id.register_btn_zczj);
		btnCreateDate = (Button) findViewById(R.id.register_btn_date);

		// 用本机号码预填手机号
		try {
			// getLine1Number may return null, and reading it can throw (for example a
			// SecurityException without phone-state permission); either way the mobile field is
			// left empty.
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			String tel = tm.getLine1Number();
			if (tel != null) {
				edContacMobilePhone.setText(tel);
			}
		} catch (Exception e) {
			edContacMobilePhone.setText("");
		}

		btnRegisterSubmit = (Button) findViewById(R.id.register_submit);

		// 创建成立日期
		btnCreateDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog opens on today; Calendar months are 0-based, which the listener
				// corrects by adding 1.
				Calendar now = Calendar.getInstance();
				DatePickerDialog datePicDlg = new DatePickerDialog(Register.this, datePicDlgOnDateSelLis,
						now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
				datePicDlg.setTitle("选择面试日期");
				datePicDlg.setMessage("请选择面试日期");
				datePicDlg.setIcon(android.R.drawable.ic_dialog_info);
				datePicDlg.setCancelable(false);
				datePicDlg.show();
			}
		});
		
		
		edUserName.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				// The check fires only when the field loses focus with non-blank text; the request
				// sends the text untrimmed.
				if ( !hasFocus && edUserName.getText().toString().trim().length() > 0){
					progressDialog = ProgressDialog.show(Register.this, "验证中...", "正在验证用户名...", true, false);
					// The request runs off the main thread and reports back only through
					// existsLoginNameHandler, which also closes the progress dialog.
					new Thread(){
						@SuppressWarnings("unused")
						public void run(){
							try {
								String webServiceUrl = "http://www.jobsite.example:8081/AndroidWebService/AndroidWebService.asmx/ExistsLoginName";
								String existsReply = WebserviceMethod.getWebservice(
										webServiceUrl, "loginName",
										edUserName.getText().toString());
								JSONObject existsJSON = new JSONObject(
										existsReply).getJSONObject("d");
								resultExistsLoginName = existsJSON
										.getString("FavoritesStatus");

							} catch (JSONException e) {
								e.printStackTrace();
								resultExistsLoginName = "操作失败,请检查网络！";
							}							
							existsLoginNameHandler.sendEmptyMessage(0);
						}
					}.start();		
				}
			}
		});
	
		
		edConfirmPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {			
						// The comparison runs on both gaining and losing focus; an empty
						// confirmation is never flagged, leaving that case to the submit check.
						String confirmPwd = edConfirmPwd.getText().toString().trim();
						String password = edPassword.getText().toString()
								.trim();

						if (confirmPwd.length() > 0 && !confirmPwd.equals(password)) {
							new Thread() {
								@SuppressWarnings("unused")
								public void run() {									
									conpwdfocusHandleer.sendEmptyMessage(0);
								}
							}.start();
						}
					
			}
		});

		edEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (edEmail.getText().toString().trim().length() > 0) {
					Pattern pattern = Pattern.compile("[\\w._]+@[\\w]+.com");
					Matcher m = pattern.matcher(edEmail.getText().toString());
					if (!m.matches()) {
									new Thread() {
										@SuppressWarnings("unused")
										public void run() {
											emailHandleer.sendEmptyMessage(0);
										}
									}.start();
								}
							}
					}
				});
		
		edQQ.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (edQQ.getText().toString().trim().length() > 0) {
					// A first digit 1 to 9 followed by 4 to 14 digits, so 5 to 15 digits in all:
					// "12345" passes, "01234" and "1234" fail.
					Pattern pattern = Pattern.compile("[1-9][0-9]{4,14}");
					Matcher m = pattern.matcher(edQQ.getText().toString());

					if (!m.matches()) {										
									new Thread() {
										@SuppressWarnings("unused")
										public void run() {
											QQHandleer.sendEmptyMessage(0);
										}
									}.start();
								}
							}
						
				
			}
		});

		
		
		// 注册按钮
		btnRegisterSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Copies every input, trimmed, into fields that register() reads later on a worker
				// thread.
				loginName = edUserName.getText().toString().trim();
				password = edPassword.getText().toString().trim();
				companyName = edCompanyName.getText().toString().trim();
				trade = btnTrade.getText().toString().trim();
				type = btnCType.getText().toString().trim();
				count = btnCount.getText().toString().trim();
				registerMoney = btnRegisterMoney.getText().toString().trim();
				address = edCompanyAddress.getText().toString().trim();
				url = edURL.getText().toString().trim();
				description = edDescription.getText().toString().trim();
				contactName = edConatctName.getText().toString().trim();
				contactJob = edContactJob.getText().toString().trim();
				contactPhone = edContactPhone.getText().toString().trim();
				contactMobilePhone = edContacMobilePhone.getText().toString().trim();
				fax = edFax.getText().toString().trim();
				email = edEmail.getText().toString().trim();
				QQ = edQQ.getText().toString().trim();

				// A picker button still showing this placeholder counts as unselected and is sent
				// as an empty value.
				if (trade.equals("请选择"))
					trade = "";
				if (type.equals("请选择"))
					type = "";
				if (count.equals("请选择"))
					count = "";
				if (registerMoney.equals("请选择"))
					registerMoney = "";

				// Checked before required fields; if both password fields are empty they match
				// here and the required check then rejects the form.
				String confirmPwd = edConfirmPwd.getText().toString().trim();
				if (!confirmPwd.equals(password)) {
					conpwdfocusHandleer.sendEmptyMessage(0);
					return;
				}
				// Required are login name, both passwords, company name, company type, address,
				// contact name, mobile and phone, and email; trade, staff count, registered
				// capital, site, description, job title, fax and QQ may be empty.
				if (!loginName.equals("") && !password.equals("") && !confirmPwd.equals("")&& !companyName.equals("")

					&& !type.equals("") && !address.equals("")
					&& !contactName.equals("")
					&& !contactMobilePhone.equals("")
					&& !contactPhone.equals("") && !email.equals("")) {

					progressDialog = ProgressDialog.show(Register.this, "注册中...", "正在注册...", true, false);
					new Thread(){
						@SuppressWarnings("unused")
						public void run(){
							// register() finishes before the message is sent, so registerHandler
							// always sees its results.
							register();							
							registerHandler.sendEmptyMessage(0);							
						}
					}.start();
				} else {
					Toast.makeText(Register.this, "请输入必填选项(带*号的为必填选项)！", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// 行业列表绑定
		btnTrade.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				progressDialog = ProgressDialog.show(Register.this, "加载中...", "正在加载...", true, false);
				new Thread() {
					@SuppressWarnings("unused")
					public void run() {
						
						// The argument is the dictionary key the service uses to pick which list
						// to return; the Handler that follows shows it.
						getListData("行业类别");						
						handlerTrade.sendEmptyMessage(0);
					}
				}.start();
			}
		});

		// 公司性质
		btnCType.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				progressDialog = ProgressDialog.show(Register.this, "加载中...", "正在加载...", true, false);
				new Thread() {
					@SuppressWarnings("unused")
					public void run() {
						
						getListData("公司性质");
						handlerQyxz.sendEmptyMessage(0);
					}
				}.start();
			}
		});

		// 员工人数
		btnCount.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				progressDialog = ProgressDialog.show(Register.this, "加载中...", "正在加载...", true, false);
				new Thread() {
					@SuppressWarnings("unused")
					public void run() {
						
						getListData("员工人数");
						handlerYgrs.sendEmptyMessage(0);
					}
				}.start();
			}
		});

		// 注册资金
		btnRegisterMoney.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				progressDialog = ProgressDialog.show(Register.this, "加载中...", "正在加载...", true, false);
				new Thread() {
					@SuppressWarnings("unused")
					public void run() {
						
						getListData("注册资金");						
						handlerZczj.sendEmptyMessage(0);
					}
				}.start();
			}
		});

	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null) progressDialog.dismiss(); // 屏幕重建时随本页关掉加载框，之后handler再关它也无妨
		super.onDestroy();
	}

	// 注册信息的提交
	public void register() {
		// Posts all form fields as name/value pairs, including year and month of founding. The
		// reply is expected as JSON whose "d" object carries "LgStatus" and "FavoritesStatus";
		// registerHandler reads both afterwards.
		try {
			String SERVICE_URL = "http://www.jobsite.example:8081/AndroidWebService/AndroidWebService.asmx/registerCompany";
			String result = WebserviceMethod.getWebservice(SERVICE_URL,

					"loginName", loginName, "password", password,
					"companyName", companyName, "trade", trade, "type", type,
					"count", count, "registerMoney", registerMoney, "address",
					address, "url", url, "description", description,
					"contactName", contactName, "contactJob", contactJob,
					"contactPhone", contactPhone, "contactMobilePhone",
					contactMobilePhone, "fax", fax, "email", email, "QQ", QQ,
					"createMonth", createMonth, "createYear", createYear);
			JSONObject resultJSON = new JSONObject(result).getJSONObject("d");
			resultString = resultJSON.getString("LgStatus");
			FavoritesStatus = resultJSON.getString("FavoritesStatus");
		} catch (JSONException e) {
			e.printStackTrace();
			FavoritesStatus = "操作失败,请检查网络！";
		}
	}

	// 获取list列表数据
	public List<String> getListData(String dKey) {
		// A fresh list is created on every call, and the returned list is the same object stored
		// in resultList, which bindType reads.
		resultList = new ArrayList();
		String SERVICE_URL = "http://www.jobsite.example:8081/AndroidWebService/AndroidWebService.asmx/GetListKey";
		// 调用WebService
		String fStr = WebserviceMethod.getWebservice(SERVICE_URL, "dictsKey", dKey);
		// 解析返回的XML, 取每个 NewDataSet/ds 下的 text
		try {
			// Walks every child of the root, then each of its NewDataSet children, then each ds
			// inside, collecting the text of its "text" child. A reply with one NewDataSet holding
			// three ds items yields three entries in document order. On any error the entries
			// added so far are kept, possibly none.
			Document doc = DocumentHelper.parseText(fStr);
			Element root = doc.getRootElement();

			for (Iterator i = root.elementIterator(); i.hasNext();) {
				Element e = (Element) i.next();
				for (Iterator j = e.elementIterator("NewDataSet"); j.hasNext();) {
					Element dataSet = (Element) j.next();
					for (Iterator x = dataSet.elementIterator("ds"); x.hasNext();) {
						Element itemEle1 = (Element) x.next();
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

	// 弹出列表, 选中项写入按钮
	private void bindType(String strVlaue, final Button cbtn, String dialogTitle) {
		// An empty list, from a failed request or an empty reply, shows a load-failure toast and
		// opens no dialog.
		if (resultList.isEmpty()) {
			Toast.makeText(Register.this, "加载失败,请检查网络！", Toast.LENGTH_SHORT).show();
			return;
		}
		altDlgBldr = new AlertDialog.Builder(Register.this);
		altDlgBldr.setTitle(dialogTitle);
		// The dialog cannot be cancelled, so it closes only when an item is chosen.
		altDlgBldr.setCancelable(false);

		int size = resultList.size();
		// The array is built from resultList in the same order, so the clicked index picks the
		// same entry from resultList below.
		String[] arr = resultList.toArray(new String[size]);

		altDlgBldr.setItems(arr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				String strJobsType = resultList.get(item).toString();
				cbtn.setText(strJobsType);
			}
		});

		altDlgBldr.show();
	}

	private DatePickerDialog.OnDateSetListener datePicDlgOnDateSelLis = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Shown as year, month and day joined by "-" with no zero padding; only year and month
			// are kept for submission, month 1-based (monthOfYear 0 is stored as "1").
			btnCreateDate.setText(new StringBuilder().append(Integer.toString(year)).append("-")
					.append(Integer.toString(monthOfYear + 1)).append("-").append(Integer.toString(dayOfMonth)).toString());
			createYear = Integer.toString(year);
			createMonth = Integer.toString(monthOfYear + 1);

		}
	};

	private void SetupFooter() {
		// Each footer tab opens MainTabActivity with an "act" extra naming the tab to show; at
		// most one branch matches a given id, and an unknown id starts nothing.
		footer = (RadioGroup) findViewById(R.id.rg_tab_foot);
		footer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Intent it = new Intent();
				Bundle bundle = new Bundle();
				if (checkedId == R.id.footer_index) { // 首页
					it = new Intent();
					bundle = new Bundle();
					bundle.putString("act", "Home");
					it.putExtras(bundle);
					it.setClass(Register.this, MainTabActivity.class);
					startActivity(it);
				}
				if (checkedId == R.id.footer_search) { // 搜索
					it = new Intent();
					bundle = new Bundle();
					bundle.putString("act", "Search");
					it.putExtras(bundle);
					it.setClass(Register.this, MainTabActivity.class);
					startActivity(it);
				}
				if (checkedId == R.id.footer_trade) { // 最新职位
					it = new Intent();
					bundle = new Bundle();
					bundle.putString("act", "NewJob");
					it.putExtras(bundle);
					it.setClass(Register.this, MainTabActivity.class);
					startActivity(it);
				}
				if (checkedId == R.id.footer_news) { // 新闻
					it = new Intent();
					bundle = new Bundle();
					bundle.putString("act", "News");
					it.putExtras(bundle);
					it.setClass(Register.this, MainTabActivity.class);
					startActivity(it);
				}
				if (checkedId == R.id.footer_management_center) { // 管理中心
					it = new Intent();
					bundle = new Bundle();
					bundle.putString("act", "Info");
					it.putExtras(bundle);
					it.setClass(Register.this, MainTabActivity.class);
					startActivity(it);
				}

			}
		});
	}
}
