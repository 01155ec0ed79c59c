/*
 * Lets the user build a set of job search filters and returns them to the calling activity. The
 * eight filter values live in string fields, start at their unrestricted defaults in SetupView,
 * and are shown as rows by SetListView. Tapping a row either starts a picker activity (region,
 * age) or loads choices on a worker thread into resultList and hands off to a Handler that opens a
 * choice dialog. Picking a value updates its field and rebuilds the list. The 搜索 button converts
 * the values into query form, returns them with RESULT_OK and finishes.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class Screen extends Activity {
	private LinearLayout appLeft, appRight;// 顶部
	private TextView txtLeft, appMain, txtright;// 顶部状态栏变量

	private SimpleAdapter mSchedule;
	private ListView list;

	/**
	 * Binds the title bar and sets every filter to its unrestricted default; it must run before
	 * SetListView, which displays these fields.
	 */
	private void SetupView() {
		// 绑定层
		appMain = (TextView) findViewById(R.id.app_center_text);
		txtLeft = (TextView) findViewById(R.id.app_left_text);
		txtright = (TextView) findViewById(R.id.app_right_text);
		appLeft = (LinearLayout) findViewById(R.id.app_left);
		appLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Screen.this.finish(); // 结束
			}
		});

		diqu = "所有地区";
		age = "不限-不限";
		sex = "不限";
		xueli = "不限";
		yuexin = "不限";
		jinyan = "不限";
		type = "不限";
		photo="不限";

		appRight = (LinearLayout) findViewById(R.id.app_right);

		appMain.setText(R.string.screen);
		txtLeft.setText(R.string.goback);
		txtright.setText("搜索");

		// Converts the display values into the form the caller expects, writing several back into
		// the same fields. The activity finishes right after, so the converted values are never
		// shown in the list.
		appRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent();
				Bundle b = new Bundle();
				// age is expected to hold two parts joined by "-", each either 不限 or a number of
				// years; index 0 is the lower age and index 1 the upper.
				String[] agelist = age.split("-");
				String ageTo = agelist[0].toString();
				String ageFrom = agelist[1].toString();

				Calendar now = Calendar.getInstance();
				int year = now.get(Calendar.YEAR);
				// 获得低年龄段
				if (ageTo.equals("不限")) {
					// 不限 on either end means no bound and is sent as an empty string.
					ageTo = "";
				} else {
					// Ages become birth-date bounds. With age 20-30, ageTo is (year-20)-01-01 and
					// ageFrom is (year-30)-01-01, so the younger limit gives the later date.
					int int_ageTo = year - Integer.parseInt(ageTo);
					ageTo = Integer.toString(int_ageTo) + "-01-01";
				}
				// 获得高年龄段
				if (ageFrom.equals("不限")) {
					ageFrom = "";
				} else {
					int int_ageFrom = year - Integer.parseInt(ageFrom);
					ageFrom = Integer.toString(int_ageFrom) + "-01-01";
				}
				// 获得地区
				if (diqu.equals("所有地区")) {
					// The same empty-string convention for 不限 applies to the text filters below;
					// sex gets a numeric code instead.
					diqu = "";
				}
				// 获得性别
				if (sex.equals("男")) {
					sex = "0";
				} else if (sex.equals("女")) {
					sex = "1";
				} else if (sex.equals("不限")) {
					sex = "-1";
				}
				// 获得学历
				if (xueli.equals("不限")) {
					xueli = "";
				}
				// 获得月薪要求
				if (yuexin.equals("不限")) {
					yuexin = "";
				}

				// 获得工作经验
				if (jinyan.equals("不限")) {
					jinyan = "";
				}

				// 获得工作性质
				if (type.equals("不限")) {
					type = "";
				}

				// The region goes out under the key jiguang and the photo choice under isPhoto,
				// with no conversion.
				b.putString("jiguang", diqu);
				b.putString("ageTo", ageTo);
				b.putString("ageFrom", ageFrom);

				b.putString("sex", sex);
				b.putString("xueli", xueli);
				b.putString("yuexin", yuexin);
				b.putString("jinyan", jinyan);
				b.putString("type", type);
				b.putString("isPhoto", photo);

				i.putExtras(b);
				Screen.this.setResult(RESULT_OK, i);
				Screen.this.finish();
			}
		});
	}

	/**
	 * Current filter values as shown in the list; they hold display text until the search button
	 * converts them.
	 */
	private String diqu, age, sex, xueli, yuexin, jinyan, type,photo;
	private ProgressDialog progressDialog;
	private AlertDialog.Builder altDlgBldr;
	/**
	 * Each of these handlers runs on the main thread after a worker has filled resultList. It
	 * opens the matching choice dialog (an empty list shows a failure toast instead) and then
	 * dismisses the progress dialog.
	 */
	private Handler handleSex = new Handler() {
		public void handleMessage(Message msg) {
			bindSex("请选择性别要求");
			progressDialog.dismiss();
		}
	};

	private Handler handleXueli = new Handler() {
		public void handleMessage(Message msg) {

			bindXueli("请选择学历要求");
			progressDialog.dismiss();
		}
	};

	private Handler handleYuexin = new Handler() {
		public void handleMessage(Message msg) {

			bindYuexin("请选择月薪要求");
			progressDialog.dismiss();
		}
	};

	private Handler handleJinyan = new Handler() {
		public void handleMessage(Message msg) {

			bindJinyan("请选择工作经验");
			progressDialog.dismiss();
		}
	};

	private Handler handleType = new Handler() {
		public void handleMessage(Message msg) {

			bindType("请选择工作性质");
			progressDialog.dismiss();
		}
	};

	/**
	 * resultList for this handler comes from getPhoto, which fills three fixed entries, so
	 * bindIsphoto has no empty-list branch.
	 */
	private Handler handlePhoto = new Handler() {
		public void handleMessage(Message msg) {

			bindIsphoto("请选择是否上传照片");
			progressDialog.dismiss();
		}
	};

	// 是否有照片
	private void bindIsphoto(String dialogTitle) {
		// Builds a non-cancelable list dialog from resultList; the chosen entry's text becomes
		// photo and the list is rebuilt to show it.
		altDlgBldr = new AlertDialog.Builder(this);
		altDlgBldr.setTitle(dialogTitle);
		altDlgBldr.setCancelable(false);
		int size = resultList.size();
		String[] arr = resultList.toArray(new String[size]);
		altDlgBldr.setItems(arr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// The dialog index matches resultList because arr was copied from it in the same
				// order.
				String strJobsType = resultList.get(item).toString();
				photo = strJobsType;
				Screen.this.SetListView();
			}
		});
		altDlgBldr.show();
	}

	// 性别绑定
	private void bindSex(String dialogTitle) {
		if (resultList.isEmpty()) { // 加载失败时不打开空的选择框
			Toast.makeText(Screen.this, "加载失败,请检查网络！", Toast.LENGTH_SHORT).show();
			return;
		}
		// The other bind methods repeat this pattern and differ only in which field receives the
		// chosen text.
		altDlgBldr = new AlertDialog.Builder(this);
		altDlgBldr.setTitle(dialogTitle);
		altDlgBldr.setCancelable(false);
		int size = resultList.size();
		String[] arr = resultList.toArray(new String[size]);
		altDlgBldr.setItems(arr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				String strJobsType = resultList.get(item).toString();
				sex = strJobsType;
				Screen.this.SetListView();
			}
		});
		altDlgBldr.show();
	}

	// 学历绑定
	private void bindXueli(String dialogTitle) {
		if (resultList.isEmpty()) { // 加载失败时不打开空的选择框
			Toast.makeText(Screen.this, "加载失败,请检查网络！", Toast.LENGTH_SHORT).show();
			return;
		}
		altDlgBldr = new AlertDialog.Builder(this);
		altDlgBldr.setTitle(dialogTitle);
		altDlgBldr.setCancelable(false);
		int size = resultList.size();
		String[] arr = resultList.toArray(new String[size]);
		altDlgBldr.setItems(arr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				String strJobsType = resultList.get(item).toString();
				xueli = strJobsType;
				Screen.this.SetListView();
			}
		});
		altDlgBldr.show();
	}

	// 月薪绑定
	private void bindYuexin(String dialogTitle) {
		if (resultList.isEmpty()) { // 加载失败时不打开空的选择框
			Toast.makeText(Screen.this, "加载失败,请检查网络！", Toast.LENGTH_SHORT).show();
			return;
		}
		altDlgBldr = new AlertDialog.Builder(this);
		altDlgBldr.setTitle(dialogTitle);
		altDlgBldr.setCancelable(false);
		int size = resultList.size();
		String[] arr = resultList.toArray(new String[size]);
		altDlgBldr.setItems(arr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				String strJobsType = resultList.get(item).toString();
				yuexin = strJobsType;
				Screen.this.SetListView();
			}
		});
		altDlgBldr.show();
	}

	// 工作经验绑定
	private void bindJinyan(String dialogTitle) {
		if (resultList.isEmpty()) { // 加载失败时不打开空的选择框
			Toast.makeText(Screen.this, "加载失败,请检查网络！", Toast.LENGTH_SHORT).show();
			return;
		}
		altDlgBldr = new AlertDialog.Builder(this);
		altDlgBldr.setTitle(dialogTitle);
		altDlgBldr.setCancelable(false);
		int size = resultList.size();
		String[] arr = resultList.toArray(new String[size]);
		altDlgBldr.setItems(arr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				String strJobsType = resultList.get(item).toString();
				jinyan = strJobsType;
				Screen.this.SetListView();
			}
		});
		altDlgBldr.show();
	}

	// 工作性质绑定
	private void bindType(String dialogTitle) {
		if (resultList.isEmpty()) { // 加载失败时不打开空的选择框
			Toast.makeText(Screen.this, "加载失败,请检查网络！", Toast.LENGTH_SHORT).show();
			return;
		}
		altDlgBldr = new AlertDialog.Builder(this);
		altDlgBldr.setTitle(dialogTitle);
		altDlgBldr.setCancelable(false);
		int size = resultList.size();
		String[] arr = resultList.toArray(new String[size]);
		altDlgBldr.setItems(arr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				String strJobsType = resultList.get(item).toString();
				type = strJobsType;
				Screen.this.SetListView();
			}
		});
		altDlgBldr.show();
	}

	// 生成列表
	private void SetListView() {
		// Rebuilds the whole adapter from the current fields each time a value changes. Row order
		// fixes the positions the click listener tests: 0 diqu, 1 age, 2 sex, 3 photo, 4 xueli, 5
		// yuexin, 6 jinyan, 7 type.
		list = (ListView) findViewById(R.id.listview_screen);
		ArrayList<HashMap<String, Object>> mylist = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// 地区
		map.put("Claim", "籍贯");
		map.put("ClaimValue", diqu);
		mylist.add(map);
		// 年龄
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("Claim", "年龄要求");
		map1.put("ClaimValue", age);
		mylist.add(map1);
		// 性别
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("Claim", "性别要求");
		map2.put("ClaimValue", sex);
		mylist.add(map2);
		// 是否有照片
		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("Claim", "是否有照片");
		map3.put("ClaimValue", photo);
		mylist.add(map3);
		// 学历
		HashMap<String, Object> map4 = new HashMap<String, Object>();
		map4.put("Claim", "学历要求");
		map4.put("ClaimValue", xueli);
		mylist.add(map4);
		// 月薪
		HashMap<String, Object> map5 = new HashMap<String, Object>();
		map5.put("Claim", "月薪要求");
		map5.put("ClaimValue", yuexin);
		mylist.add(map5);
		// 工作经验
		HashMap<String, Object> map6 = new HashMap<String, Object>();
		map6.put("Claim", "工作经验");
		map6.put("ClaimValue", jinyan);
		mylist.add(map6);
		// 工作性质
		HashMap<String, Object> map7 = new HashMap<String, Object>();
		map7.put("Claim", "工作性质");
		map7.put("ClaimValue", type);
		mylist.add(map7);

		// SimpleAdapter copies Claim into screen_item_title and ClaimValue into screen_item_value
		// for each row.
		mSchedule = new SimpleAdapter(this, mylist, R.layout.screen_item,
				new String[] { "Claim", "ClaimValue" }, new int[] {
						R.id.screen_item_title, R.id.screen_item_value });
		list.setAdapter(mSchedule);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Region and age come back through onActivityResult rather than a dialog, so these
				// two rows start picker activities, both with request code 10.
				if (arg2 == 0) {
					Intent it = new Intent();
					// 跳转至地区选择界面
					it.setClass(Screen.this,
							job.com.CExpandableListView.class);
					Screen.this.startActivityForResult(it, 10);
				} else if (arg2 == 1) {
					Intent it = new Intent();
					it.setClass(Screen.this, job.com.Age.class);
					Screen.this.startActivityForResult(it, 10);
					// 选择年龄要求
				} else if (arg2 == 2) {

					// 选择性别要求
					progressDialog = ProgressDialog.show(Screen.this, "加载中...",
							"正在加载...", true, false);
					new Thread() {
						public void run() {
							// The argument is the dictionary key sent to the web service; it
							// selects which list of choices comes back.
							getListData("性别要求");
							handleSex.sendEmptyMessage(0);
						}
					}.start();
				} else if (arg2 == 3) {
					// 是否有照片
					progressDialog = ProgressDialog.show(Screen.this, "加载中...",
							"正在加载...", true, false);
					new Thread() {
						public void run() {
							getPhoto();
							handlePhoto.sendEmptyMessage(0);
						}
					}.start();
				} else if (arg2 == 4) {
					// 选择学历要求
					progressDialog = ProgressDialog.show(Screen.this, "加载中...",
							"正在加载...", true, false);
					new Thread() {
						public void run() {
							getListData("学历");
							handleXueli.sendEmptyMessage(0);
						}
					}.start();

				} else if (arg2 == 5) {
					// 月薪要求
					progressDialog = ProgressDialog.show(Screen.this, "加载中...",
							"正在加载...", true, false);
					new Thread() {
						public void run() {
							getListData("薪酬待遇");
							handleYuexin.sendEmptyMessage(0);
						}
					}.start();
				} else if (arg2 == 6) {
					// 选择工作经验
					progressDialog = ProgressDialog.show(Screen.this, "加载中...",
							"正在加载...", true, false);
					new Thread() {
						public void run() {
							getListData("工作经验");
							handleJinyan.sendEmptyMessage(0);
						}
					}.start();
				} else if (arg2 == 7) {
					// 选择工作性质要求
					progressDialog = ProgressDialog.show(Screen.this, "加载中...",
							"正在加载...", true, false);
					new Thread() {
						public void run() {
							getListData("工作性质");
							handleType.sendEmptyMessage(0);
						}
					}.start();

				}
			}
		});
	}

	/**
	 * Shared between the worker that fills it and the main-thread dialog that reads it; each load
	 * replaces it with a new list rather than clearing the old one.
	 */
	List<String> resultList;

	/**
	 * Builds the photo choices locally, without a network call; it still runs on a worker thread
	 * like the other loaders.
	 */
	public List<String> getPhoto() {
		resultList = new ArrayList();
		resultList.add("不限");
		resultList.add("有");
		resultList.add("无");
		return resultList;
	}

	// 选择静态数据绑定
		public List<String> getListData(String dKey) {
			// Expects XML of the form root, then any child, then NewDataSet, then ds, then text.
			// On any exception it returns what was collected so far, possibly an empty list; an
			// empty list opens no dialog but a failure toast.
			resultList = new ArrayList();
			// Called on a worker thread, since the web service call blocks.
			String fStr = "http://service.example:8081/AndroidWebService/AndroidWebService.asmx/GetListKey";
			String strMsg = WebserviceMethod.getWebservice(fStr, "dictsKey", dKey);
			try {
				// 解析返回的XML字符串
				Document doc = DocumentHelper.parseText(strMsg);
				Element root = doc.getRootElement();

				// Every child of the root is searched, so several NewDataSet groups are merged
				// into one list in document order.
				for (Iterator iter = root.elementIterator(); iter.hasNext();) {
					Element element = (Element) iter.next();
					// 遍历子节点下的NewDataSet标签
					for (Iterator allproducts = element
							.elementIterator("NewDataSet"); allproducts.hasNext();) {
						Element pFNode = (Element) allproducts.next();
						// 遍历NewDataSet下的ds标签
						for (Iterator DictsKeyIter = pFNode
								.elementIterator("ds"); DictsKeyIter.hasNext();) {
							Element itemEle1 = (Element) DictsKeyIter.next();
							// Only the text child of each ds is kept; any other children are
							// ignored.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.screen);// 加载布局
		SetupView();// initilize the view
		// Shows the default values set by SetupView as the initial rows.
		SetListView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode, not requestCode, since both picker activities share request 10.
		// Any non-OK result, such as backing out of a picker, leaves the filters untouched.
		switch (resultCode) {
		case RESULT_OK:

			Bundle b = data.getExtras(); // data为B中回传的Intent
			String place = b.getString("CALCULATION");
			String ageRange = b.getString("AGE");
			// A key the returned intent lacks yields null and leaves that field unchanged, so
			// either picker can update just its own value.
			if (null != place) {
				diqu = place;
			}
			if (null != ageRange) {
				age = ageRange;
			}
			SetListView();
			super.onActivityResult(requestCode, resultCode, data);
			break;
		default:
			break;
		}
	}
}
