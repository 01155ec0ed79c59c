/*
 * Lets a company account change its password. The title bar's left area closes the screen, and the
 * submit button checks the three fields before calling a web service on a background thread. The
 * account ID comes from the launching intent's "toAccountID" extra, which SetupView reads after
 * the layout is set. The worker stores the service's status text, or a fixed error message, in
 * resultString. It then posts an empty message to updatePwdHandler, which shows that text on the
 * main thread and dismisses the progress dialog opened on submit.
 */
package job.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPassWord extends Activity {
	
	private TextView appMain,edoldPwd,ednewPwd,edconfirmPwd;
	private TextView txtLeft;
	private LinearLayout appLeft,appRight;
	private String CtoAccountID,oldPwd,newPwd,confirmPwd;
	private Button btnSubmit;
	private ProgressDialog progressDialog;
	private String resultString;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_pwd);
		
		appMain = (TextView)findViewById(R.id.app_center_text);
		txtLeft =(TextView)findViewById(R.id.app_left_text);
		
		appLeft=(LinearLayout)findViewById(R.id.app_left);
		appLeft.setOnClickListener(new View.OnClickListener() {//响应按钮事件
			public void onClick(View arg0) {
				EditPassWord.this.finish();
			}
		});
		appRight=(LinearLayout)findViewById(R.id.app_right);
		appRight.setVisibility(View.GONE);
		appMain.setText(R.string.person_third_1);
		txtLeft.setText(R.string.goback);
		// SetupView looks up views, so it has to run after setContentView.
		SetupView();
	}

	private void SetupView() {
		// The launching intent must carry extras with a "toAccountID" string, because getExtras()
		// returns null when there are none.
		CtoAccountID=this.getIntent().getExtras().getString("toAccountID");
		
		edoldPwd = (TextView)findViewById(R.id.edit_old_pwd);
		
		ednewPwd = (TextView)findViewById(R.id.edit_new_pwd);
		
		edconfirmPwd = (TextView)findViewById(R.id.edit_confirm_pwd);
		
		btnSubmit = (Button)findViewById(R.id.edit_btn_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				oldPwd = edoldPwd.getText().toString();
				newPwd = ednewPwd.getText().toString();
				confirmPwd = edconfirmPwd.getText().toString();
				// Only empty strings are rejected, so a field holding only spaces counts as
				// filled.
				if((oldPwd.equals(""))||(newPwd.equals(""))||(confirmPwd.equals(""))){
					Toast.makeText(getApplicationContext(), "请输入完整，再进行修改！", Toast.LENGTH_SHORT).show();
				}else{	
					// Only the new password and its confirmation are compared here; the old
					// password is passed to the service as typed.
					if(newPwd.equals(confirmPwd)){
						progressDialog = ProgressDialog.show(EditPassWord.this, "修改中...", "正在修改...", true, false);
						new Thread(){
							public void run(){
								// confirmPwd is sent as the new password; at this point it equals
								// newPwd.
								String editPwd = WebserviceMethod.getWebservice("http://www.recruit.example:8081/AndroidWebService/AndroidWebService.asmx/updateCompanyPassword", "accountID", CtoAccountID, "password", edoldPwd.getText().toString(), "upPassword", confirmPwd);
								try {
									// The reply must be a JSON object whose "d" object holds a
									// "FavoritesStatus" string. A malformed reply or a missing key
									// falls into the catch and shows the network error text
									// instead.
									JSONObject jsObject = new JSONObject(editPwd).getJSONObject("d");
									resultString =jsObject.getString("FavoritesStatus");
								} catch (JSONException e) {
									e.printStackTrace();
									resultString = "操作失败,请检查网络！";
								}
								// The toast and the dialog may only be touched on the main thread,
								// so the worker signals the handler rather than updating the UI
								// itself.
								updatePwdHandler.sendEmptyMessage(0);
							}
						}.start();		
					}
					else{
						Toast.makeText(getApplicationContext(), "两次密码输入不一致！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		if (progressDialog != null) progressDialog.dismiss(); // 屏幕重建时随本页关掉修改中的提示框
		super.onDestroy();
	}
	
	/**
	 * The handler is created during construction on the main thread, so handleMessage runs there.
	 */
	private Handler updatePwdHandler = new Handler(){
		public void handleMessage(Message msg){
			Toast.makeText(getApplicationContext(), resultString, Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
		}
		
	};
}
