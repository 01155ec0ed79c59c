/*
 * Forwards to the section named by the act extra and finishes at once, so it never stays on the
 * back stack.
 */
package job.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 启动界面:按附加值act(Home、Search、NewJob、News、Info,缺省为Home)打开对应的栏目,然后关闭自己。
 */
public class MainTabActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String act = getIntent().getStringExtra("act");
		// This is kept for a null or unmatched act.
		Class<?> section = Home.class;
		if ("Search".equals(act)) {
			section = SearchJob.class;
		} else if ("NewJob".equals(act)) {
			section = NewJob.class;
		} else if ("News".equals(act)) {
			section = News.class;
		} else if ("Info".equals(act)) {
			section = Personcenter.class;
		}
		Intent it = new Intent();
		it.setClass(this, section);
		startActivity(it);
		finish();
	}
}
