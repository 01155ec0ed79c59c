/*
 * Lets an account post a job vacancy. On start it fetches the company's contact details on a
 * background thread and fills the contact boxes, and each choice button fetches a dictionary list
 * by key and shows it as a pick list. Every network call runs on a new Thread, stores its result
 * in a field (resultList, resultJSON or the contact strings), then sends an empty message to a
 * Handler that updates the views on the UI thread and dismisses the shared progressDialog. Work
 * place and job category come back from other activities through onActivityResult. Publishing
 * reads every field's current text, sends it as name/value pairs and reports the service's status
 * before closing the screen.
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
import android.view.View.OnClickListener;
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

public class AddJobs extends Activity {

	private AlertDialog.Builder altDlgBldr;
	private EditText txtPhone;
	private EditText txtJobName;  //职位名称
	private EditText txtjob_info_zprs;  //招聘人数
	private EditText job_info_qtyq;
	private EditText txtEmail;
	private EditText txtqq;
	private EditText txtFax;
	private EditText txtContactPerson;
	private CheckBox job_info_cbjj;
	/**
	 * Read from the launching Intent's extras in setView; that Intent must carry an AccountID
	 * extra, because getExtras() is dereferenced directly.
	 */
	private String AccountID;  //帐号
	/**
	 * These contact strings are filled from the GetCompanyContact reply on a worker thread, then
	 * overwritten from the edit boxes in PublishJob before sending.
	 */
	private String phone;
	private String email;
	private String qq;
	private String fax;
	private String contactPerson;
	private Button job_info_gzdd;  //工作地点
	private Button job_info_type;  //工作类别
	private Button job_info_zwxz;  //职位性质
	private Button job_info_tgyx;  //提供月薪
	private Button job_info_zswt;  //住宿问题
	private Button job_info_xlyq;  //学历要求
	private Button job_info_nlyq_start;  //年龄要求(开始)
	private Button job_info_nlyq_end;  //年龄要求(结束)
	private Button job_info_gzjy;  //工作经验
	private Button job_info_sex;  //性别要求
	private Button job_info_yxts;  //有效天数
	private TextView appMain;
	/**
	 * These form values are captured when publishing: jobName, hireType, post and workPlace on the
	 * publish click, the rest inside PublishJob.
	 */
	private String jobName;
	private String hireType;
	private String post;
	private String workPlace;
	private String salary;
	private String accommodation;
	private String hireCount;
	private String diploma;
	private String ageFrom;
	private String ageTo;
	private String experience;
	private String sex;
	private String expiryDate;
	private String descriptor;
	private String contactName;
	private String isNeedVouchResume;
	/**
	 * One dialog reference is shared by every loader; each load replaces it, and the matching
	 * handler dismisses whichever dialog is current.
	 */
	private ProgressDialog progressDialog;
	private LinearLayout appLeft;
	private LinearLayout appRight;
	private TextView txtLeft;
	private TextView txtRight;
	/**
	 * Holds the inner "d" object of the PublishJob reply, or null when the reply could not be
	 * parsed; it is read by handler.
	 */
	private JSONObject resultJSON;
	/**
	 * Holds the items of the most recent getListData call; it is rebuilt on every call and read by
	 * bindType and its item-click listener.
	 */
	List<String> resultList ;
	/**
	 * Runs on the UI thread after the contact fetch and copies the fetched strings into the edit
	 * boxes.
	 */
	private Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			txtPhone.setText(phone);
			txtEmail.setText(email);
			txtqq.setText(qq);
			txtFax.setText(fax);
			txtContactPerson.setText(contactPerson);
			progressDialog.dismiss(); 
		}
	};
	/**
	 * Shows the FavoritesStatus text from the publish reply, or a network-failure message when
	 * resultJSON is null, then closes the activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				Toast t = Toast.makeText(AddJobs.this, resultJSON == null ? "操作失败,请检查网络！" : resultJSON.getString("FavoritesStatus"), Toast.LENGTH_LONG);
				t.show();
				finish();
			} catch (JSONException e) {
				// If FavoritesStatus is missing, getString throws here, so neither the toast nor
				// finish runs, but the dialog below is still dismissed.
				e.printStackTrace();
			}
			progressDialog.dismiss(); 
		}
	};
	/**
	 * handler1 to handler9 differ only in the target button and dialog title; each is triggered by
	 * its button's loader thread after getListData has refilled resultList.
	 */
	private Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			bindType("",job_info_zwxz,"请选择职位性质");
			progressDialog.dismiss(); 
		}
	};
	private Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			bindType("",job_info_tgyx,"请选择提供月薪");
			progressDialog.dismiss(); 
		}
	};
	private Handler handler3 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			bindType("",job_info_zswt,"请选择住宿问题");
			progressDialog.dismiss(); 
		}
	};
	private Handler handler4 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			bindType("",job_info_xlyq,"请选择学历要求");
			progressDialog.dismiss(); 
		}
	};
	private Handler handler5 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			bindType("",job_info_nlyq_start,"请选择年龄要求");
			progressDialog.dismiss(); 
		}
	};
	private Handler handler6 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			bindType("",job_info_nlyq_end,"请选择年龄要求");
			progressDialog.dismiss(); 
		}
	};
	private Handler handler7 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			bindType("",job_info_gzjy,"请选择工作要求");
			progressDialog.dismiss(); 
		}
	};
	private Handler handler8 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			bindType("",job_info_sex,"请选择性别要求");
			progressDialog.dismiss(); 
		}
	};
	private Handler handler9= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			bindType("",job_info_yxts,"职位有效期");
			progressDialog.dismiss(); 
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_info);  //设置显示界面
		appMain = (TextView) findViewById(R.id.app_center_text);  //设置头部标题
		txtLeft = (TextView) findViewById(R.id.app_left_text);
		
		appLeft = (LinearLayout) findViewById(R.id.app_left);
		appLeft.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
			});
		appRight = (LinearLayout) findViewById(R.id.app_right);
		txtRight = (TextView) findViewById(R.id.app_right_text);
		// The right header slot acts as the publish button; its click listener is attached in
		// setView.
		txtRight.setText(R.string.release);
		
		appMain.setText(R.string.person_first_1);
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
		txtJobName = (EditText)findViewById(R.id.job_info_define_name);
		txtjob_info_zprs = (EditText)findViewById(R.id.job_info_zprs);
		job_info_qtyq = (EditText)findViewById(R.id.job_info_qtyq);
		job_info_cbjj = (CheckBox)findViewById(R.id.job_info_cbjj);
		setView();
	}
	/**
	 * This is a blocking network call, so it is only called from worker threads here. It asks
	 * GetListKey for the dictionary named dKey and walks root, each child, NewDataSet, then ds,
	 * collecting each ds element's text child. For example, a reply whose root holds one child
	 * with one NewDataSet of three ds rows yields a three-item list. Any failure is logged and
	 * returns whatever rows were added before it, often none.
	 */
	public List<String> getListData(String dKey)
	{
		resultList = new ArrayList<String>();
		String fStr = WebserviceMethod.getWebservice("http://www.jobs.example:8081/AndroidWebService/AndroidWebService.asmx/GetListKey", "dictsKey",dKey);
		Document doc;
		try {
			doc = DocumentHelper.parseText(fStr);
			Element root =doc.getRootElement();
			// The root's children are scanned without a name filter; only NewDataSet and ds are
			// matched by name below.
			for(Iterator iter = root.elementIterator(); iter.hasNext();)
			{
			Element ele=(Element)iter.next();  //string
			for(Iterator iters = ele.elementIterator("NewDataSet"); iters.hasNext();)
			{
				
				Element itemEle = (Element)iters.next();  //NewDataSet
				for(Iterator iters1 = itemEle.elementIterator("ds"); iters1.hasNext();)
				{
					Element itemEle1 = (Element)iters1.next(); //ds
					// elementText gives null when a ds has no text child, so the list can hold
					// null entries.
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
	 * Must run after onCreate has bound the buttons, because it attaches listeners to them.
	 */
	private void setView() {
		txtPhone = (EditText)findViewById(R.id.job_info_linkman_phone);
		txtEmail = (EditText)findViewById(R.id.job_info_email);
		txtqq = (EditText)findViewById(R.id.job_info_address);
		txtFax = (EditText)findViewById(R.id.job_info_fax);
		txtContactPerson = (EditText)findViewById(R.id.job_info_linkman_name);
		AccountID = getIntent().getExtras().getString("AccountID");
		// The last argument false makes the dialog non-cancelable, so only loadHandler's dismiss
		// closes it.
		progressDialog = ProgressDialog.show(AddJobs.this, "加载中...", "正在加载...",
				true, false);
		new Thread() {
			@Override
			public void run() {
				String webserviceString = WebserviceMethod.getWebservice(
						"http://www.jobs.example:8081/AndroidWebService/AndroidWebService.asmx/GetCompanyContact","accountID",AccountID);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(webserviceString);
					// The service wraps its payload in a "d" object; the contact keys are read
					// from inside it, with Email capitalised unlike the others.
					jsonObject = jsonObject.getJSONObject("d");
					phone = jsonObject.getString("phone");
					email = jsonObject.getString("Email");
					fax = jsonObject.getString("fax");
					qq = jsonObject.getString("qq");
					contactPerson = jsonObject.getString("contactPerson");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Sent even after a JSON failure, so the progress dialog is always dismissed.
				loadHandler.sendEmptyMessage(0); 
			}
		}.start();
		
		
		job_info_gzdd.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(AddJobs.this, CExpandableListView.class);
				// Both pickers use request code 10; onActivityResult tells them apart by which
				// extra comes back, not by the code.
				startActivityForResult(it, 10);
			}
			
		});
		//跳转类别
		job_info_type.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(AddJobs.this, JobsTypeExpandableListView.class);
				startActivityForResult(it, 10);
			}
			
		});
		//选择职位性质
		job_info_zwxz.setOnClickListener(new OnClickListener(){
		
			@Override
			public void onClick(View v) {
				// Each loader follows the same pattern: it shows a non-cancelable dialog, fetches
				// the list off the UI thread, then lets its own handler build the pick list and
				// dismiss the dialog.
				progressDialog = ProgressDialog.show(AddJobs.this, "加载中...", "正在加载...",
						true, false);
				new Thread() {
					@Override
					public void run() {
						getListData("工作性质");
						handler1.sendEmptyMessage(0); 
					}
				}.start();
			}
			
		});
		//选择提供月薪
		job_info_tgyx.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {
				progressDialog = ProgressDialog.show(AddJobs.this, "加载中...", "正在加载...",
						true, false);
				new Thread() {
					@Override
					public void run() {
						getListData("薪酬待遇");
						handler2.sendEmptyMessage(0); 
					}
				}.start();
				
			}
			
		});
		//选择住宿问题
		job_info_zswt.setOnClickListener(new OnClickListener(){
		
			@Override
			public void onClick(View v) {
				progressDialog = ProgressDialog.show(AddJobs.this, "加载中...", "正在加载...",
						true, false);
				new Thread() {
					@Override
					public void run() {
						getListData("住宿问题");
						handler3.sendEmptyMessage(0); 
					}
				}.start();
				
			}
			
		});
		//选择学历要求
		job_info_xlyq.setOnClickListener(new OnClickListener()
		{
		
			@Override
			public void onClick(View v) {
				progressDialog = ProgressDialog.show(AddJobs.this, "加载中...", "正在加载...",
						true, false);
				new Thread() {
					@Override
					public void run() {
							getListData("学历");
							handler4.sendEmptyMessage(0); 
					}
				}.start();
			}
			
		});
		//选择年龄要求
		job_info_nlyq_start.setOnClickListener(new OnClickListener(){
		
			@Override
			public void onClick(View v) {
				progressDialog = ProgressDialog.show(AddJobs.this, "加载中...", "正在加载...",
						true, false);
				new Thread() {
					@Override
					public void run() {
						getListData("年龄要求");
						handler5.sendEmptyMessage(0); 
					}
				}.start();
			}
			
		});
		//选择年龄要求
				job_info_nlyq_end.setOnClickListener(new OnClickListener(){
				
					@Override
					public void onClick(View v) {
						progressDialog = ProgressDialog.show(AddJobs.this, "加载中...", "正在加载...",
								true, false);
						new Thread() {
							@Override
							public void run() {
								// Both age buttons load the same age list key; only the button
								// that receives the choice differs.
								getListData("年龄要求");
								handler6.sendEmptyMessage(0); 
							}
						}.start();
					}
					
				});
		//选择工作经验
		job_info_gzjy.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {
				progressDialog = ProgressDialog.show(AddJobs.this, "加载中...", "正在加载...",
						true, false);
				new Thread() {
					@Override
					public void run() {
						getListData("工作经验");
						handler7.sendEmptyMessage(0); 
					}
				}.start();
				
			}
			
		});
		//选择性别要求
		job_info_sex.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {
				progressDialog = ProgressDialog.show(AddJobs.this, "加载中...", "正在加载...",
						true, false);
				new Thread() {
					@Override
					public void run() {
						getListData("性别要求");
						handler8.sendEmptyMessage(0); 
					}
				}.start();
				
			}
			
		});
		//选择有效期
		job_info_yxts.setOnClickListener(new OnClickListener(){
		
			@Override
			public void onClick(View v) {
				progressDialog = ProgressDialog.show(AddJobs.this, "加载中...", "正在加载...",
						true, false);
				new Thread() {
					@Override
					public void run() {
						getListData("职位有效期");
						handler9.sendEmptyMessage(0); 
					}
				}.start();
			}
			
		});
		//发布
		appRight.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				jobName = txtJobName.getText().toString();
				hireType = job_info_zwxz.getText().toString();
				post = job_info_type.getText().toString();
				workPlace = job_info_gzdd.getText().toString();
				// An untouched place button still shows its placeholder text, so a fixed default
				// city is sent instead.
				if(workPlace.equals("请选择"))
				{
					workPlace ="南宁市";
				}
				// Job name and category are the only required inputs; the other choice buttons may
				// still hold their placeholder text and are sent as they are.
				if(!jobName.equals(""))
				{
				if(!post.equals("请选择"))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(AddJobs.this);
					builder.setMessage("确定要发布该岗位吗?");
					builder.setTitle("提示");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					
						progressDialog = ProgressDialog.show(AddJobs.this, "加载中...", "正在加载...",
								true, false);
						new Thread() {
							@Override
							public void run() {
								String webserviceString = PublishJob();
								try {
									// Any parse failure, including a missing "d", leaves
									// resultJSON null, so handler shows the network-failure
									// message.
									resultJSON = new JSONObject(webserviceString);
									resultJSON = resultJSON.getJSONObject("d");
								} catch (JSONException e1) {
									e1.printStackTrace();
									resultJSON = null;
								}
								handler.sendEmptyMessage(0); 
							}
						}.start();
						// The confirmation dialog closes at once while the publish thread keeps
						// running.
						dialog.dismiss();
					}
					});
					builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
					});
					builder.create().show();
				}
				else
				{
					Toast t = Toast.makeText(AddJobs.this, "请选择岗位类别", Toast.LENGTH_LONG);
					t.show();
					
				}
				
				}
				else
				{
					Toast t = Toast.makeText(AddJobs.this, "请输入职位名称", Toast.LENGTH_LONG);
					t.show();
				}
			}
			});
	}
	/**
	 * Runs on the publish worker thread. It copies the remaining form values into fields,
	 * replacing the fetched contact strings with whatever is now in the boxes. It then sends them
	 * all, together with the account, to PublishJob as name/value pairs in the order shown and
	 * returns the raw reply text.
	 */
	private String PublishJob()
	{
		//发布职位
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
		// The checkbox is sent as the string 1 when checked and 0 otherwise.
		if(job_info_cbjj.isChecked())
		{
			isNeedVouchResume ="1";
		}
		else
		{
			isNeedVouchResume ="0";
		}
		String str = WebserviceMethod.getWebservice("http://www.jobs.example:8081/AndroidWebService/AndroidWebService.asmx/PublishJob","account",AccountID,"post",post,"jobName",jobName,"hireType",hireType,"salary",salary
				,"accommodation",accommodation,"hireCount",hireCount,"workPlace",workPlace,"diploma",diploma,"ageFrom",ageFrom,"ageTo",ageTo,"experience",experience,"sex",sex
				,"expiryDate",expiryDate,"descriptor",descriptor,"phone",phone,"contactName",contactName,"fax",fax,"qq",qq,"email",email,"isNeedVouchResume",isNeedVouchResume);
		return str;
	}
	//下拉列表
	
	private void bindType(String strVlaue, final Button cbtn,String dialogTitle) {
		// An empty list means the fetch failed or returned no rows; only a toast is shown, and the
		// button keeps its current text.
		if (resultList.isEmpty()) {
			Toast.makeText(this, "加载失败,请检查网络！", Toast.LENGTH_SHORT).show();
			return;
		}
		DialogInterface.OnClickListener dlgOnClkLstnr;
		altDlgBldr = new AlertDialog.Builder(this);
		altDlgBldr.setTitle(dialogTitle);
		// Back does not close this dialog; picking an item is the way out, since a list item click
		// dismisses it.
		altDlgBldr.setCancelable(false);
		int size = resultList.size();
		String[] arr = resultList.toArray(new String[size]);
		dlgOnClkLstnr = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				String strJobsType =resultList.get(item).toString();
				cbtn.setText(strJobsType);
			}
		};
		altDlgBldr.setItems(arr, dlgOnClkLstnr);
		altDlgBldr.show();
	}
	   /**
	    * Only RESULT_OK is handled; other result codes do nothing. The place picker returns
	    * CALCULATION and the category picker returns jobsType. Each non-null value replaces the
	    * matching button label, which publishing later reads.
	    */
	   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		   switch (resultCode) {
		   case RESULT_OK:
			Bundle b = data.getExtras();
			String place = b.getString("CALCULATION");
			String jobType = b.getString("jobsType");
			if(place!=null)
			{
				job_info_gzdd.setText(place); //地区
			}
			if(jobType!=null)
			{
				job_info_type.setText(jobType); //类别
			}
			super.onActivityResult(requestCode, resultCode, data);
		   }
	   }
}
