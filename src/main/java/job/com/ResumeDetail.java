/*
 * Shows one jobseeker's resume to a company user and lets a logged-in company invite the
 * jobseeker, save the resume as a favorite, view contact details or call them. A worker thread
 * fetches the resume JSON, derives the age and title, downloads the photo up front on WIFI, and
 * checks the company's membership code, then posts to handler, which fills the views on the UI
 * thread. Threads and handlers pass data only through shared fields (resultJSON, photo,
 * bitmapPhoto, roundBitmap, memberState, MemberState, resultString), so each handler runs only
 * after its thread has written them. A login that returns RESULT_OK rebuilds the screen through
 * setupViewComponent.
 */
package job.com;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ResumeDetail extends Activity {

	private TextView txtPhone, txtMobilePhone, txtQQ, txtBlog, txtJobseekerAddress, txtTitle, txtSex, txtJiguan, txtAge, txtXueli,
			txtHunyin, txtHeight, txtZhuxiu, txtJinyan, txtAddress, txtDiannao, txtBiye, txtEnglish, Yuexin, txtType, txtWorkplace,
			txtWork, txtJiaoyu, txtJinli, txtDesript, txtMsg, app_center_text, app_left_text, txtShowPhoto;
	private LinearLayout resume_contact_conntent, resume_contact_msg, app_left, app_right, lyPhoto, lyLoadPhoto;
	private ImageView resumePhoto;
	private ProgressBar loadPhoto;
	private JSONObject resultJSON;
	/**
	 * Written by the worker threads and read by the handlers on the UI thread. memberState holds
	 * the raw membership code from CheckMemberType, and MemberState holds the message text chosen
	 * for that code.
	 */
	private String accountID, title, age, sex, jiguan, height, xueli, hunyin, zhuxiu, jinyan, address, diannao, photo, biyeSchool,
			FirstLanuage, yuexin, type, workPlace1, Post1, jiaoyu, jinli, desript, phone, mobile, QQ, blog, jobseekerAddress,
			intentType, loginName, companyID, companyName, toudi, memberState, MemberState;
	private Dialog mCallDlg;
	private Button resume_btn_yqjm, resume_btn_frsc;
	private ProgressDialog progressDialog;
	/**
	 * Runs once the resume-loading thread ends, whether parsing succeeded or not. After a JSON
	 * failure, the fields not reached keep their earlier values.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			txtTitle.setText(title);
			txtSex.setText(sex);
			txtJiguan.setText(jiguan);
			txtAge.setText(age);
			txtXueli.setText(xueli);
			txtHunyin.setText(hunyin);
			txtHeight.setText(height);
			txtZhuxiu.setText(zhuxiu);
			txtJinyan.setText(jinyan);
			txtAddress.setText(address);
			txtDiannao.setText(diannao);
			txtBiye.setText(biyeSchool);
			txtEnglish.setText(FirstLanuage);
			Yuexin.setText(yuexin);
			txtType.setText(type);
			txtWorkplace.setText(workPlace1);
			txtWork.setText(Post1);
			txtJiaoyu.setText(jiaoyu);
			txtJinli.setText(jinli);
			txtDesript.setText(desript);
			txtMsg.setText(MemberState);
			progressDialog.dismiss();
			//判断是否有照片
			if (photo != null && photo.length() > 10) {
				// A photo path longer than 10 characters counts as present. The placeholder image
				// is shown first, and handlerPhoto then either shows the already downloaded bitmap
				// or sets up loading it on tap.
				lyPhoto.setVisibility(View.VISIBLE);
				resumePhoto.setImageResource(R.drawable.loadphoto);
				handlerPhoto.sendEmptyMessage(0);
			}
		}
	};

	private Handler handlerPhoto = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// intentType comes from the "WifiState" preference, read in onCreate and again after
			// login.
			if (intentType.equals("WIFI")) {
				// bitmapPhoto was already fetched by the loading thread, so on WIFI no extra
				// download happens here.
				if (bitmapPhoto == null) return; // 照片下载失败时保留占位图
				int width = bitmapPhoto.getWidth();
				int height = bitmapPhoto.getHeight();
				// The bitmap's own width and height are passed to zoomBitmap.
				Bitmap daxiao = WebserviceMethod.zoomBitmap(bitmapPhoto, width, height);
				resumePhoto.setImageBitmap(daxiao);
				txtShowPhoto.setVisibility(View.GONE);
			}
			else {
				lyPhoto.setVisibility(View.VISIBLE);
				resumePhoto.setImageResource(R.drawable.boy1);
				// Off WIFI, nothing is downloaded until the user taps the photo or its label. Both
				// listeners do the same work and end in loadPhotoHandler.
				resumePhoto.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						progressDialog = ProgressDialog.show(ResumeDetail.this, "加载中...", "正在加载照片...", true, false);
						new Thread() {
							@Override
							public void run() {
								// This on-demand URL keeps photo as stored, while the WIFI path in
								// the loading thread removes "/thumbImg" first.
								bitmapPhoto = WebserviceMethod.returnBitMap(photoFile + photo);
								// roundBitmap stays null when the download fails, which
								// loadPhotoHandler uses to keep the placeholder.
								roundBitmap = bitmapPhoto == null ? null : WebserviceMethod.getRoundedCornerBitmap(bitmapPhoto, 10f);
								loadPhotoHandler.sendEmptyMessage(0);
							}
						}.start();

					}
				});
				txtShowPhoto.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						progressDialog = ProgressDialog.show(ResumeDetail.this, "加载中...", "正在加载照片...", true, false);
						new Thread() {
							@Override
							public void run() {
								bitmapPhoto = WebserviceMethod.returnBitMap(photoFile + photo);
								roundBitmap = bitmapPhoto == null ? null : WebserviceMethod.getRoundedCornerBitmap(bitmapPhoto, 10f);
								loadPhotoHandler.sendEmptyMessage(0);
							}
						}.start();

					}
				});
			}
		}
	};
	/**
	 * Base URL; the relative photo path from the resume JSON is appended to it.
	 */
	private String photoFile = "http://www.jobsite.example/upload/photo/";
	private Bitmap bitmapPhoto;
	/**
	 * Toast text from the favorite call: either the server's FavoritesStatus or a network-failure
	 * message. It is set before scHandler is triggered.
	 */
	private String resultString;
	private Handler scHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Toast t = Toast.makeText(ResumeDetail.this, resultString, Toast.LENGTH_LONG);
			t.show();
			progressDialog.dismiss();
		}

	};

	/**
	 * Shows the rounded bitmap and hides the "show photo" label only when the download worked, and
	 * always closes the progress dialog opened by the tap.
	 */
	private Handler loadPhotoHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (roundBitmap != null) { // 照片下载失败时保留占位图
				resumePhoto.setImageBitmap(roundBitmap);
				txtShowPhoto.setVisibility(View.GONE);
			}
			progressDialog.dismiss();
		}
	};
	private Bitmap roundBitmap;

	/**
	 * Fills the contact views once the contact thread has copied them out of resultJSON.
	 */
	private Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			txtPhone.setText(phone);
			txtMobilePhone.setText(mobile);
			txtQQ.setText(QQ);
			txtBlog.setText(blog);
			txtJobseekerAddress.setText(jobseekerAddress);
			progressDialog.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resume_detail);
		// intentType must be set before setupViewComponent starts the loading thread, because that
		// thread decides from it whether to download the photo.
		SharedPreferences IntentType = getSharedPreferences("IntentType", MODE_PRIVATE);
		intentType = IntentType.getString("WifiState", null);
		setupViewComponent();
	}

	/**
	 * Binds views, resolves which resume to show, registers all listeners and starts the loading
	 * thread. onActivityResult calls it again after login, so login data is re-read and the resume
	 * is fetched again.
	 */
	private void setupViewComponent() {
		resume_contact_conntent = (LinearLayout) findViewById(R.id.resume_contact_conntent);
		resume_contact_msg = (LinearLayout) findViewById(R.id.resume_contact_msg);
		SharedPreferences loginResult = getSharedPreferences("login", MODE_PRIVATE);
		loginName = loginResult.getString("username", null);
		// companyID stays null when nobody is logged in. The membership check and the contact
		// section test for that null.
		companyID = loginResult.getString("accountID", null);
		companyName = loginResult.getString("companyName", null);
		resume_btn_yqjm = (Button) findViewById(R.id.resume_btn_yqjm);
		resume_btn_frsc = (Button) findViewById(R.id.resume_btn_frsc);
		txtMsg = (TextView) findViewById(R.id.resume_txt_msg);

		app_center_text = (TextView) findViewById(R.id.app_center_text);
		app_left_text = (TextView) findViewById(R.id.app_left_text);
		txtShowPhoto = (TextView) findViewById(R.id.show_resume_photo);
		app_left = (LinearLayout) findViewById(R.id.app_left);
		app_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		app_right = (LinearLayout) findViewById(R.id.app_right);
		app_right.setVisibility(View.GONE);

		app_center_text.setText(R.string.show_resume);
		app_left_text.setText(R.string.goback);

		// If the Intent has no extras, bundle is null and getString throws. The catch then uses
		// the same "ApplyForCount" preferences fallback as a missing accountID.
		Bundle bundle = this.getIntent().getExtras();
		try {
			accountID = bundle.getString("accountID");
			toudi = bundle.getString("toudi");
			// 当上个界面传过来的数据为空时从本地获取简历ID
			if (accountID == null) {
				SharedPreferences serivceLoginResult = getSharedPreferences("ApplyForCount", MODE_PRIVATE);
				accountID = serivceLoginResult.getString("serviceToHireID", null);
				toudi = serivceLoginResult.getString("toudi", null);
			}
		}
		catch (Exception e) {
			// 当捕获到异常时再次从本地获取简历ID
			SharedPreferences serivceLoginResult = getSharedPreferences("ApplyForCount", MODE_PRIVATE);
			accountID = serivceLoginResult.getString("serviceToHireID", null);
			toudi = serivceLoginResult.getString("toudi", null);
		}

		// 邀请面试
		resume_btn_yqjm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences companyAccountID = getSharedPreferences("login", MODE_PRIVATE);
				// Login state is read again from preferences at click time rather than taken from
				// companyID, so an empty or null account sends the user to Login.
				String xmlAccountID = companyAccountID.getString("accountID", null);
				if (!"".equals(xmlAccountID) && xmlAccountID != null) {
					// Only code "0" opens InvitedToInterview with the jobseeker's account ID. "1"
					// shows a fixed message, and "2" and "3" show MemberState. Any other value, or
					// null before the membership check finishes, does nothing.
					if ("0".equals(memberState)) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("jobseekerAccountID", accountID);
						intent.putExtras(bundle);
						intent.setClass(ResumeDetail.this, InvitedToInterview.class);
						startActivity(intent);
					}
					else if ("1".equals(memberState)) {
						Toast toast = Toast.makeText(ResumeDetail.this, "对不起，您还未开通会员，不能邀请面试，需要马上开通请与我们联系：0123-4567890，4567891", Toast.LENGTH_SHORT);
						toast.show();
					}
					else if ("2".equals(memberState)) {
						Toast toast = Toast.makeText(ResumeDetail.this, MemberState, Toast.LENGTH_SHORT);
						toast.show();
					}
					else if ("3".equals(memberState)) {
						Toast toast = Toast.makeText(ResumeDetail.this, MemberState, Toast.LENGTH_SHORT);
						toast.show();
					}
				}
				else {
					Toast.makeText(getApplicationContext(), "请登录后再进行邀请操作!", Toast.LENGTH_SHORT).show();
					Intent it = new Intent();
					it.setClass(ResumeDetail.this, Login.class);
					// Request code 10 is not checked later; onActivityResult reacts to RESULT_OK
					// alone.
					startActivityForResult(it, 10);
				}
			}
		});

		txtTitle = (TextView) findViewById(R.id.show_resume_title);
		// 基本信息
		txtSex = (TextView) findViewById(R.id.resume_01_tv_sex);
		txtJiguan = (TextView) findViewById(R.id.resume_01_tv_jiguan);
		txtAge = (TextView) findViewById(R.id.resume_01_tv_age);
		txtXueli = (TextView) findViewById(R.id.resume_01_tv_xueli);
		txtHunyin = (TextView) findViewById(R.id.resume_01_tv_marrg);
		txtHeight = (TextView) findViewById(R.id.resume_01_tv_height);
		txtZhuxiu = (TextView) findViewById(R.id.resume_01_tv_zhuxiu);
		txtJinyan = (TextView) findViewById(R.id.resume_01_tv_jingyan);
		txtDiannao = (TextView) findViewById(R.id.resume_01_tv_computer);
		txtBiye = (TextView) findViewById(R.id.resume_01_tv_biyeschool);
		txtEnglish = (TextView) findViewById(R.id.resume_01_tv_english);
		Yuexin = (TextView) findViewById(R.id.resume_01_tv_dyyq);
		txtType = (TextView) findViewById(R.id.resume_01_tv_type);
		txtAddress = (TextView) findViewById(R.id.resume_01_tv_address);
		// 求职意向
		txtWorkplace = (TextView) findViewById(R.id.resume_02_work_place);
		txtWork = (TextView) findViewById(R.id.resume_02_work_01);
		// 自我介绍
		txtJiaoyu = (TextView) findViewById(R.id.resume_03_trade);
		txtJinli = (TextView) findViewById(R.id.resume_03_dir);
		txtDesript = (TextView) findViewById(R.id.resume_03_Intro);
		// 联系方式
		txtPhone = (TextView) findViewById(R.id.resume_07_phone);
		txtMobilePhone = (TextView) findViewById(R.id.resume_07_mobile);
		txtQQ = (TextView) findViewById(R.id.resume_07_qq);
		txtBlog = (TextView) findViewById(R.id.resume_07_site);
		txtJobseekerAddress = (TextView) findViewById(R.id.resume_07_tv_contact_place);
		//求职者照片
		resumePhoto = (ImageView) findViewById(R.id.resume_photo);
		lyPhoto = (LinearLayout) findViewById(R.id.lyPhoto);

		/**
         *  点击联系电话事件
         */
		txtPhone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dials whatever phone holds at click time. It is set only by the contact thread.
				CallPhone(phone);
			}
		});
		txtMobilePhone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CallPhone(mobile);
			}
		});

		// 点击收藏事件
		resume_btn_frsc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences companyAccountID = getSharedPreferences("login", MODE_PRIVATE);
				String xmlcompanyID = companyAccountID.getString("accountID", null);
				// The same preference check as the invitation button; without a login, no web call
				// is made.
				if (!"".equals(xmlcompanyID) && xmlcompanyID != null) {
					progressDialog = ProgressDialog.show(ResumeDetail.this, "收藏中...", "正在收藏简历...", true, false);
					new Thread() {

						@Override
						public void run() {
							// Saves this resume to the company's favorites, passing empty strings
							// for the favorite folder ID and name.
							String webserviceString = WebserviceMethod
									.getWebservice("http://www.jobsite.example:8081/AndroidWebService/AndroidWebService.asmx/Company_addFavorityResume",
											"_JobseekerAccountIDList", accountID, "_favorityDirectoryID", "", "_favorityDirectoryName", "", "_CompanyID",
											companyID, "_CompanyName", companyName);
							try {
								// The service wraps its result in a "d" object; FavoritesStatus is
								// shown as the toast text.
								JSONObject jsonObject = new JSONObject(webserviceString).getJSONObject("d");
								resultString = jsonObject.getString("FavoritesStatus");
							}
							catch (JSONException e) {
								e.printStackTrace();
								resultString = "操作失败,请检查网络！";
							}
							// Sent on success and on failure, so the toast always appears and the
							// dialog always closes.
							scHandler.sendEmptyMessage(0);
						}
					}.start();
				}
				else {
					Toast.makeText(getApplicationContext(), "请登录后再进行收藏操作!", Toast.LENGTH_SHORT).show();
					Intent it = new Intent();
					it.setClass(ResumeDetail.this, Login.class);
					startActivityForResult(it, 10);
				}
			}
		});

		// Closed by handler once the loading thread finishes.
		progressDialog = ProgressDialog.show(this, "加载中...", "正在加载简历信息...", true, false);
		// 开始一个子线程，进行联网获取数据
		new Thread() {

			public void run() {
				String resultJsonString = WebserviceMethod.getWebservice(
						"http://www.jobsite.example:8081/AndroidWebService/AndroidWebService.asmx/GetModelDetailed", "accountID", accountID);
				try {
					// Any key missing from the response throws JSONException, which skips all
					// later fields and the membership check, but handler is still triggered.
					resultJSON = new JSONObject(resultJsonString).getJSONObject("d");
					// 取当前年份
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
					String date = sdf.format(new Date());
					// 从服务器获得求职者的生日
					age = resultJSON.getString("birthDay");
					// An empty birthDay leaves the age at 0. Only years are subtracted (current
					// "yyyy" minus the first four characters of birthDay), so month and day are
					// ignored.
					int agecount = 0;
					// 判断age是否为空
					if (!age.equals("")) {
						// 截取有效年份("19990909".substring(0,4))
						String birthYear = age.substring(0, 4);
						// 用当前年份减去出生年份得到年龄
						agecount = Integer.parseInt(date) - Integer.parseInt(birthYear);
					}
					age = Integer.toString(agecount);
					//判断添加简历的头衔
					if (!toudi.equals("")) {
						// toudi is appended directly to the name, with no separator.
						title = resultJSON.getString("name") + toudi;
					}
					else {
						title = resultJSON.getString("name");
					}
					sex = resultJSON.getString("sex");
					jiguan = resultJSON.getString("birthPlace");
					height = resultJSON.getString("stature");
					xueli = resultJSON.getString("diploma");
					hunyin = resultJSON.getString("marryState");
					zhuxiu = resultJSON.getString("speciality");
					jinyan = resultJSON.getString("workYear");
					address = resultJSON.getString("nowPlace");
					diannao = resultJSON.getString("ComputerAblity");
					biyeSchool = resultJSON.getString("graduateSchool");
					FirstLanuage = resultJSON.getString("FirstLanuage");
					yuexin = resultJSON.getString("Salary");
					type = resultJSON.getString("WorkType");
					// The three work places are joined with "-". Empty entries still leave their
					// dashes, for example "A" with two empty places gives "A--".
					workPlace1 = resultJSON.getString("WorkPlace1") + "-" + resultJSON.getString("WorkPlace2") + "-"
							+ resultJSON.getString("WorkPlace3");
					Post1 = resultJSON.getString("Post1Name") + "-" + resultJSON.getString("Post2Name") + "-"
							+ resultJSON.getString("Post3Name");
					jiaoyu = resultJSON.getString("EducationDetail");
					jinli = resultJSON.getString("WorkDetail");
					desript = resultJSON.getString("Description");
					//求职者照片
					photo = resultJSON.getString("photo");
					// On WIFI, the full image is downloaded here by removing "/thumbImg" from the
					// path, using the same 10-character presence rule as handler.
					if ("WIFI".equals(intentType) && photo.length() > 10) {
						bitmapPhoto = WebserviceMethod.returnBitMap(photoFile + photo.replace("/thumbImg", ""));
					}
					// Without a login, memberState stays null and only the login prompt text is
					// set. Both code-gated buttons then do nothing for a logged-out user, apart
					// from the login redirect.
					if (companyID != null) {
						String CheckMemberType = WebserviceMethod.getWebservice(
								"http://www.jobsite.example:8081/AndroidWebService/AndroidWebService.asmx/CheckMemberType", "accountID", companyID);
						JSONObject checkJson = new JSONObject(CheckMemberType).getJSONObject("d");
						memberState = checkJson.getString("MemberState");
						if (memberState.equals("0")) {
							MemberState = "尊敬的示例人才网会员，您好，点击可查看联系方式！";
						}
						else if (memberState.equals("1")) {
							MemberState = "对不起，您还未开通会员，不能查看求职者的联系方式，需要马上开通请与我们联系：0123-4567890，4567891";
						}
						else if (memberState.equals("2")) {
							MemberState = "尊敬的示例人才网会员，您好，您当前的会员状态已冻结，如需激活，请联系客服！";
						}
						else if (memberState.equals("3")) {
							MemberState = "尊敬的示例人才网会员，您好，您当前的会员状态已过期，如需开通，需要马上开通请与我们联系：0123-4567890，4567891";
						}
					}
					else {
						MemberState = "您好，请登录后，再进行相关操作！";
					}
				}
				catch (JSONException e) {
					// Toast 只能在主线程显示
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "该简历已被删除或不存在，请联系客服人员处理!", Toast.LENGTH_SHORT).show();
						}
					});
				}
				// Sent whether or not parsing succeeded, so the loading dialog always closes.
				handler.sendEmptyMessage(0);

			}
		}.start();

		// 点击查看联系方式
		resume_contact_msg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				// The Intent is used only for the Login redirect, which here has no toast.
				if (companyID != null) {
					if ("0".equals(memberState)) {
						// Code "0" swaps the membership message row for the contact container. The
						// contact fields come from the cached resultJSON, so there is no second
						// network call.
						resume_contact_conntent.setVisibility(View.VISIBLE);
						resume_contact_msg.setVisibility(View.GONE);
						progressDialog = ProgressDialog.show(ResumeDetail.this, "正在加载中...", "正在加载联系方式...", true, false);
						// 开始一个子线程，从已获取的简历数据中读取联系方式
						new Thread() {
							public void run() {
								try {
									phone = resultJSON.getString("homePhone");
									mobile = resultJSON.getString("mobilePhone");
									QQ = resultJSON.getString("QQ");
									blog = resultJSON.getString("blog");
									jobseekerAddress = resultJSON.getString("address");
								}
								catch (JSONException e) {
									// A missing contact key leaves that field and the ones after
									// it unset; handler1 still runs and closes the dialog.
									e.printStackTrace();
								}
								handler1.sendEmptyMessage(0);
							}
						}.start();
					}
					else if ("1".equals(memberState)) {
						Toast toast = Toast.makeText(ResumeDetail.this, MemberState, Toast.LENGTH_SHORT);
						toast.show();
					}
					else if ("2".equals(memberState)) {
						Toast toast = Toast.makeText(ResumeDetail.this, MemberState, Toast.LENGTH_SHORT);
						toast.show();
					}
					else if ("3".equals(memberState)) {
						Toast toast = Toast.makeText(ResumeDetail.this, MemberState, Toast.LENGTH_SHORT);
						toast.show();
					}
				}
				else {
					it.setClass(ResumeDetail.this, Login.class);
					startActivityForResult(it, 10);
				}
			}
		});

	}

	/**
	 * 弹出对话框显示电话号码，用户点击拨打按钮则直接拨打该号码。
	 * 
	 * @param cPhone 要拨打的电话号码
	 */
	private void CallPhone(final String cPhone) {
		// Builds a non-cancelable dialog with the number and call/cancel buttons. Dialing uses
		// ACTION_CALL, which starts the call directly and needs the CALL_PHONE permission.
		mCallDlg = new Dialog(ResumeDetail.this); // 自定义了一个对话框
		mCallDlg.setTitle("联系该求职者");
		mCallDlg.setCancelable(false); // 无返回键取消
		mCallDlg.setContentView(R.layout.callphone_not_sendmsg); // 自定义布局是有EditText和button的布局
		Button call = (Button) mCallDlg.findViewById(R.id.btn_call1); // 确定按钮ID
		EditText txtphone = (EditText) mCallDlg.findViewById(R.id.tv_dialog_number1);
		// The number field is only for display. The call button dials cPhone, so changes typed
		// into the field are not used.
		txtphone.setText(cPhone);
		call.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + cPhone));// 拨打电话号码
				ResumeDetail.this.startActivity(intent); // 系统方法，启动拨号器
				mCallDlg.cancel(); // 取消对话框
			}
		});
		Button cancel = (Button) mCallDlg.findViewById(R.id.btn_cancel1); // 取消按钮ID
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallDlg.cancel(); // 关闭对话框
			}
		});
		mCallDlg.show(); // 显示对话框
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request with RESULT_OK, including the login requests with code 10, reloads the WIFI
		// state and reruns setupViewComponent. That rerun re-registers all listeners and starts a
		// new resume load with its own progress dialog.
		switch (resultCode) {
		case RESULT_OK:
			SharedPreferences IntentType = getSharedPreferences("IntentType", MODE_PRIVATE);
			intentType = IntentType.getString("WifiState", null);
			setupViewComponent();
			super.onActivityResult(requestCode, resultCode, data);
			break;

		default:
			break;
		}
	}
}
