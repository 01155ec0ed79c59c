/*
 * Shows one news item in a WebView, with a progress dialog that closes when the page finishes
 * loading. The starting intent must carry extras with an "id", because getExtras is dereferenced
 * directly.
 */
package job.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NewsDetail extends Activity {
	private TextView appMain;
	private TextView txtLeft;
	private TextView txtRight;
	private LinearLayout appLeft;
	private LinearLayout appRight;
	private WebView newsDetail;

	private String buID;
	ProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsdetail);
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
		appRight.setVisibility(View.GONE);
		appMain.setText("查看资讯");
		txtLeft.setText(R.string.goback);

		// 取得ID
		buID = getIntent().getExtras().getString("id");
		// 绑定webview
		newsDetail = (WebView) findViewById(R.id.news_detail);
		if (newsDetail != null) {
			// onPageFinished runs on the main thread after onCreate returns, so loadUrl has
			// already set dialog by the time it is dismissed here.
			newsDetail.setWebViewClient(new WebViewClient() {
				public void onPageFinished(WebView view, String url) {
					dialog.dismiss();
				}
			});
			loadUrl("http://www.jobportal.example/info/view.aspx?id=" + buID);
		}

	}

	public void loadUrl(String url) {
		if (newsDetail != null) {
			newsDetail.loadUrl(url);
			// The dialog is shown after loading starts and stays up until the WebViewClient's
			// onPageFinished.
			dialog = ProgressDialog.show(NewsDetail.this, null, "页面加载中，请稍后..");
			newsDetail.reload();
		}

	}
}
