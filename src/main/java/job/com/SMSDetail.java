/*
 * Shows one SMS record. onCreate reads an id from the launching intent, then a worker thread
 * fetches the record from the web service and parses its JSON. handler1 then puts the sender and
 * text into the views on the main thread. The worker writes mobile and contents, and handler1
 * reads them only after the message the worker sends.
 */
package job.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class SMSDetail extends Activity {
    
    private TextView appMain;
    private TextView txtLeft;    
    private LinearLayout appLeft;// 顶部
    private LinearLayout appRight;
    // 控件
    private TextView txtMobile;// 发件人
    /**
     * Written by the worker thread and read by handler1; it keeps its previous value if parsing
     * throws before the Mobile field is read.
     */
    private String mobile;
    private TextView txtContents;// 内容
    private String contents;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_detail);
        // 动态绑定控件
        appMain = (TextView) findViewById(R.id.app_center_text);
        txtLeft = (TextView) findViewById(R.id.app_left_text);
        appLeft = (LinearLayout) findViewById(R.id.app_left);
        appLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SMSDetail.this.finish(); // 结束
            }
        });
        appRight = (LinearLayout) findViewById(R.id.app_right);
        appRight.setVisibility(View.GONE);// 不显示
        // 顶部
        appMain.setText("短信内容");
        txtLeft.setText(R.string.goback);        
        txtMobile = (TextView) findViewById(R.id.email_detail_title);
        txtContents = (TextView) findViewById(R.id.email_detail_content);
        // 获得先上个界面传来的intent
        Intent intent = this.getIntent();
        Bundle extras = intent.getExtras();
        // The launching activity must put the record id under the "id" key; the variable is final
        // so the worker thread can capture it.
        final String id = extras.getString("id");
        // 读取详情
        progressDialog = ProgressDialog.show(this, "加载中...", "正在加载...", true,
                false);
        new Thread() {
            public void run() {
                String url = "http://service.example:8081/AndroidWebService/AndroidWebService.asmx/GetLog_SMS";
                // The reply is expected to wrap its payload in a "d" object holding Mobile and
                // Contents strings. A missing key throws JSONException and leads to the failure
                // text.
                String strMsg = WebserviceMethod.getWebservice(url, "id", id);
                JSONObject jsonObject = null;
                try {
                    JSONObject jsonObjectTmp = new JSONObject(strMsg);
                    jsonObject = jsonObjectTmp.getJSONObject("d");
                    mobile = jsonObject.getString("Mobile");
                    contents = jsonObject.getString("Contents");
                } catch (JSONException e) {
                    e.printStackTrace();
                    contents = "加载失败,请检查网络！";
                }
                // This is reached whether parsing succeeds or throws JSONException, so the
                // progress dialog is dismissed either way. After a failed parse the content
                // view tells the user the load failed.
                handler1.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Created on the UI thread along with the activity, so handleMessage runs there and may touch
     * the views, which the worker thread must not.
     */
    private Handler handler1 = new Handler() {
        public void handleMessage(Message msg) {
        	txtMobile.setText(mobile);
        	txtContents.setText(contents);
            progressDialog.dismiss();
        }
    };
}
