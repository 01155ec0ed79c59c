/*
 * Shows news categories loaded from a web service, and opens NewsList either for a tapped category
 * or for a typed keyword. onCreate shows a progress dialog and runs getListData on a worker
 * thread. handler1 then builds the list and dismisses the dialog on the main thread. Each row
 * shows a category's text, and its value is passed on as the category id.
 */
package job.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class News extends Activity {
	/**
	 * Set on the loading thread. init and the click listener read it only after handler1 runs.
	 */
	List<Map<String, Object>> resultList;
	Map<String, Object> map = new HashMap<String, Object>();
	private EditText newsKeyword;

	private TextView appMain;
	private TextView txtLeft;
	private TextView txtRight;
	private LinearLayout appLeft;
	private LinearLayout appRight;
	private ProgressDialog progressDialog;
	/**
	 * Runs on the main thread after the load. init needs resultList, which the worker thread sets
	 * before sending this message.
	 */
	private Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			init();
			progressDialog.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news);
		appMain = (TextView) findViewById(R.id.app_center_text);
		txtLeft = (TextView) findViewById(R.id.app_left_text);
		txtRight = (TextView) findViewById(R.id.app_right_text);

		appLeft = (LinearLayout) findViewById(R.id.app_left);
		appLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		appRight = (LinearLayout) findViewById(R.id.app_right);
		appRight.setVisibility(View.VISIBLE);
		appMain.setText("职场资讯");
		txtLeft.setText(R.string.goback);

		newsKeyword = (EditText) findViewById(R.id.news_keyword);

		txtRight.setText(R.string.search);
		// The search button sends the typed keyword as the title with an empty typeID, the reverse
		// of a category tap.
		appRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 关键词搜索转到资讯
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("typeID", "");
				bundle.putString("title", newsKeyword.getText().toString());
				intent.putExtras(bundle);
				intent.setClass(News.this, NewsList.class);
				startActivity(intent);
			}
		});
		// ===加载提示框
		progressDialog = ProgressDialog.show(News.this, "加载中...", "正在加载...",
				true, false);
		new Thread() {
			public void run() {
				resultList = getListData();
				handler1.sendEmptyMessage(0);
			}
		}.start();

	}

	@Override
	protected void onDestroy() {
		progressDialog.dismiss(); // 屏幕重建时随本页关掉加载框，之后handler再关它也无妨
		super.onDestroy();
	}

	private void init() {
		// 列表显示资讯列表
		ListView list = (ListView) findViewById(R.id.el_newslist);
		// Binds only the "text" key to the row's recode_name view. "value" stays in the map for
		// the click handler.
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, resultList,
				R.layout.send_recode_item, new String[] { "text" },
				new int[] { R.id.recode_name });

		list.setAdapter(listItemAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				map = resultList.get(position);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// put returns the previous value, the same string, so this line reads the category
				// value while rewriting it unchanged.
				bundle.putString("typeID", (String) map.put("value", map.get(
						"value").toString()));
				bundle.putString("title", "");
				intent.putExtras(bundle);
				intent.setClass(News.this, NewsList.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Walks the root's children for NewDataSet elements and turns each of their ds children into a
	 * map of text and value. An exception from the request or from parsing is logged, and the rows
	 * added so far, possibly none, are returned.
	 */
	public List<Map<String, Object>> getListData() {
		resultList = new ArrayList<Map<String, Object>>();
		String wsURL = "http://www.jobportal.example:8081/AndroidWebService/AndroidWebService.asmx/GetListKeyByBX";
		// Asks for the dictionary entries under the given key, passed as one name/value pair.
		String fStr = WebserviceMethod.getWebservice(wsURL, "dictsKey", "资讯分类");

		try {
			Document doc = DocumentHelper.parseText(fStr);

			Element root = doc.getRootElement();

			for (Iterator iter = root.elementIterator(); iter.hasNext();) {
				Element recordEle = (Element) iter.next();
				for (Iterator iters = recordEle.elementIterator("NewDataSet"); iters
						.hasNext();) {
					Element itemEle = (Element) iters.next();
					for (Iterator iters1 = itemEle.elementIterator("ds"); iters1
							.hasNext();) {
						Element itemEle1 = (Element) iters1.next();
						map = new HashMap<String, Object>();
						map.put("text", itemEle1.elementText("text"));
						map.put("value", itemEle1.elementText("value"));

						resultList.add(map);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("生成list出错", "list错误");
		}
		return resultList;
	}

}
