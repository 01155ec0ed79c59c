/*
 * Shows a static about screen under a custom header and sends footer tab choices on to
 * MainTabActivity. onCreate inflates the layout, makes the header's left area close this activity,
 * hides the right area, sets the header texts and then attaches the footer listener. Each footer
 * choice travels as an "act" string extra that names the tab.
 */
package job.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

public class AboutNNZP extends Activity {
	private TextView appMain, txtLeft, txtright;
	private LinearLayout appLeft, appRight;
	private RadioGroup footer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注释去掉可以显示标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aboutnnzp);
		appMain = (TextView) findViewById(R.id.app_center_text);
		txtLeft = (TextView) findViewById(R.id.app_left_text);

		appLeft = (LinearLayout) findViewById(R.id.app_left);
		// Finishing removes this screen from the back stack, so whatever screen started it shows
		// again.
		appLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutNNZP.this.finish();
			}
		});

		appRight = (LinearLayout) findViewById(R.id.app_right);
		appRight.setVisibility(View.GONE);// 隐藏RIGHT

		appMain.setText("关于南宁招聘宝");
		txtLeft.setText("更多");

		SetupFooter();
	}

	private void SetupFooter() {
		footer = (RadioGroup) findViewById(R.id.rg_tab_foot);

		// The listener fires only when the checked button changes, so tapping the tab that is
		// already checked starts nothing.
		footer.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each matching branch replaces these with fresh objects; an id that matches none
				// of the five branches starts no activity.
				Intent it = new Intent();
				Bundle bundle = new Bundle();

				if (checkedId == R.id.footer_index) {
					it = new Intent();
					bundle = new Bundle();
					// The footer ids map to act values as follows: footer_index gives Home,
					// footer_search gives Search, footer_trade gives NewJob, footer_news gives
					// News and footer_management_center gives Info.
					bundle.putString("act", "Home");
					it.putExtras(bundle);
					it.setClass(AboutNNZP.this, MainTabActivity.class);
					startActivity(it);
				}
				if (checkedId == R.id.footer_search) {
					it = new Intent();
					bundle = new Bundle();
					bundle.putString("act", "Search");
					it.putExtras(bundle);
					it.setClass(AboutNNZP.this, MainTabActivity.class);
					startActivity(it);
				}
				if (checkedId == R.id.footer_trade) {
					it = new Intent();
					bundle = new Bundle();
					bundle.putString("act", "NewJob");
					it.putExtras(bundle);
					it.setClass(AboutNNZP.this, MainTabActivity.class);
					startActivity(it);
				}

				if (checkedId == R.id.footer_news) {
					it = new Intent();
					bundle = new Bundle();
					bundle.putString("act", "News");
					it.putExtras(bundle);
					it.setClass(AboutNNZP.this, MainTabActivity.class);
					startActivity(it);
				}
				if (checkedId == R.id.footer_management_center) {
					it = new Intent();
					bundle = new Bundle();
					bundle.putString("act", "Info");
					it.putExtras(bundle);
					it.setClass(AboutNNZP.this, MainTabActivity.class);
					startActivity(it);
				}
			}

		});
	}

}
