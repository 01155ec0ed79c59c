/*
 * Shows a keyword search screen whose button opens the Talents list, passing the trimmed keyword
 * and a list title in the intent extras.
 */
package job.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SearchJob extends Activity {
	private TextView appMain;// 顶部状态栏变量
	private LinearLayout llLeft, llRight;
	private Button btnStartSearch;
	private TextView search_keyword;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resume_search);
		appMain = (TextView) findViewById(R.id.app_center_text);
		llLeft = (LinearLayout) findViewById(R.id.app_left);
		llRight = (LinearLayout) findViewById(R.id.app_right);
		btnStartSearch = (Button) findViewById(R.id.btn_start_search);
		
		// Both title-bar side buttons are hidden, so this screen has no back or action button of
		// its own.
		llLeft.setVisibility(View.GONE);
		llRight.setVisibility(View.GONE);
		appMain.setText(R.string.resume_search);
		search_keyword = (EditText)findViewById(R.id.resume_search_keyword);
		btnStartSearch.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				Intent it = new Intent();
				Bundle bundle = new Bundle();
				// A % is appended to the trimmed text, so an empty box sends just % and a keyword
				// k sends k%.
				bundle.putString("Keyword", search_keyword.getText().toString().trim()+"%");
				bundle.putString("title", "人才列表");
				it.putExtras(bundle);
				it.setClass(SearchJob.this, Talents.class);
				SearchJob.this.startActivity(it);
			}
		});
		setComView();
	}
	private void setComView()
	{
		
	}
}
