/*
 * Lets the user pick a lower and upper age bound from a list the server supplies, then hands
 * "start-end" back to the calling activity under the "AGE" extra. Each age button shows a progress
 * dialog and starts a thread that fills resultList through getListData. The thread then messages
 * the matching Handler, which runs on the main thread, calls bindType to show the choices and
 * closes the dialog. Both buttons load the same dictionary key, and resultList is the state that
 * the loader, the chooser and its click callback all share.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class Age extends Activity {
	/**
	 * Holds the entries from the most recent dictionary load. getListData replaces it with a new
	 * list on each call, and bindType reads it both to build the dialog and when an item is
	 * tapped.
	 */
	List<String> resultList;
	private LinearLayout appLeft;
	private LinearLayout appRight;
	private TextView appMain;
	private TextView txtLeft;
	private ProgressDialog progressDialog;
	private Button btnStartAge;
	private Button btnEndAge;
	private AlertDialog.Builder altDlgBldr;
	private Button btnAge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.age);
		SetupView();

	}

	private void SetupView() {
		appMain = (TextView) this.findViewById(R.id.app_center_text);
		txtLeft = (TextView) this.findViewById(R.id.app_left_text);
		appLeft = (LinearLayout) this.findViewById(R.id.app_left);
		appLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Age.this.finish();

			}
		});
		appRight = (LinearLayout) this.findViewById(R.id.app_right);
		appRight.setVisibility(View.GONE);
		appMain.setText(R.string.choose_age);
		txtLeft.setText(R.string.goback);
		btnStartAge = (Button) findViewById(R.id.txt_start_age);
		btnEndAge = (Button) findViewById(R.id.txt_end_age);
		btnAge = (Button) findViewById(R.id.btnAge);

		btnStartAge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog can't be cancelled and stays up until handlerStartAge dismisses it
				// after the load finishes.
				progressDialog = ProgressDialog.show(Age.this, "加载中...", "正在加载...",
						true, false);
				// The network call runs off the main thread, and its result reaches the UI only
				// through the Handler message.
				new Thread() {
					public void run() {
						getListData("年龄要求");
						handlerStartAge.sendEmptyMessage(0);
					}
				}.start();
			}
		});
		btnEndAge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				progressDialog = ProgressDialog.show(Age.this, "加载中...", "正在加载...",
						true, false);
				new Thread() {
					public void run() {
						getListData("年龄要求");
						handlerEndAge.sendEmptyMessage(0);
					}
				}.start();
			}
		});
		btnAge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The returned value is whatever the two buttons show, for example "20-35" after
				// picking 20 and 35. A button that was never picked contributes its layout text
				// unchanged.
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putString("AGE", btnStartAge.getText().toString() + "-"
						+ btnEndAge.getText().toString());
				i.putExtras(b);
				Age.this.setResult(RESULT_OK, i);
				Age.this.finish();

			}
		});
	}
/**
 * Calls the GetListKey service with dictsKey set to dKey, then walks the XML from the root through
 * each child, each NewDataSet under it and each ds under that. It collects the text of every ds's
 * "text" child in document order. A parse failure is only logged, so a failed call yields an empty
 * or partial list rather than an exception.
 */
public List<String> getListData (String dKey) {
		
		resultList = new ArrayList<String>(); 
		final String endPoint = "http://www.jobs-portal.example:8081/AndroidWebService/AndroidWebService.asmx/GetListKey"; 
		final String strParam1 = "dictsKey";
		final String strParam2 = dKey;
		String fStr = WebserviceMethod.getWebservice(endPoint, strParam1,
				strParam2);
		try {
			Document doc = DocumentHelper.parseText(fStr);
			Element root = doc.getRootElement();
			for (Iterator iter = root.elementIterator(); iter.hasNext();) {
				Element element = (Element) iter.next();
				for (Iterator iters = element.elementIterator("NewDataSet"); iters
				.hasNext();) {
					Element elements = (Element) iters.next();
				for (Iterator iters1 = elements.elementIterator("ds"); iters1
						.hasNext();) {
						Element itemEle1 = (Element) iters1.next();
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
private void bindType(String  strVlaue, final Button cbtn, String dialogTitle) {
	if (resultList.isEmpty()) { // 加载失败时不打开空的选择框
		Toast.makeText(Age.this, "加载失败,请检查网络！", Toast.LENGTH_SHORT).show();
		return;
	}
	altDlgBldr = new AlertDialog.Builder(this);
	altDlgBldr.setTitle(dialogTitle);
	altDlgBldr.setCancelable(false);
	int size = resultList.size();
	// arr keeps the order of resultList, so the tapped index selects the same entry from
	// resultList.
	String[] arr = resultList.toArray(new String[size]);
	altDlgBldr
	
			.setItems(
					arr,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							String strJobsType = resultList
									.get(item).toString();
							cbtn.setText(strJobsType);
							
						}
					});
	
	altDlgBldr.show();
}
/**
 * The Handler is created during construction on the main thread, so handleMessage runs there and
 * may touch views. This one shows the chooser for the start button.
 */
private Handler handlerStartAge = new Handler() {
	@Override
	public void handleMessage(Message msg) {
		bindType("", btnStartAge, "请选择年龄要求-起");
		progressDialog.dismiss();
	}
};
/**
 * Works like handlerStartAge, but writes the choice into the end button.
 */
private Handler handlerEndAge = new Handler() {
	@Override
	public void handleMessage(Message msg) {
		bindType("", btnEndAge, "请选择年龄要求-至");
		progressDialog.dismiss();
	}
};
}
