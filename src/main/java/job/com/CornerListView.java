/*
 * A ListView that reports the full height of all its rows, so the whole list shows inside a
 * scrolling page.
 */
package job.com;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 个人中心的分组列表:在可滚动的页面里展开显示全部行。
 */
public class CornerListView extends ListView {

	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MAX_VALUE >> 2 fits in the size bits of a MeasureSpec, and with AT_MOST the list
		// measures itself to its content.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
