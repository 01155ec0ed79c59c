/*
 * Lets the user record a network type and offers the same footer navigation as the about screen.
 * onCreate sets up the header, where the left area closes the screen and the right area is hidden.
 * SetupFooter and SetInternetType then attach listeners to two separate radio groups. The network
 * choice is stored as the "WifiState" string in the private "IntentType" preferences file, so any
 * code that reads that key of that file sees the latest choice.
 */
package job.com;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

public class Accountset extends Activity {
	private TextView appMain, txtLeft;
	private LinearLayout appLeft, appRight;
	private RadioGroup rdointernetType, footer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No window feature is requested before this call, so the title area is left as the theme
		// provides it.
		setContentView(R.layout.accountset);
		appMain = (TextView) findViewById(R.id.app_center_text);
		txtLeft = (TextView) findViewById(R.id.app_left_text);

		appLeft = (LinearLayout) findViewById(R.id.app_left);
		appLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Accountset.this.finish();
			}
		});

		appRight = (LinearLayout) findViewById(R.id.app_right);
		appRight.setVisibility(View.GONE);// 隐藏RIGHT

		appMain.setText("设置网络环境");
		txtLeft.setText("更多");

		SetupFooter();
		SetInternetType();
	}

	private void SetInternetType() {
		rdointernetType = (RadioGroup) findViewById(R.id.internet_type);
		rdointernetType
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						if (checkedId == R.id.internet_gprs) {
							// Both branches write the same key of the same file, so the latest
							// choice overwrites the earlier one. An id that matches neither branch
							// leaves the stored value unchanged.
							SharedPreferences setIntentType = getSharedPreferences(
									"IntentType", MODE_PRIVATE);
							SharedPreferences.Editor editor = setIntentType
									.edit();
							// internet_gprs stores the value "2G/3G" and internet_wifi stores
							// "WIFI". These exact strings are what a reader of WifiState gets
							// back.
							editor.putString("WifiState", "2G/3G");
							// commit writes to storage synchronously on the UI thread and returns
							// whether it succeeded. That result is not checked, so the toast
							// appears either way.
							editor.commit();

							Toast.makeText(Accountset.this, "设置网络环境为：GPRS 成功！",
									Toast.LENGTH_SHORT).show();
						}
						if (checkedId == R.id.internet_wifi) {
							SharedPreferences setIntentType = getSharedPreferences(
									"IntentType", MODE_PRIVATE);
							SharedPreferences.Editor editor = setIntentType
									.edit();
							editor.putString("WifiState", "WIFI");
							editor.commit();

							Toast.makeText(Accountset.this, "设置网络环境为：WIFI 成功！",
									Toast.LENGTH_SHORT).show();
						}
					}

				});
	}

	private void SetupFooter() {
		footer = (RadioGroup) findViewById(R.id.rg_tab_foot);

		// This uses the same mapping as AboutNNZP: each footer id starts MainTabActivity with an
		// "act" extra of Home, Search, NewJob, News or Info, and ids that match none of these
		// start nothing.
		footer.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Intent it = new Intent();
				Bundle bundle = new Bundle();

				if (checkedId == R.id.footer_index) {
					it = new Intent();
					bundle = new Bundle();
					bundle.putString("act", "Home");
					it.putExtras(bundle);
					it.setClass(Accountset.this, MainTabActivity.class);
					startActivity(it);
				}
				if (checkedId == R.id.footer_search) {
					it = new Intent();
					bundle = new Bundle();
					bundle.putString("act", "Search");
					it.putExtras(bundle);
					it.setClass(Accountset.this, MainTabActivity.class);
					startActivity(it);
				}
				if (checkedId == R.id.footer_trade) {
					it = new Intent();
					bundle = new Bundle();
					bundle.putString("act", "NewJob");
					it.putExtras(bundle);
					it.setClass(Accountset.this, MainTabActivity.class);
					startActivity(it);
				}

				if (checkedId == R.id.footer_news) {
					it = new Intent();
					bundle = new Bundle();
					bundle.putString("act", "News");
					it.putExtras(bundle);
					it.setClass(Accountset.this, MainTabActivity.class);
					startActivity(it);
				}
				if (checkedId == R.id.footer_management_center) {
					it = new Intent();
					bundle = new Bundle();
					bundle.putString("act", "Info");
					it.putExtras(bundle);
					it.setClass(Accountset.this, MainTabActivity.class);
					startActivity(it);
				}
			}

		});
	}
}
