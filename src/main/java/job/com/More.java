/*
 * Builds a menu screen with a fixed list of eight entries, a header whose left side closes the
 * screen, and a footer of tabs that each open MainTabActivity with a different act extra. Most
 * list entries start another activity, or open a web page with ACTION_VIEW. The upgrade entry
 * instead queries the web service on a background thread and stores the reply's FavoritesStatus in
 * upload. handler then decides on the UI thread whether to report a failure, report that there is
 * no newer version, or hand over to UpdateManager.
 */
package job.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class More extends Activity {
	private TextView appMain, txtLeft, txtright;
	private LinearLayout appLeft, appRight;

	private RadioGroup footer;

	private ProgressDialog progressDialog;
	/**
	 * Version text from the server, or null when the reply could not be parsed; the worker thread
	 * writes it before posting to handler.
	 */
	private String upload;
	private UpdateManager mUpdateManager;

	/**
	 * Three outcomes: null means the call failed, text equal to the version string built into this
	 * handler means no newer version, and any other text starts the update check. The dialog is
	 * dismissed in every case.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (upload == null) {
				Toast.makeText(More.this, "操作失败,请检查网络！", Toast.LENGTH_SHORT).show();
			} else if (upload.equals("南宁招聘宝beta v1.0")) {
				Toast.makeText(More.this, "目前没有找到新版本！", Toast.LENGTH_SHORT).show();
			} else {
				mUpdateManager.checkUpdateInfo();
			}
			progressDialog.dismiss();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more);
		// Created up front because handler uses it once the version check returns.
		mUpdateManager = new UpdateManager(this);
		appMain = (TextView) findViewById(R.id.app_center_text);
		txtLeft = (TextView) findViewById(R.id.app_left_text);
		appLeft = (LinearLayout) findViewById(R.id.app_left);
		appLeft.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				More.this.finish();
			}
		});
		appRight = (LinearLayout) findViewById(R.id.app_right);
		appRight.setVisibility(View.GONE);

		appMain.setText("更多");
		txtLeft.setText(R.string.goback);

		SetupFooter();

		// Entry order matters: the click listener dispatches on position, so positions 0 to 7 must
		// stay in step with map through map7.
		ListView list = (ListView) findViewById(R.id.listview_more);
		// 生成动态数组，并且转载数据
		ArrayList<HashMap<String, Object>> mylist = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("moreImage", R.drawable.about_us);
		map.put("ItemText", "关于南宁招聘宝");
		mylist.add(map);

		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("moreImage", R.drawable.contact_us);
		map1.put("ItemText", "联系我们");
		mylist.add(map1);

		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("moreImage", R.drawable.into_bc);
		map2.put("ItemText", "进入南宁招聘网");
		mylist.add(map2);

		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("moreImage", R.drawable.newfunction);
		map3.put("ItemText", "关于版本");
		mylist.add(map3);

		HashMap<String, Object> map4 = new HashMap<String, Object>();
		map4.put("moreImage", R.drawable.xinlang);
		map4.put("ItemText", "官方微博");
		mylist.add(map4);

		HashMap<String, Object> map5 = new HashMap<String, Object>();
		map5.put("moreImage", R.drawable.soft_upload);
		map5.put("ItemText", "软件升级");
		mylist.add(map5);
		
		HashMap<String, Object> map6 = new HashMap<String, Object>();
		map6.put("moreImage",R.drawable.zczxx);
		map6.put("ItemText", "职场资讯");
		mylist.add(map6);
		
		HashMap<String, Object> map7 = new HashMap<String, Object>();
		map7.put("moreImage",R.drawable.account_set);
		map7.put("ItemText", "设置网络环境");
		mylist.add(map7);

		// 生产适配器的Item和动态数组对应的元素
		SimpleAdapter mSchedule = new SimpleAdapter(this,
				mylist,// 数据来源
				R.layout.new_function_show,
				new String[] { "moreImage", "ItemText" }, new int[] {
						R.id.more_Image, R.id.more_text });

		list.setAdapter(mSchedule);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// arg2 is the clicked position. Positions 2 and 4 open web pages, position 5 runs the
			// version check, and the rest start activities in this package.
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (arg2 == 0) {
					Intent it = new Intent();
					it.setClass(More.this, AboutNNZP.class);
					startActivity(it);
				} else if (arg2 == 1) {
					Intent it = new Intent();
					it.setClass(More.this, Contact.class);
					startActivity(it);
				} else if (arg2 == 2) {
					Uri uri = Uri.parse("http://www.jobportal.example");
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				} else if (arg2 == 3) {
					Intent it = new Intent();
					it.setClass(More.this, Function.class);
					startActivity(it);
				} else if (arg2 == 4) {
					Uri uri = Uri.parse("http://e.weibo.com/jobportal");
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}else if (arg2 == 5) {
					// The dialog cannot be cancelled, so the screen stays blocked until handler
					// dismisses it after the check.
					progressDialog = ProgressDialog.show(More.this, "检测中...",
							"正在检测最新版本...", true, false);
					new Thread() {
						@Override
						public void run() {
							// The call takes no parameters. A reply that is not JSON with
							// d.FavoritesStatus makes the catch block set upload to null.
							String soapAction = "http://www.jobportal.example:8081/AndroidWebService/AndroidWebService.asmx/"
									+ "softNNZPBUpload";
							String result = WebserviceMethod
									.getWebservice(soapAction);
							try {
								JSONObject resultJSON = new JSONObject(result)
										.getJSONObject("d");
								upload = resultJSON.getString("FavoritesStatus");
							} catch (JSONException e) {
								e.printStackTrace();
								upload = null;
							}
							handler.sendEmptyMessage(0);
						}
					}.start();
				}else if(arg2 == 6){
					Intent intent=new Intent();
					intent.setClass(More.this, News.class);
					startActivity(intent);
				}else if(arg2 == 7){
					Intent intent=new Intent();
					intent.setClass(More.this, Accountset.class);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * Each known tab id starts MainTabActivity with its own act value: Home, Search, NewJob, News
	 * or Info. Any other checked id starts nothing, and the listener only fires when the checked
	 * button changes.
	 */
	private void SetupFooter() {
		footer = (RadioGroup) findViewById(R.id.rg_tab_foot);
		footer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Intent it = new Intent();
				if (checkedId == R.id.footer_index) {
					it = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("act", "Home");
					it.putExtras(bundle);
					it.setClass(More.this, MainTabActivity.class);
					startActivity(it);
				}
				if (checkedId == R.id.footer_search) {
					it = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("act", "Search");
					it.putExtras(bundle);
					it.setClass(More.this, MainTabActivity.class);
					startActivity(it);
				}

				if (checkedId == R.id.footer_trade) {
					it = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("act", "NewJob");
					it.putExtras(bundle);
					it.setClass(More.this, MainTabActivity.class);
					startActivity(it);
				}
				if (checkedId == R.id.footer_news) {
					it = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("act", "News");
					it.putExtras(bundle);
					it.setClass(More.this, MainTabActivity.class);
					startActivity(it);
				}
				if (checkedId == R.id.footer_management_center) {
					it = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("act", "Info");
					it.putExtras(bundle);
					it.setClass(More.this, MainTabActivity.class);
					startActivity(it);
				}

			}
		});
	}
}
