/*
 * Loads one job posting from a web service, shows it in an editable form, and sends the edited
 * form back. setView reads hireID and AccountID from the intent, fetches the posting on a
 * background thread into the String fields, and loadHandler then copies those fields into the
 * views on the UI thread. Each pick-list button fetches a dictionary list on a worker thread into
 * the shared resultList, and its own handlerN passes that list to bindType, which shows a chooser
 * that writes into the button text. The header's right panel checks the form, asks for
 * confirmation, and calls UpdateJobs off the UI thread; handler shows the server's reply and
 * closes the screen.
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
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.json.JSONException;
import org.json.JSONObject;

public class EditJobs extends Activity {
	private TextView appMain;
	private TextView txtLeft;
	private TextView txtRight;
	private LinearLayout appLeft;
	private LinearLayout appRight;
	private Button job_info_gzdd;
	private Button job_info_type; // 职位类型
	private Button job_info_zwxz;
	private Button job_info_tgyx;
	private Button job_info_zswt;
	private Button job_info_xlyq;
	private Button job_info_nlyq_start;
	private Button job_info_nlyq_end;
	private Button job_info_gzjy;
	private Button job_info_sex;
	private Button job_info_yxts;
	private EditText txtPhone;
	private EditText txtEmail;
	private EditText txtFax;
	private EditText txtqq;
	private EditText txtContactPerson;

	private EditText txtJobName;
	private EditText txtjob_info_zprs;
	private EditText job_info_qtyq;
	private CheckBox job_info_cbjj;

	/**
	 * These fields hold one posting. The load thread in setView writes them and loadHandler reads
	 * them; later the click listener and UpdateJobs refill them from the views before they are
	 * sent.
	 */
	private String jobName;
	private String hireType;
	private String post;
	private String salary;
	private String accommodation;
	private String hireCount;
	private String workPlace;
	private String diploma;
	private String ageFrom;
	private String ageTo;
	private String experience;
	private String sex;
	private String expiryDate;
	private String descriptor;
	private String phone;
	private String contactName;
	private String contactPerson;
	private String fax;
	private String qq;
	private String email;
	/**
	 * AccountID and hireID come only from the intent extras in setView and go out unchanged with
	 * every update request.
	 */
	private String AccountID;
	private String isNeedVouchResume;
	private String hireID;
	

	/**
	 * Rebuilt on every bindType call, so each chooser dialog gets a fresh builder.
	 */
	private AlertDialog.Builder altDlgBldr;

	// 等待小圈圈
	private ProgressDialog progressDialog;

	// 保存json
	private JSONObject resultJSON;

	// 保存list
	List<String> resultList;

	/**
	 * Finds the header views and form controls first, because setView attaches listeners to these
	 * fields and would hit null references if it ran earlier.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_info);

		appMain = (TextView) findViewById(R.id.app_center_text);
		txtLeft = (TextView) findViewById(R.id.app_left_text);

		appLeft = (LinearLayout) findViewById(R.id.app_left);
		// The left header panel only closes the screen and never saves.
		appLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		appRight = (LinearLayout) findViewById(R.id.app_right);
		txtRight = (TextView) findViewById(R.id.app_right_text);
		txtRight.setText("修改");

		appMain.setText("修改招聘信息");
		txtLeft.setText(R.string.goback);

		job_info_gzdd = (Button) findViewById(R.id.job_info_gzdd);
		job_info_type = (Button) findViewById(R.id.job_info_type);
		job_info_zwxz = (Button) findViewById(R.id.job_info_zwxz);

		job_info_tgyx = (Button) findViewById(R.id.job_info_tgyx);

		job_info_zswt = (Button) findViewById(R.id.job_info_zswt);
		job_info_xlyq = (Button) findViewById(R.id.job_info_xlyq);
		job_info_nlyq_start = (Button) findViewById(R.id.job_info_nlyq_start);
		job_info_nlyq_end = (Button) findViewById(R.id.job_info_nlyq_end);
		job_info_gzjy = (Button) findViewById(R.id.job_info_gzjy);
		job_info_sex = (Button) findViewById(R.id.job_info_sex);
		job_info_yxts = (Button) findViewById(R.id.job_info_yxts);

		txtJobName = (EditText) findViewById(R.id.job_info_define_name);
		txtjob_info_zprs = (EditText) findViewById(R.id.job_info_zprs);
		job_info_qtyq = (EditText) findViewById(R.id.job_info_qtyq);
		job_info_cbjj = (CheckBox) findViewById(R.id.job_info_cbjj);

		setView();
	}
	
	/**
	 * Fetches the list for dKey and parses the XML reply by walking each child of the root, then
	 * that child's NewDataSet elements, then their ds elements, and collecting each ds's text
	 * child. For example, root > item > NewDataSet > ds(text A), ds(text B) yields [A, B]. It does
	 * network work, so callers run it on worker threads.
	 */
	public List<String> getListData(String dKey) {

		// A new list is assigned before the request, so a failed call leaves resultList empty, or
		// holding only the items added before the failure. bindType treats an empty list as a
		// network error.
		resultList = new ArrayList<String>();
		// 调用方法，并获取到xml
		String fStr = WebserviceMethod
				.getWebservice(
						"http://www.jobsite.example:8081/AndroidWebService/AndroidWebService.asmx/GetListKey",
						"dictsKey", dKey);
		try {
			// Any parse or walk exception is caught here, and the method still returns whatever it
			// collected.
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
	
	private void setView() {
		txtPhone = (EditText) findViewById(R.id.job_info_linkman_phone);
		txtEmail = (EditText) findViewById(R.id.job_info_email);
		txtqq = (EditText) findViewById(R.id.job_info_address);
		txtFax = (EditText) findViewById(R.id.job_info_fax);
		txtContactPerson = (EditText) findViewById(R.id.job_info_linkman_name);
		// The extras bundle must be present because it is read without a null check, and both IDs
		// are needed for the load and the update.
		Bundle b = this.getIntent().getExtras();
		hireID = b.getString("hireID");
		AccountID = b.getString("AccountID");
		
		// The dialog is indeterminate and not cancelable. It stays up until loadHandler dismisses
		// it.
		progressDialog = ProgressDialog.show(EditJobs.this, "加载中...", "正在加载...",
				true, false);
		new Thread() {
			public void run() {
				String webserviceString = WebserviceMethod
						.getWebservice(
								"http://www.jobsite.example:8081/AndroidWebService/AndroidWebService.asmx/GetHireIDModel",
								"hiresID", hireID);
				try {
					// The posting sits under the "d" key. If any getString finds its key missing
					// it throws, and every later assignment is skipped, so descriptor, read last,
					// stays null.
					JSONObject jsonObject = new JSONObject(webserviceString)
							.getJSONObject("d");
					phone = jsonObject.getString("Phone");
					email = jsonObject.getString("contactEmail");
					fax= jsonObject.getString("contactFax");
					qq = jsonObject.getString("contactQQ");
					contactPerson = jsonObject.getString("contactName");
					post = jsonObject.getString("post");
					jobName = jsonObject.getString("jobName");
					hireType = jsonObject.getString("wokMode");
					salary = jsonObject.getString("salary");
					accommodation = jsonObject.getString("accommodation");
					hireCount = jsonObject.getString("hireCount");
					workPlace = jsonObject.getString("workPlace");
					diploma =jsonObject.getString("diploma");
					ageFrom = jsonObject.getString("ageFrom");
					ageTo = jsonObject.getString("ageTo");
					experience = jsonObject.getString("experience");
					sex = jsonObject.getString("sex");
					descriptor = jsonObject.getString("descriptor");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Sent even after a JSON failure so that loadHandler always runs, dismisses the
				// dialog and decides whether the load succeeded.
				loadHandler.sendEmptyMessage(0);
			}
		}.start();

		// The work place and job type pickers are separate activities that share request code 10.
		// onActivityResult tells their replies apart by which extra key is present.
		job_info_gzdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(EditJobs.this, CExpandableListView.class);
				startActivityForResult(it, 10);
			}
		});
		// 职位类型
		job_info_type.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(EditJobs.this, JobsTypeExpandableListView.class);
				startActivityForResult(it, 10);
			}
		});

		// 职位性质
		job_info_zwxz.setOnClickListener(new View.OnClickListener() {
			// Every list button follows the same pattern: show the progress dialog, fetch one
			// dictionary key on a worker thread, then post to a handler that knows which button to
			// fill.
			public void onClick(View v) {
				progressDialog = ProgressDialog.show(EditJobs.this, "加载中...",
						"正在加载...", true, false);
				new Thread() {
					public void run() {
						getListData("工作性质");
						handler1.sendEmptyMessage(0);
					}
				}.start();
			}
		});
		// 提供月薪
		job_info_tgyx.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				progressDialog = ProgressDialog.show(EditJobs.this, "加载中...",
						"正在加载...", true, false);
				new Thread() {
					public void run() {
						getListData("薪酬待遇");
						handler2.sendEmptyMessage(0);
					}
				}.start();
			}
		});

		// 住宿问题
		job_info_zswt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				progressDialog = ProgressDialog.show(EditJobs.this, "加载中...",
						"正在加载...", true, false);
				new Thread() {
					public void run() {
						getListData("住宿问题");
						handler3.sendEmptyMessage(0);
					}
				}.start();
			}
		});
		// 学历要求
		job_info_xlyq.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				progressDialog = ProgressDialog.show(EditJobs.this, "加载中...",
						"正在加载...", true, false);
				new Thread() {
					public void run() {
						getListData("学历");
						handler4.sendEmptyMessage(0);
					}
				}.start();
			}
		});
		// 年龄要求起始
		job_info_nlyq_start.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				progressDialog = ProgressDialog.show(EditJobs.this, "加载中...",
						"正在加载...", true, false);
				new Thread() {
					public void run() {
						getListData("年龄要求");
						handler5.sendEmptyMessage(0);
					}
				}.start();
			}
		});
		// 年龄要求结束
		job_info_nlyq_end.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				progressDialog = ProgressDialog.show(EditJobs.this, "加载中...",
						"正在加载...", true, false);
				new Thread() {
					public void run() {
						getListData("年龄要求");
						handler6.sendEmptyMessage(0);
					}
				}.start();
			}
		});
		// 工作经验
		job_info_gzjy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				progressDialog = ProgressDialog.show(EditJobs.this, "加载中...",
						"正在加载...", true, false);
				new Thread() {
					public void run() {
						getListData("工作经验");
						handler7.sendEmptyMessage(0);
					}
				}.start();
			}
		});
		// 性别要求
		job_info_sex.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				progressDialog = ProgressDialog.show(EditJobs.this, "加载中...",
						"正在加载...", true, false);
				new Thread() {
					public void run() {
						getListData("性别要求");
						handler8.sendEmptyMessage(0);
					}
				}.start();
			}
		});
		// 职位有效时间
		job_info_yxts.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				progressDialog = ProgressDialog.show(EditJobs.this, "加载中...",
						"正在加载...", true, false);
				new Thread() {
					public void run() {
						getListData("职位有效期");
						handler9.sendEmptyMessage(0);
					}
				}.start();
			}
		});
		// 修改职位
		appRight.setOnClickListener(new View.OnClickListener() {
			// Job name, work nature, post and work place are read here. The remaining fields are
			// read later inside UpdateJobs on the worker thread.
			public void onClick(View v) {
				jobName = txtJobName.getText().toString();
				hireType = job_info_zwxz.getText().toString();
				post = job_info_type.getText().toString();
				workPlace= job_info_gzdd.getText().toString();
				// An unchanged work place placeholder is replaced with a fixed default city
				// instead of blocking the save.
				if (workPlace.equals("请选择")) {
					workPlace= "南宁市";
				}
				// Saving needs a non-empty job name and a post other than the "请选择" placeholder.
				// Otherwise a toast names the missing field and nothing is sent.
				if (!jobName.equals("")) {
					if (!post.equals("请选择")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								EditJobs.this);
						builder.setMessage("确定要修改吗?");
						builder.setTitle("提示");
						builder.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										progressDialog = ProgressDialog.show(
												EditJobs.this, "加载中...",
												"正在加载...", true, false);
										new Thread() {
											public void run() {
												// The update request runs on a worker thread because
												// UpdateJobs does network work.
												String Jobsjson = UpdateJobs();
												try {
													// If parsing fails, resultJSON keeps its previous
													// value, which is null on the first attempt, and
													// handler reports that as a failure.
													resultJSON = new JSONObject(
															Jobsjson)
															.getJSONObject("d");
												} catch (JSONException e) {
													e.printStackTrace();
												}
												handler.sendEmptyMessage(0);
											}
										}.start();
										// Only the confirmation dialog closes here. The progress
										// dialog stays up until handler dismisses it.
										dialog.dismiss();
									}
								});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();
					} else {
						Toast t = Toast.makeText(EditJobs.this, "请选择岗位类别", Toast.LENGTH_LONG);
						t.show();
					}
				} else {
					Toast t = Toast.makeText(EditJobs.this, "请输入职位名称", Toast.LENGTH_LONG);
					t.show();
				}
			}
		});
	}
	/**
	 * Runs on the UI thread after the load thread finishes and copies every loaded field into its
	 * view. Fields the load could not read stay null.
	 */
	private Handler loadHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (descriptor == null) { // descriptor最后读取,为null说明职位信息没有读全,不能拿来修改
				Toast.makeText(EditJobs.this, "加载失败,请检查网络！", Toast.LENGTH_SHORT).show();
				finish();
			}
			txtPhone.setText(phone);
			txtEmail.setText(email);
			txtqq.setText(qq);
			txtFax.setText(fax);
			txtJobName.setText(jobName);
			job_info_type.setText(post);
			txtContactPerson.setText(contactPerson);
			txtjob_info_zprs.setText(hireCount);
			job_info_qtyq.setText(descriptor);
			job_info_gzdd.setText(workPlace);
			job_info_zwxz.setText(hireType);
			job_info_tgyx.setText(salary);
			job_info_zswt.setText(accommodation);
			job_info_xlyq.setText(diploma);
			job_info_nlyq_start.setText(ageFrom);
			job_info_nlyq_end.setText(ageTo);
			job_info_gzjy.setText(experience);
			job_info_sex.setText(sex);
			progressDialog.dismiss();
		}
	};

	// 提交修改后的职位信息
	private String UpdateJobs() {
		salary = job_info_tgyx.getText().toString();
		accommodation = job_info_zswt.getText().toString();
		hireCount = txtjob_info_zprs.getText().toString();
		diploma = job_info_xlyq.getText().toString();
		ageFrom = job_info_nlyq_start.getText().toString();
		ageTo = job_info_nlyq_end.getText().toString();
		experience = job_info_gzjy.getText().toString();
		sex = job_info_sex.getText().toString();
		expiryDate = job_info_yxts.getText().toString();
		descriptor = job_info_qtyq.getText().toString();
		fax = txtFax.getText().toString();
		contactName = txtContactPerson.getText().toString();
		phone = txtPhone.getText().toString();
		email = txtEmail.getText().toString();
		qq = txtqq.getText().toString();
		// The checkbox state is sent as the string "1" when checked and "0" when not.
		if (job_info_cbjj.isChecked()) {
			isNeedVouchResume = "1";
		} else {
			isNeedVouchResume = "0";
		}

		return WebserviceMethod
				.getWebservice(
						"http://www.jobsite.example:8081/AndroidWebService/AndroidWebService.asmx/UpdateJobs",
						"AccountID", AccountID, "hireID", hireID, "post", post, "jobName",
						jobName, "hireType", hireType, "salary", salary,
						"accommodation", accommodation, "hireCount", hireCount,
						"workPlace", workPlace, "diploma", diploma, "ageFrom",
						ageFrom, "ageTo", ageTo, "experience", experience,
						"sex", sex, "expiryDate", expiryDate, "descriptor",
						descriptor, "phone", phone, "contactName", contactName,
						"fax", fax, "qq", qq, "email", email,
						"isNeedVouchResume", isNeedVouchResume);
	}

	/**
	 * Shows the server's FavoritesStatus text, or a network failure message when no reply was
	 * parsed, then closes the screen whether or not the update succeeded.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// A reply without FavoritesStatus throws JSONException, which skips the toast and
				// finish, so the screen stays open.
				Toast t = Toast.makeText(EditJobs.this,
						resultJSON == null ? "操作失败,请检查网络！" : resultJSON.getString("FavoritesStatus"), Toast.LENGTH_LONG);
				t.show();
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			progressDialog.dismiss();
		}
	};

	/**
	 * handler1 to handler9 each run on the UI thread after their list fetch. They differ only in
	 * the target button and the dialog title.
	 */
	private Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			bindType("", job_info_zwxz, "请选择职位性质");
			progressDialog.dismiss();
		}
	};
	private Handler handler2 = new Handler() {
		public void handleMessage(Message msg) {
			bindType("", job_info_tgyx, "请选择提供月薪");
			progressDialog.dismiss();
		}
	};
	private Handler handler3 = new Handler() {
		public void handleMessage(Message msg) {
			bindType("", job_info_zswt, "请选择住宿问题");
			progressDialog.dismiss();
		}
	};
	private Handler handler4 = new Handler() {
		public void handleMessage(Message msg) {
			bindType("", job_info_xlyq, "请选择学历要求");
			progressDialog.dismiss();
		}
	};
	private Handler handler5 = new Handler() {
		public void handleMessage(Message msg) {
			bindType("", job_info_nlyq_start, "请选择年龄要求");
			progressDialog.dismiss();
		}
	};
	private Handler handler6 = new Handler() {
		public void handleMessage(Message msg) {
			bindType("", job_info_nlyq_end, "请选择年龄要求");
			progressDialog.dismiss();
		}
	};
	private Handler handler7 = new Handler() {
		public void handleMessage(Message msg) {
			bindType("", job_info_gzjy, "请选择工作要求");
			progressDialog.dismiss();
		}
	};
	private Handler handler8 = new Handler() {
		public void handleMessage(Message msg) {
			bindType("", job_info_sex, "请选择性别要求");
			progressDialog.dismiss();
		}
	};
	private Handler handler9 = new Handler() {
		public void handleMessage(Message msg) {
			bindType("", job_info_yxts, "职位有效期");
			progressDialog.dismiss();
		}
	};

	/**
	 * Shows a non-cancelable chooser built from resultList and writes the tapped item into cbtn's
	 * text. With [A, B], tapping the second row sets the text to B. An empty list shows a failure
	 * toast and no dialog.
	 */
	private void bindType(final String strVlaue, final Button cbtn,
			String dialogTitle) {
		if (resultList.isEmpty()) {
			Toast.makeText(EditJobs.this, "加载失败,请检查网络！", Toast.LENGTH_SHORT).show();
			return;
		}
		altDlgBldr = new AlertDialog.Builder(EditJobs.this);
		altDlgBldr.setTitle(dialogTitle);
		altDlgBldr.setCancelable(false);
		int size = resultList.size();
		// The array is a snapshot for display, but the click listener reads resultList at tap time
		// and relies on it being unchanged by then.
		String[] arr = resultList.toArray(new String[size]);
		altDlgBldr.setItems(arr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				String strJobsType = resultList.get(item).toString();
				cbtn.setText(strJobsType);
			}
		});
		altDlgBldr.show();
	}

	/**
	 * Only RESULT_OK is handled. "CALCULATION" comes back from the place picker and "jobsType"
	 * from the job type picker, so the null checks let this one method serve both pickers under
	 * request code 10.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			Bundle b = data.getExtras();
			String place = b.getString("CALCULATION");
			String jobType = b.getString("jobsType");
			if (place != null) {
				job_info_gzdd.setText(place);
			}
			if (jobType != null) {
				job_info_type.setText(jobType);
			}
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
}
