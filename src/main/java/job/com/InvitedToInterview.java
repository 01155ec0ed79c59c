/*
 * Lists the logged-in company's job postings so one can be picked when inviting the job seeker
 * whose ID arrives in the intent extras. onCreate shows a blocking progress dialog and starts a
 * thread that runs getListData, which reads accountID from the "login" preferences, fetches XML
 * from the web service and turns each record into a map. handler1 then runs init on the main
 * thread to bind the list and dismisses the dialog. Choosing a row forwards that row's fields,
 * plus the job seeker ID, to SendInterView.
 */
package job.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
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

public class InvitedToInterview extends Activity {
	private TextView appMain,txtLeft;
	private LinearLayout appLeft,appRight;
	private String AccountID,jobseekerAccountID;
	/**
	 * Filled by the background thread and read on the main thread only after handler1 receives its
	 * message.
	 */
	List<Map<String, Object>> resultList;
	/**
	 * Reused: getListData reassigns it for each parsed row, and the click handler reassigns it to
	 * the chosen row.
	 */
	Map<String, Object> map = new HashMap<String, Object>();
	private ProgressDialog progressDialog;
	private TextView tradesort_show_msg;
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and init may touch views. The list is bound before the progress dialog is dismissed.
	 */
	private Handler handler1 = new Handler(){
		public void handleMessage(Message msg){
			init();
			progressDialog.dismiss();
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		//隐藏系统标题
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invitedtointerview);
		
		//标题
		appMain=(TextView) this.findViewById(R.id.app_center_text);
		//返回按钮
		txtLeft=(TextView) this.findViewById(R.id.app_left_text);
		appLeft=(LinearLayout) this.findViewById(R.id.app_left);
		appLeft.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		//隐藏右侧按钮
		appRight=(LinearLayout) this.findViewById(R.id.app_right);
		appRight.setVisibility(View.GONE);
		/* ---------------设置文字------------------*/
		appMain.setText(R.string.zpyq);
		txtLeft.setText(R.string.goback);
		
		//找到相关提示的id并设置属性
		tradesort_show_msg=(TextView)findViewById(R.id.tradesort_show_msg);
		tradesort_show_msg.setVisibility(View.VISIBLE);
		tradesort_show_msg.setText("请选择职位发送邀请");
		/*-------------------------加载列表---------------------*/
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// The ID is not used here; it is passed unchanged to SendInterView when a row is chosen.
		jobseekerAccountID=bundle.getString("jobseekerAccountID");

		//创建个系统等待框
		progressDialog = ProgressDialog.show(this, "加载中...", "正在加载...", true, false);

		//后台线程加载职位列表
		new Thread() {
			public void run() {
				resultList=getListData();
					// The message is sent even after a parse failure, so init then binds whatever
					// rows were added before the exception, possibly none.
					handler1.sendEmptyMessage(0);
			}
		}.start();
	}
	
	private void init(){
		//找到listview列表
		ListView list=(ListView) findViewById(R.id.tradesort_listview);
		//绑定适配器
		SimpleAdapter listItemAdapter=new SimpleAdapter(this,
				resultList,
				R.layout.send_recode_item,
				//要和map的KEY一样
				new String[]{"jobName"},
				//对应上面的
				new int[]{R.id.recode_name}
			);
		list.setAdapter(listItemAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				map=resultList.get(arg2);//接受选定的值,必须声明一个map来接受它

				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				// Map.put returns the value that was previously stored under the key, which is the
				// text parsed from the XML, so the bundle receives that string. The put only
				// stores its toString back under the same key.
				bundle.putString("hireID",(String) map.put("hireID", map.get("hireID").toString()));
				bundle.putString("accountID",(String) map.put("accountID", map.get("accountID").toString()));
				bundle.putString("jobseekerAccountID",jobseekerAccountID);
				bundle.putString("contactName",(String) map.put("contactName", map.get("contactName").toString()));
				bundle.putString("contactPhone",(String) map.put("contactPhone", map.get("contactPhone").toString()));
				bundle.putString("address",(String) map.put("address", map.get("address").toString()));
				bundle.putString("jobName",(String) map.put("jobName", map.get("jobName").toString()));
				bundle.putString("companyName",(String) map.put("companyName", map.get("companyName").toString()));
				intent.putExtras(bundle);
				intent.setClass(InvitedToInterview.this, SendInterView.class);
				startActivity(intent);
			}
		});
		
		
	}

	public List<Map<String, Object>> getListData() {

		SharedPreferences logSton;
		logSton = getSharedPreferences("login", MODE_PRIVATE);
		// A null accountID, meaning not logged in, is passed to the web service call as it is.
		AccountID = logSton.getString("accountID", null);
		//加载xml内容列表
		resultList = new ArrayList<Map<String, Object>>();

		String fStr = WebserviceMethod.getWebservice(
				
				"http://www.nnzp.com:8081/AndroidWebService/AndroidWebService.asmx/GetCompanyJobs",
				"accountID",
				AccountID
				);
		try{
			Document doc=DocumentHelper.parseText(fStr);
			Element root=doc.getRootElement();
			// Walks every child of the root, then each NewDataSet under it, then each ds under
			// that. Every ds becomes one row, and a missing child element gives a null value
			// through elementText.
			for(Iterator iter=root.elementIterator();iter.hasNext();){
				Element elements=(Element) iter.next();
				
				for(Iterator iters=elements.elementIterator("NewDataSet");iters.hasNext();){
					Element element=(Element) iters.next();
				
					for(Iterator iters1=element.elementIterator("ds");iters1.hasNext();){
						Element itemEle1=(Element) iters1.next();
						map=new HashMap<String, Object>();
						map.put("accountID", itemEle1.elementText("accountID"));
						map.put("jobName", itemEle1.elementText("jobName"));
						map.put("hireID", itemEle1.elementText("hireID"));
						map.put("contactName", itemEle1.elementText("contactName"));
						map.put("contactPhone", itemEle1.elementText("contactPhone"));
						map.put("address", itemEle1.elementText("address"));
						map.put("companyName", itemEle1.elementText("companyName"));
						resultList.add(map);
				
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			Log.d("生成list出错", "list错误");
			runOnUiThread(new Runnable(){
				public void run(){
					tradesort_show_msg.setText("加载失败,请检查网络！");
				}
			});
		}
		return resultList;
	}
	
	

}
