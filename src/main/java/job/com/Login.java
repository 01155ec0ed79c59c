/*
 * Company login screen. login() checks both fields, shows a blocking progress dialog and posts the
 * credentials on a worker thread. The worker stores the parsed reply in result and signals the
 * handler, which runs on the main thread and dismisses the dialog. The handler then either saves
 * the account to the "login" preferences and leaves, or shows the refusal. onCreate must bind
 * every view before it calls login() itself, which it does when a remembered password is stored.
 */
package job.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业登录:成功后把帐号信息存入login,再回到cActivity所指的栏目;没有cActivity时返回RESULT_OK。
 */
public class Login extends Activity {

	private TextView appMain, txtLeft;
	private LinearLayout appLeft, appRight;
	private EditText edLoginId, edLoginPwd;
	private CheckBox cbAutoLogin;
	private Button btnLogin, btnRegister;
	private ProgressDialog progressDialog;
	private String cActivity;
	/**
	 * The worker writes this before it sends the message, and the handler reads it afterwards. It
	 * is null when the reply was "" or had no parsable "d" object.
	 */
	private JSONObject result;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			try {
				// Only the string "1" counts as success; any other status falls through to the
				// toast.
				if (result != null && "1".equals(result.getString("LgStatus"))) {
					SharedPreferences.Editor editor = getSharedPreferences("login", MODE_PRIVATE).edit();
					editor.putString("accountID", result.getString("accountID"));
					editor.putString("companyName", result.getString("companyName"));
					editor.putString("username", edLoginId.getText().toString());
					// An empty pass is what onCreate reads as no auto login, so the password is
					// kept only while the box is ticked.
					editor.putString("pass", cbAutoLogin.isChecked() ? edLoginPwd.getText().toString() : "");
					editor.putString("MemberState", result.getString("MemberState"));
					editor.commit();
					// With a cActivity extra, MainTabActivity is started with it as act to reopen
					// that section; otherwise the caller receives RESULT_OK.
					if (cActivity != null) {
						Intent it = new Intent();
						it.putExtra("act", cActivity);
						it.setClass(Login.this, MainTabActivity.class);
						startActivity(it);
					} else {
						setResult(RESULT_OK);
					}
					finish();
				} else {
					// A null result means no usable reply. A parsed refusal shows the server's own
					// FavoritesStatus text.
					Toast.makeText(Login.this, result == null ? "登录失败,请检查网络！" : result.getString("FavoritesStatus"),
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// A missing key ends here with no toast; the dialog is already closed.
				e.printStackTrace();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		cActivity = getIntent().getStringExtra("cActivity");

		appMain = (TextView) findViewById(R.id.app_center_text);
		txtLeft = (TextView) findViewById(R.id.app_left_text);
		appLeft = (LinearLayout) findViewById(R.id.app_left);
		appLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Login.this.finish();
			}
		});
		appRight = (LinearLayout) findViewById(R.id.app_right);
		appRight.setVisibility(View.GONE);
		appMain.setText(R.string.login);
		txtLeft.setText(R.string.goback);

		edLoginId = (EditText) findViewById(R.id.login_login_id);
		edLoginPwd = (EditText) findViewById(R.id.login_login_pwd);
		cbAutoLogin = (CheckBox) findViewById(R.id.login_auto_login);
		btnLogin = (Button) findViewById(R.id.login_login);
		btnRegister = (Button) findViewById(R.id.login_register);

		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				login();
			}
		});
		btnRegister.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(Login.this, Register.class);
				startActivity(it);
			}
		});

		// 记住了密码的帐号自动登录
		SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
		edLoginId.setText(sp.getString("username", ""));
		String pass = sp.getString("pass", "");
		// A non-empty stored password logs in at once with the stored user name.
		if (!pass.equals("")) {
			edLoginPwd.setText(pass);
			cbAutoLogin.setChecked(true);
			login();
		}
	}

	private void login() {
		final String loginName = edLoginId.getText().toString();
		final String password = edLoginPwd.getText().toString();
		// If either field is empty, the user sees a toast and no request is sent.
		if (loginName.equals("") || password.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入用户名和密码！", Toast.LENGTH_SHORT).show();
			return;
		}
		// The dialog is indeterminate and not cancelable, so the screen stays blocked until the
		// handler dismisses it.
		progressDialog = ProgressDialog.show(Login.this, "登录中...", "正在登录...", true, false);
		new Thread() {
			public void run() {
				// This call blocks, so it runs off the main thread. It yields "" on any failure,
				// which the JSONObject parse below turns into null.
				String str = WebserviceMethod.getWebservice(
						"http://www.jobsite.example:8081/AndroidWebService/AndroidWebService.asmx/CompanyLogin",
						"loginName", loginName, "password", password);
				try {
					result = new JSONObject(str).getJSONObject("d");
				} catch (JSONException e) {
					result = null;
				}
				// The message is sent whether or not the login succeeded, so the dialog always
				// closes.
				handler.sendEmptyMessage(0);
			}
		}.start();
	}
}
