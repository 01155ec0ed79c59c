/*
 * Shows the static "about version" screen without a window title; the title bar's left area,
 * labelled to return to the "more" screen, closes the activity.
 */
package job.com;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Function extends Activity{
	private TextView appMain,txtright;
	private TextView txtLeft;
	private LinearLayout appLeft,appRight;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Android requires window features to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.function);
		
		appMain = (TextView)findViewById(R.id.app_center_text);
		txtLeft =(TextView)findViewById(R.id.app_left_text);
		
		appLeft=(LinearLayout)findViewById(R.id.app_left);
		appLeft.setOnClickListener(new View.OnClickListener() {//响应按钮事件
			public void onClick(View arg0) {
				Function.this.finish();
			}
		});
		appRight=(LinearLayout)findViewById(R.id.app_right);
		// The right slot of the shared title bar is unused here, so it is hidden.
		appRight.setVisibility(View.GONE);

		appMain.setText("关于版本");
		txtLeft.setText("更多");
	}
}
