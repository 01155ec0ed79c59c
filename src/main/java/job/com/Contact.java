/*
 * Shows a fixed contact list with a header, a footer tab bar and a reusable call dialog. onCreate
 * builds the rows as maps and binds them to the ListView through a SimpleAdapter. A tap on one of
 * the three phone rows fills the single shared dialog with that row's number and rebinds its
 * buttons. A tap on the fourth row shows a toast. SetupFooter makes each footer tab reopen
 * MainTabActivity with an "act" extra naming the tab, and it runs after setContentView because it
 * looks up views by id.
 */
package job.com;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Contact extends Activity {
	private LinearLayout appLeft;
	private LinearLayout appRight;
	private TextView txtright;
	private TextView txtLeft;
	private TextView appMain;
	private RadioGroup footer;
	/**
	 * Each row is a map whose "pName" and "Phone" keys must match the adapter's from-array, or
	 * that text view stays empty.
	 */
	List<Map<String, Object>> resultList;
	/**
	 * Used as a scratch row builder; onCreate replaces it with a fresh map before filling each
	 * row.
	 */
	Map<String, Object> map = new HashMap<String, Object>();
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.contact);
		appMain = (TextView) findViewById(R.id.app_center_text);
		txtLeft = (TextView) findViewById(R.id.app_left_text);
		appLeft = (LinearLayout) findViewById(R.id.app_left);
		// The left header area works as a back button by finishing this activity.
		appLeft.setOnClickListener(new OnClickListener() {

	public void onClick(View v) {
			Contact.this.finish();		
	}
});	
		this.SetupFooter();
		appRight = (LinearLayout) findViewById(R.id.app_right);
		appRight.setVisibility(View.GONE);
		appMain.setText("联系我们");
		txtLeft.setText("更多");
		resultList = new ArrayList<Map<String, Object>>();
		// A new map per row is needed because the list stores references; refilling one map would
		// make every row show the last values.
		map = new HashMap<String, Object>();
		map.put("pName", "综合咨询：");
		map.put("Phone", "0771-5550101");
		resultList.add(map);

		map = new HashMap<String, Object>();
		map.put("pName", "投诉建议：");
		map.put("Phone", "0771-5550102");
		resultList.add(map);

		map = new HashMap<String, Object>();
		map.put("pName", "传真号码：");
		map.put("Phone", "0771-5550103");
		resultList.add(map);

		map = new HashMap<String, Object>();
		map.put("pName", "意见反馈：");
		map.put("Phone", "feedback@mail.example");
		resultList.add(map);
		
		ListView list = (ListView) findViewById(R.id.lv_contact);
		// The from-keys and to-ids pair by position: "pName" goes to cu_tv_cityname and "Phone"
		// goes to cu_tv_contact_phone.
		final SimpleAdapter listItemAdapter = new SimpleAdapter(this,
				resultList, R.layout.contactus, new String[] { "pName",
						"Phone" }, new int[] { R.id.cu_tv_cityname,
						R.id.cu_tv_contact_phone });
		// One dialog is built here and reused for every tap. setCancelable(false) blocks the back
		// key, so only the call or cancel button closes it.
		mCallDlg = new Dialog(this);
		mCallDlg.setTitle("拨打电话");
		mCallDlg.setCancelable(false);
		mCallDlg.setContentView(R.layout.callphone_not_sendmsg);
		final Button call = (Button) mCallDlg.findViewById(R.id.btn_call1);
		final Button cancell = (Button) mCallDlg.findViewById(R.id.btn_cancel1);
		final EditText txtphone = (EditText) mCallDlg
				.findViewById(R.id.tv_dialog_number1);
		list.setAdapter(listItemAdapter);
		// The position checks follow the order the rows were added: positions 0 to 2 are phone
		// numbers and position 3 is the email row.
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (position == 0) {
					txtphone.setText("0771-5550101");
					// Each tap replaces the shared button's listener, so the dialog dials the row
					// tapped last. For example, a tap on position 1 leads the call button to
					// "tel:0771-5550102".
					call.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							// ACTION_CALL places the call directly instead of opening the dialer.
							Intent intent = new Intent(Intent.ACTION_CALL, Uri
									.parse("tel:0771-5550101"));
							startActivity(intent);
							mCallDlg.cancel();
						}
					});
					cancell.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							mCallDlg.cancel();
						}
					});
					mCallDlg.show();
				} else if (position == 1) {
					txtphone.setText("0771-5550102");
					call.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_CALL, Uri
									.parse("tel:0771-5550102"));
							startActivity(intent);
							mCallDlg.cancel();
						}
					});
					cancell.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							mCallDlg.cancel();
						}
					});
					mCallDlg.show();
				} else if (position == 2) {
					txtphone.setText("0771-5550103");
					call.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_CALL, Uri
									.parse("tel:0771-5550103"));
							startActivity(intent);
							mCallDlg.cancel();
						}
					});
					cancell.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							mCallDlg.cancel();
						}
					});
					mCallDlg.show();
				} else if (position == 3) {
					Toast t = Toast.makeText(Contact.this, "请将您使用招聘宝的宝贵意见，提交至该邮箱！",
							Toast.LENGTH_LONG);
					t.show();
				}
			}

		});
	}
	/**
	 * This field is assigned in onCreate and read later by the click listeners through the
	 * enclosing instance.
	 */
	private Dialog mCallDlg;

	private void SetupFooter() {

		footer = (RadioGroup) findViewById(R.id.rg_tab_foot);
		footer
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					public void onCheckedChanged(RadioGroup group, int checkedId) {

						Intent it = new Intent();
						Bundle bundle = new Bundle();

						// Only one radio id is checked at a time, so at most one branch runs; an
						// id that matches none starts nothing. The mapping is: footer_index to
						// Home, footer_search to Search, footer_trade to NewJob, footer_news to
						// News, and footer_management_center to Info.
						if (checkedId == R.id.footer_index) {
							it = new Intent();
							bundle.putString("act", "Home");
							it.putExtras(bundle);
							it.setClass(Contact.this, MainTabActivity.class);
							Contact.this.startActivity(it);

						}

						if (checkedId == R.id.footer_search) {
							bundle = new Bundle();
							it = new Intent();
							bundle.putString("act", "Search");
							it.putExtras(bundle);
							it.setClass(Contact.this, MainTabActivity.class);
							Contact.this.startActivity(it);
						}

						if (checkedId == R.id.footer_trade) {
							bundle = new Bundle();
							it = new Intent();
							bundle.putString("act", "NewJob");
							it.putExtras(bundle);
							it.setClass(Contact.this, MainTabActivity.class);
							Contact.this.startActivity(it);
						}
						if (checkedId == R.id.footer_news) {
							bundle = new Bundle();
							it = new Intent();
							bundle.putString("act", "News");
							it.putExtras(bundle);
							it.setClass(Contact.this, MainTabActivity.class);
							Contact.this.startActivity(it);
						}

						// Every branch targets the same MainTabActivity and differs only in the
						// "act" value.
						if (checkedId == R.id.footer_management_center) {
							bundle = new Bundle();
							it = new Intent();
							bundle.putString("act", "Info");
							it.putExtras(bundle);
							it.setClass(Contact.this, MainTabActivity.class);
							Contact.this.startActivity(it);
						}
					}
				});
	}

}
