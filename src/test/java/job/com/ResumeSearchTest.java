/*
 * Exercises the resume search. SearchJob or Home's grid starts Talents with a keyword and a title,
 * and Talents lists the matching resumes in pages of 10 with a loading footer. Screen collects
 * filters through picker dialogs and hands them back as extras. Ticked rows can be favourited or
 * invited. Each test runs on WIFI, so rows load with their photos. Activities are built by hand
 * from the last started intent, and results are replayed with receiveResult. Loads are awaited by
 * polling for a non-null adapter, the footer count or a toast text, and service.stop() makes the
 * next request fail.
 */
package job.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5-9: search resumes, the channels, filters, favourite and invite, latest resumes. */
public class ResumeSearchTest extends AppTest {

    @Before
    public void wifi() {
        // Set before each test, so every screen built afterwards reads WIFI.
        network("WIFI");
    }

    @Test
    public void searchByKeywordAndNextPageOnScroll() {
        SearchJob search = Robolectric.buildActivity(SearchJob.class).setup().get();
        ((EditText) search.findViewById(R.id.resume_search_keyword)).setText(" 职 ");
        // The keyword padded with spaces still returns a full first page of 10.
        search.findViewById(R.id.btn_start_search).performClick();
        Talents talents = start(Talents.class, shadowOf(search).getNextStartedActivity());
        ListView list = loaded(talents);
        assertEquals("人才列表", text(talents, R.id.app_center_text));
        assertEquals(10, names(list).size());
        // With a page of 10, position 10 is the footer.
        list.performItemClick(null, 10, 10); // the loading footer opens nothing
        assertNull(shadowOf(talents).getNextStartedActivity());
        list.setSelection(10);
        // 13 of the 14 resumes are 全职 or 兼职: the scroll to the end brings page 2
        waitFor(() -> names(list).size() == 13);
        // The one resume that is neither 全职 nor 兼职 is on neither page.
        assertTrue(!names(list).contains("朱红"));
        String first = names(list).get(0);
        // The row view's own click, not performItemClick, opens the detail, which must show the
        // first row's name.
        list.getAdapter().getView(0, null, list).performClick();
        ResumeDetail detail = start(ResumeDetail.class, shadowOf(talents).getNextStartedActivity());
        waitFor(() -> text(detail, R.id.show_resume_title).equals(first));
    }

    @Test
    public void partTimeChannelAndGeneralWorkerZone() {
        Home home = start(Home.class, null);
        GridView grid = home.findViewById(R.id.gridveiw_option);
        // Grid positions 2 and 3 open the 兼职频道 and 普工专区 channels, each a Talents screen with its
        // own title and rows.
        grid.performItemClick(null, 2, 2);
        Talents partTime = start(Talents.class, shadowOf(home).getNextStartedActivity());
        assertEquals("兼职频道", text(partTime, R.id.app_center_text));
        assertEquals(Arrays.asList("刘洋", "陈静", "周婷"), names(loaded(partTime)));
        grid.performItemClick(null, 3, 3);
        Talents workers = start(Talents.class, shadowOf(home).getNextStartedActivity());
        assertEquals("普工专区", text(workers, R.id.app_center_text));
        assertEquals(Arrays.asList("李明", "张伟", "杨磊", "赵敏", "吴昊", "孙鹏", "胡军"), names(loaded(workers)));
    }

    @Test
    public void filterResultsThroughScreen() {
        // The % keyword matches every resume, giving the unfiltered list to filter.
        Talents talents = start(Talents.class, search("%"));
        ListView list = loaded(talents);
        talents.findViewById(R.id.btn_sxjg).performClick();
        Intent toScreen = shadowOf(talents).getNextStartedActivity();
        Screen screen = start(Screen.class, toScreen);
        ListView rows = screen.findViewById(R.id.listview_screen);

        // Row 0 (place) opens CExpandableListView; tapping a child's title sets its result, which
        // is replayed into Screen.
        rows.performItemClick(null, 0, 0);
        Intent toPlace = shadowOf(screen).getNextStartedActivity();
        CExpandableListView place = start(CExpandableListView.class, toPlace);
        ExpandableListView groups = place.findViewById(R.id.el_newslist);
        waitFor(() -> groups.getExpandableListAdapter() != null);
        groups.getExpandableListAdapter().getChildView(0, 0, false, null, groups)
                .findViewById(R.id.tv_news_title).performClick();
        shadowOf(screen).receiveResult(toPlace, Activity.RESULT_OK, shadowOf(place).getResultIntent());

        rows.performItemClick(null, 1, 1);
        Intent toAge = shadowOf(screen).getNextStartedActivity();
        // Row 1 (age) opens Age, whose two pickers set the two ends of the range.
        Age age = start(Age.class, toAge);
        pick(age.findViewById(R.id.txt_start_age), 1); // 18
        pick(age.findViewById(R.id.txt_end_age), 10); // 50
        age.findViewById(R.id.btnAge).performClick();
        shadowOf(screen).receiveResult(toAge, Activity.RESULT_OK, shadowOf(age).getResultIntent());

        // pickRow waits for each picker dialog, because some pickers load their choices before
        // they show a list.
        pickRow(rows, 2, 1); // 男
        pickRow(rows, 3, 1); // 有 (photo)
        pickRow(rows, 4, 5); // 本科
        pickRow(rows, 5, 4); // 5000-8000元
        pickRow(rows, 6, 4); // 3-5年
        pickRow(rows, 7, 0); // 全职
        // Each row's ClaimValue holds what Screen shows for the choice: the place name, and the
        // age range joined by a dash.
        assertEquals("南宁市", ((Map<?, ?>) rows.getAdapter().getItem(0)).get("ClaimValue"));
        assertEquals("18-50", ((Map<?, ?>) rows.getAdapter().getItem(1)).get("ClaimValue"));
        screen.findViewById(R.id.app_right).performClick();
        // The right button finishes Screen with all eight filters; reload() replays them into
        // Talents, and only one resume matches them all.
        assertEquals(Arrays.asList("李明"), reload(talents, toScreen, shadowOf(screen).getResultIntent()));
    }

    @Test
    public void favouriteAndInviteTheTickedResumes() {
        loggedIn();
        Talents talents = start(Talents.class, search("销售%"));
        ListView list = loaded(talents);
        assertEquals(Arrays.asList("王芳", "陈静", "徐丽"), names(list));
        // tick() clicks a freshly drawn row, so the ticked state must be kept by the adapter and
        // not by the view; the check below draws row 0 again to prove this.
        tick(list, 0);
        tick(list, 2);
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.cb_talents)).isChecked()); // drawn again, still ticked
        talents.findViewById(R.id.btn_frsc).performClick();
        // Rows 0 and 2 give two favourites.
        waitFor(() -> "成功收藏2份简历！".equals(ShadowToast.getTextOfLatestToast()));
        String held = service.answer("GetCompanuyFavorite",
                Map.of("companyAccountID", "1001", "pageIndex", "1", "pageSize", "20"));
        // Reads company 1001's favourites back from service; both ticked accounts must be stored.
        assertTrue(held.contains("<jobseekerAccountID>2002<") && held.contains("<jobseekerAccountID>2011<"));

        talents.findViewById(R.id.btn_yqjm).performClick();
        Intent invite = shadowOf(talents).getNextStartedActivity();
        assertEquals(InvitedToInterview.class.getName(), invite.getComponent().getClassName());
        // The invite carries the ticked account IDs in row order, joined by commas.
        assertEquals("2002,2011", invite.getStringExtra("jobseekerAccountID"));
        service.stop(); // a favourite that fails says so instead of the last success
        assertEquals("操作失败,请检查网络！", toastAfter(() -> talents.findViewById(R.id.btn_frsc).performClick()));
    }

    @Test
    public void latestResumesShowPhotosOnWifi() {
        // act=NewJob makes MainTabActivity start NewJob.
        Activity tab = start(MainTabActivity.class, new Intent().putExtra("act", "NewJob"));
        NewJob newJob = start(NewJob.class, shadowOf(tab).getNextStartedActivity());
        ListView list = loaded(newJob);
        assertEquals("最新招聘", text(newJob, R.id.app_center_text));
        List<String> names = names(list);
        assertEquals(10, names.size());
        list.performItemClick(null, 10, 10); // the loading footer opens nothing
        assertNull(shadowOf(newJob).getNextStartedActivity());
        list.setSelection(10); // page 2 brings the last 4, then the footer goes
        waitFor(() -> list.getFooterViewsCount() == 0);
        service.stop(); // the photos came with the rows
        names = names(list);
        assertEquals(14, names.size());
        for (int i = 0; i < names.size(); i++) {
            // Only these five resumes have photos in service; the others keep the photo view
            // visible, with no bitmap.
            boolean hasPhoto = Arrays.asList("李明", "王芳", "陈静", "赵敏", "吴昊").contains(names.get(i));
            // The name is the failure message, so a failing row can be told apart.
            assertEquals(names.get(i), hasPhoto, photo(list, i));
            assertEquals(View.VISIBLE, row(list, i).findViewById(R.id.talents_photo).getVisibility());
        }
    }

    /** On WIFI the photos come with Talents' rows: drawn again once the stand-in is gone, they still show. */
    @Test
    public void talentsPhotosComeWithTheRows() {
        // The photos are checked only after service stops, so they must have come with the rows.
        ListView list = loaded(start(Talents.class, search("销售%")));
        service.stop();
        assertEquals(Arrays.asList("王芳", "陈静", "徐丽"), names(list));
        assertTrue(photo(list, 0) && photo(list, 1) && !photo(list, 2));
    }

    /** Screen's choices become SearchResumeList's parameters. */
    @Test
    public void screenMapsChoicesToSearchParameters() {
        Screen screen = start(Screen.class, null);
        screen.findViewById(R.id.app_right).performClick();
        Bundle none = shadowOf(screen).getResultIntent().getExtras();
        // An untouched Screen hands back empty text filters, sex -1 and isPhoto 不限.
        for (String key : new String[] { "jiguang", "ageTo", "ageFrom", "xueli", "yuexin", "jinyan", "type" }) {
            assertEquals(key, "", none.getString(key));
        }
        assertEquals("-1", none.getString("sex"));
        assertEquals("不限", none.getString("isPhoto"));

        screen = start(Screen.class, null);
        // Picker item 2 on the sex row (女) is sent as sex 1.
        pickRow(screen.findViewById(R.id.listview_screen), 2, 2); // 女
        ((ListView) screen.findViewById(R.id.listview_screen)).performItemClick(null, 1, 1);
        // The age result 25-35 is fed straight in, without going through Age.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("AGE", "25-35"));
        screen.findViewById(R.id.app_right).performClick();
        Bundle chosen = shadowOf(screen).getResultIntent().getExtras();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals("1", chosen.getString("sex"));
        // Ages become 1 January birth dates: the younger bound, 25, gives the later date ageTo,
        // and 35 gives the earlier ageFrom, so a year Y gives Y-25 and Y-35.
        assertEquals((year - 25) + "-01-01", chosen.getString("ageTo"));
        assertEquals((year - 35) + "-01-01", chosen.getString("ageFrom"));
    }

    /** Once a page brings no new rows the footer goes, and no further page is asked for. */
    @Test
    public void pagingStopsAtTheEnd() {
        ListView list = loaded(start(Talents.class, search("%")));
        list.setSelection(10);
        waitFor(() -> list.getFooterViewsCount() == 0);
        assertEquals(14, names(list).size());
        // A one-element array lets the anonymous observer raise the count.
        int[] loads = { 0 };
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                loads[0]++;
            }
        });
        // Selecting the last row once the footer is gone must ask for nothing: 500 ms without a
        // change notice shows that no page came.
        list.setSelection(13);
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(0, loads[0]);
    }

    /** A filter handed back while the next page loads shows page 1 of the filtered rows, and pages on from there. */
    @Test
    public void filterWhileAPageLoadsStartsFromPageOne() {
        Talents talents = start(Talents.class, search("%"));
        ListView list = loaded(talents);
        talents.findViewById(R.id.btn_sxjg).performClick();
        Intent toScreen = shadowOf(talents).getNextStartedActivity();
        Screen screen = start(Screen.class, toScreen);
        pickRow(screen.findViewById(R.id.listview_screen), 7, 0); // 全职: exactly one page
        screen.findViewById(R.id.app_right).performClick();
        synchronized (service) { // the stand-in answers nothing until the filter is handed back
            // The scroll asks for page 2 of the unfiltered list while service is held.
            list.setSelection(10);
            // The filter is handed back only once that page request is pending, so it arrives
            // while the page is loading.
            waitForHeldAnswer();
            shadowOf(talents).receiveResult(toScreen, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        }
        // The adapter is set again for the filtered page 1.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getFooterViewsCount()); // a full page: the next one is asked for on scroll
        list.setSelection(10); // page 2 of the 全职 resumes is empty
        waitFor(() -> list.getFooterViewsCount() == 0);
        assertEquals(10, names(list).size());
        // The 兼职 resume shows only in the unfiltered list, so its absence proves the pending
        // unfiltered page was not added.
        assertTrue(!names(list).contains("刘洋"));
    }

    /** A picker whose list fails to load says so, and no empty picker opens. */
    @Test
    public void screenReportsAFailedPickerLoad() {
        Screen screen = start(Screen.class, null);
        service.stop();
        // Row 4's picker needs its list from service, so with service stopped the load fails and
        // toasts.
        assertEquals("加载失败,请检查网络！",
                toastAfter(() -> ((ListView) screen.findViewById(R.id.listview_screen)).performItemClick(null, 4, 4)));
        // No picker dialog is left showing after the failure.
        assertTrue(!ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** Nothing ticked, or not logged in: favourite and invite refuse. */
    @Test
    public void talentsRefusals() {
        Talents talents = start(Talents.class, search("销售%"));
        ListView list = loaded(talents);
        // With nothing ticked, both buttons refuse before the login is checked.
        talents.findViewById(R.id.btn_frsc).performClick();
        assertEquals("请选择后再进行收藏操作!", ShadowToast.getTextOfLatestToast());
        talents.findViewById(R.id.btn_yqjm).performClick();
        assertEquals("请选择后再进行邀请操作!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(talents).getNextStartedActivity());

        // Once a row is ticked, the refusal moves on to the login check.
        tick(list, 1);
        talents.findViewById(R.id.btn_frsc).performClick();
        assertEquals("请登录后再进行收藏操作!", ShadowToast.getTextOfLatestToast());
        assertEquals(Login.class.getName(), shadowOf(talents).getNextStartedActivity().getComponent().getClassName());
        talents.findViewById(R.id.btn_yqjm).performClick();
        assertEquals("请登录后再进行邀请操作!", ShadowToast.getTextOfLatestToast());
        assertEquals(Login.class.getName(), shadowOf(talents).getNextStartedActivity().getComponent().getClassName());
        // The refused favourite reached nothing in service.
        assertTrue(!service.answer("GetCompanuyFavorite", Map.of("companyAccountID", "1001", "pageIndex", "1",
                "pageSize", "20")).contains("<jobseekerAccountID>2005<"));
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Package-private so that ResumeDetailTest can use it through a static import.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent search(String keyword) {
        // Keyword and title are the extras Talents is started with.
        return new Intent().putExtra("Keyword", keyword).putExtra("title", "人才列表");
    }

    private static ListView loaded(Activity activity) {
        ListView list = activity.findViewById(R.id.talents_listview);
        // A non-null adapter marks the first page as loaded.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** Hands Screen's answer to Talents and returns the names of the reloaded list. */
    private static List<String> reload(Talents talents, Intent toScreen, Intent answer) {
        ListView list = talents.findViewById(R.id.talents_listview);
        // Screen's result is replayed as RESULT_OK, which makes Talents reload with the filters.
        shadowOf(talents).receiveResult(toScreen, Activity.RESULT_OK, answer);
        waitFor(() -> list.getAdapter() != null);
        return names(list);
    }

    private static void tick(ListView list, int row) {
        // Clicks the checkbox in a freshly drawn row, not in a laid-out child.
        list.getAdapter().getView(row, null, list).findViewById(R.id.cb_talents).performClick();
    }

    /** Taps a button or list row that loads a choice dialog, then picks the item. */
    private static void pick(View button, int item) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        button.performClick();
        // Waits for a newer dialog that already has its list, since the items can arrive after the
        // dialog is created.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /**
     * Works like pick(), but a Screen row is tapped through performItemClick.
     */
    private static void pickRow(ListView rows, int row, int item) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        rows.performItemClick(null, row, row);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Whether row i shows a photo. */
    private static boolean photo(ListView list, int i) {
        ImageView photo = row(list, i).findViewById(R.id.talents_photo);
        // A drawable that is not a BitmapDrawable, or one with no bitmap, counts as no photo.
        return photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap() != null;
    }

    /** The names the list's rows show. */
    static List<String> names(ListView list) {
        List<String> out = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Views without talents_name, such as the loading footer, are skipped, so only resume
            // rows are counted.
            TextView name = adapter.getView(i, null, list).findViewById(R.id.talents_name);
            if (name != null) {
                out.add(name.getText().toString());
            }
        }
        return out;
    }
}
