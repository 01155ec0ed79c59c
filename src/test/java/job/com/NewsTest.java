/*
 * Drives the news screens through Robolectric. News lists the news types. A type tap or the search
 * button starts NewsList, and a NewsList row opens NewsDetail in a WebView. Each step reads the
 * next started intent from the current activity's shadow, builds that activity from the intent,
 * and waits for its loading dialog to close before it asserts on rows. Row counts leave out the
 * loading footer, so a page of 10 news items plus its footer counts as 10. Paging is triggered by
 * selecting the footer position, then waiting for the row count or the footer count to change.
 */
package job.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 11: news types, the list by time or hits, paging, the item page and keyword search. */
public class NewsTest extends AppTest {

    @Test
    public void typeListByHitsAndItemPage() {
        News news = Robolectric.buildActivity(News.class).setup().get();
        ListView types = news.findViewById(R.id.el_newslist);
        // A non-null adapter marks the end of the types load; reading texts any earlier would find
        // no rows.
        waitFor(() -> types.getAdapter() != null);
        assertEquals("[职场动态, 求职指南, 政策法规]", texts(types).toString());
        // The type tap starts NewsList; open() picks up that intent and builds the screen.
        types.performItemClick(types.getChildAt(0), 0, 0);

        NewsList list = open(news, NewsList.class);
        assertEquals("年底招聘需求回升，技术岗位最受关注", title(list, 0));
        assertEquals(6, rows(list));
        // Ordering by hits reloads the list, so the dialog must close before titles are read
        // again.
        list.findViewById(R.id.btn_order_count).performClick();
        loaded();
        assertEquals("本市举办冬季大型人才交流会", title(list, 0));
        assertEquals("高校毕业生就业服务月启动", title(list, 1));

        // row() draws the view through the adapter, so this click reaches the row's own listener,
        // which starts NewsDetail with the news id as a string extra.
        row(list, 0).performClick();
        Intent toDetail = shadowOf(list).getNextStartedActivity();
        assertEquals("2", toDetail.getStringExtra("id"));
        NewsDetail detail = Robolectric.buildActivity(NewsDetail.class, toDetail).setup().get();
        WebView page = detail.findViewById(R.id.news_detail);
        // The loaded URL must carry the same id, 2, that the intent passed.
        assertEquals("http://www.jobportal.example/info/view.aspx?id=2", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void keywordSearchAndNextPageOnScroll() {
        News news = Robolectric.buildActivity(News.class).setup().get();
        waitFor(() -> ((ListView) news.findViewById(R.id.el_newslist)).getAdapter() != null);
        ((EditText) news.findViewById(R.id.news_keyword)).setText("面试");
        news.findViewById(R.id.app_right).performClick();
        NewsList found = open(news, NewsList.class);
        assertEquals(2, rows(found));
        assertEquals("面试前需要准备的五件事", title(found, 0));
        assertEquals("面试中常见问题及回答思路", title(found, 1));

        ((EditText) news.findViewById(R.id.news_keyword)).setText("");
        news.findViewById(R.id.app_right).performClick();
        NewsList all = open(news, NewsList.class);
        ListView lv = all.findViewById(R.id.newslist);
        assertEquals(10, rows(all));
        lv.performItemClick(row(lv, 10), 10, 10); // the loading footer opens nothing
        assertNull(shadowOf(all).getNextStartedActivity());
        // The last position is the footer; selecting it brings page 2, so 10 rows become 14.
        lv.setSelection(lv.getCount() - 1);
        waitFor(() -> rows(all) == 14);
        assertEquals("社会保险缴纳常见问题解答", title(all, 13));
    }

    /** After paging to the end, 按时间 reloads from page 1 and pages on from there. */
    @Test
    public void reorderAfterPagingStartsFromPageOne() {
        News news = Robolectric.buildActivity(News.class).setup().get();
        waitFor(() -> ((ListView) news.findViewById(R.id.el_newslist)).getAdapter() != null);
        news.findViewById(R.id.app_right).performClick();
        NewsList all = open(news, NewsList.class);
        ListView lv = all.findViewById(R.id.newslist);
        // After a page of 10, position 10 is the footer; the footer's removal marks that the last
        // page has arrived.
        lv.setSelection(10);
        waitFor(() -> lv.getFooterViewsCount() == 0);
        // Reordering must reset paging: a list still on page 2 would keep 14 rows, and the 10-row
        // check below would fail.
        all.findViewById(R.id.btn_order_time).performClick();
        loaded();
        assertEquals(10, rows(all));
        // With paging reset the footer is back, and a second scroll again reaches 14.
        lv.setSelection(10);
        waitFor(() -> lv.getFooterViewsCount() == 0);
        assertEquals(14, rows(all));
    }

    /** A screen recreated (rotated) while it loads closes its old loading dialog with it, and loads anew. */
    @Test
    public void recreatedWhileLoading() {
        ActivityController<News> news = Robolectric.buildActivity(News.class);
        // The controller goes to the AppTest helper before setup; loaded() then waits for the
        // recreated instance's dialog.
        recreatedWhileLoading(news);
        loaded();
        assertEquals(3, ((ListView) news.get().findViewById(R.id.el_newslist)).getCount());
        // NewsList reads typeID and title; allNews() gives both as empty strings, which lists all
        // news, 10 rows on page 1.
        ActivityController<NewsList> list = Robolectric.buildActivity(NewsList.class, allNews());
        recreatedWhileLoading(list);
        loaded();
        assertEquals(10, rows(list.get()));
    }

    private static Intent allNews() {
        return new Intent().putExtra("typeID", "").putExtra("title", "");
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // Robolectric records started activities but does not launch them, so each screen is built
        // by hand from the recorded intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checks the intent is for the expected screen before building it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(type, intent).setup().get();
        // Callers read rows right after open(), so the first load must have finished here.
        loaded();
        return next;
    }

    /** Waits until the screen's loading dialog is gone. */
    private static void loaded() {
        // Takes the most recently created dialog as this screen's loading dialog, so no other
        // dialog may open between the screen's start and this wait.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** News rows the list shows, the loading footer left out. */
    private static int rows(NewsList list) {
        ListView lv = list.findViewById(R.id.newslist);
        // Footer views count toward getCount: a page of 10 with its footer gives 11 - 1 = 10.
        return lv.getCount() - lv.getFooterViewsCount();
    }

    private static View row(NewsList list, int i) {
        ListView lv = list.findViewById(R.id.newslist);
        // Keeps callers off the footer and out of range.
        assertTrue(i < rows(list));
        // A null convertView makes the adapter inflate a fresh row, so the result does not depend
        // on what the ListView has laid out.
        return lv.getAdapter().getView(i, null, lv);
    }

    private static String title(NewsList list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.newstitle)).getText().toString();
    }
}
