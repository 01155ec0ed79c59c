/*
 * Exercises the received-applications list and the favourite-resume list against the local
 * service. It covers filters chosen from the title bar's right button, row operations picked from
 * a list dialog, paging through a footer row, and the screens that rows start. Both screens are
 * found through R.id.applyFor_listview, and rows are counted without the footer. Holding the
 * service's monitor lets a test look at a screen in the middle of a request. answeredThenStopped
 * stops the service right after one reply, so a later network message proves the next call really
 * went out.
 */
package job.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 15 and 16: received applications, favourite resumes. */
public class ApplicationsTest extends AppTest {

    @Test
    public void handleReceivedApplications() {
        // Row 2 of the first centre list opens the applications; the first page holds 10 rows.
        ApplyforList apply = Robolectric.buildActivity(ApplyforList.class, fromCentre(R.id.list1, 2)).setup().get();
        ListView list = loaded(apply);
        assertEquals(10, rows(list, R.id.recresume_state).size());

        // Filter 1 keeps only the five unviewed applications.
        filter(apply, list, 1); // 最新收到的简历
        assertEquals("[李明, 赵敏, 吴昊, 王芳, 陈静]", rows(list, R.id.recresume_name).toString());
        assertEquals("[未查看, 未查看, 未查看, 未查看, 未查看]", rows(list, R.id.recresume_state).toString());
        // Operation 4 changes the state, which drops the row from this filter. The service,
        // queried by that state, confirms the change.
        assertEquals("简历状态已设为：不予考虑", operate(list, 0, 4));
        assertEquals("[赵敏, 吴昊, 王芳, 陈静]", rows(list, R.id.recresume_name).toString());
        assertTrue(applications("不予考虑").contains("<fromAccountID>2001</fromAccountID>"));
        // Operation 5 deletes; the applicant is gone from the service's list too.
        assertEquals("删除成功！", operate(list, 0, 5));
        assertEquals("[吴昊, 王芳, 陈静]", rows(list, R.id.recresume_name).toString());
        assertFalse(applications("").contains("<fromAccountID>2007</fromAccountID>"));

        // Filter 0 shows every state again.
        filter(apply, list, 0);
        assertEquals("[李明, 吴昊]", rows(list, R.id.recresume_name).subList(0, 2).toString());
        // Item 0 of the operate dialog starts the interview invitation with this applicant's id.
        row(list, 0).findViewById(R.id.recresume_operate).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertStarted(apply, InvitedToInterview.class, "jobseekerAccountID", "2001");

        // Still marked new; a tap should mark it viewed on the service, then open the resume.
        View wu = row(list, 1);
        assertEquals(View.VISIBLE, wu.findViewById(R.id.recresume_isnew).getVisibility());
        // The service stops as soon as the reply is handed over, so the toast, the started resume
        // and the refreshed state all come from that one reply.
        assertEquals("简历状态已设为：已查看", toastAfter(() -> answeredThenStopped(wu::performClick)));
        assertStarted(apply, ResumeDetail.class, "accountID", "2010");
        assertTrue(rows(list, R.id.recresume_state).get(1).endsWith("已查看"));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.recresume_isnew).getVisibility());
        assertTrue(applications("已查看").contains("<fromAccountID>2010</fromAccountID>"));
        // With the service stopped, any further operation shows the network message.
        assertEquals("操作失败,请检查网络！", operate(list, 0, 4));
    }

    @Test
    public void filtersWhenTheFirstPageIsShort() {
        // Five company-side deletions leave 9 rows, so the first page is shorter than a full page
        // of 10.
        for (String[] ap : new String[][] { { "2001", "3001" }, { "2007", "3001" }, { "2010", "3003" },
                { "2002", "3004" }, { "2005", "3004" } }) {
            service.answer("DeleteCompanyApplyFor", Map.of("fromAccountID", ap[0], "toHireID", ap[1],
                    "toAccountID", "1001", "isDeleteCompany", "1"));
        }
        ApplyforList apply = ownApplications();
        ListView list = loaded(apply);
        assertEquals(9, rows(list, R.id.recresume_name).size());
        filter(apply, list, 4); // 面试未通过
        // A single match cannot fill a page, so the reload has to end without a footer.
        waitFor(() -> list.getFooterViewsCount() == 0);
        assertEquals("[胡军]", rows(list, R.id.recresume_name).toString());
        filter(apply, list, 5); // 不予考虑
        assertEquals("[黄强]", rows(list, R.id.recresume_name).toString());
        filter(apply, list, 0);
        // Back to all states, the same 9 rows return.
        assertEquals(9, rows(list, R.id.recresume_name).size());
    }

    @Test
    public void nextPageOnScrollingToTheEnd() {
        ApplyforList apply = ownApplications();
        ListView list = loaded(apply);
        // A full first page of 10 ends with a footer row.
        assertEquals(1, list.getFooterViewsCount());
        // Position 10 is the footer just past the ten data rows; clicking it loads the next page.
        list.performItemClick(null, 10, 10); // the footer
        pagesOnToAllRows(list);
        // A state change reloads from page 1, and paging has to work again after that.
        operate(list, 0, 2); // 已面试: page 1 again, and paging with it
        pagesOnToAllRows(list);
    }

    /** A filter chosen while a page loads waits for it, shows the earlier rows meanwhile and pages on after. */
    @Test
    public void filterWhileAPageLoads() {
        ApplyforList apply = ownApplications();
        ListView list = loaded(apply);
        Dialog loading;
        // Selecting row 9 starts the page-2 request, which the held monitor freezes.
        synchronized (service) { // the stand-in answers nothing meanwhile
            list.setSelection(9);
            waitForHeldAnswer();
            apply.findViewById(R.id.app_right).performClick();
            // Choosing a filter during that load must keep the 10 earlier rows on screen.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 全部
            loading = ShadowDialog.getLatestDialog();
            waitFor(() -> !list.isLayoutRequested());
            assertEquals(10, rows(list, R.id.recresume_name).size());
        }
        // Once released, the held page finishes, then the filter's reload runs and its dialog
        // closes; paging still reaches all 14 rows.
        waitFor(() -> !loading.isShowing());
        pagesOnToAllRows(list);
    }

    @Test
    public void handleFavourites() {
        // Row 3 of the first centre list opens the favourites, which use the same list id.
        FavoriteResume fav = Robolectric.buildActivity(FavoriteResume.class, fromCentre(R.id.list1, 3)).setup().get();
        ListView list = loaded(fav);
        assertEquals("[李明, 赵敏, 吴昊]", rows(list, R.id.favorlist_name).toString());
        // A tap on a row opens the resume. In the operate dialog, item 0 invites and item 1
        // deletes.
        row(list, 0).performClick();
        assertStarted(fav, ResumeDetail.class, "accountID", "2001");
        row(list, 1).findViewById(R.id.operate).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertStarted(fav, InvitedToInterview.class, "jobseekerAccountID", "2007");
        row(list, 2).findViewById(R.id.operate).performClick();
        assertEquals("删除成功！", toastAfter(() -> answeredThenStopped(
                () -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1))));
        assertEquals("[李明, 赵敏]", rows(list, R.id.favorlist_name).toString());
        // The service is read directly to confirm the deleted favourite is gone there as well.
        String left = service.answer("GetCompanuyFavorite", Map.of("companyAccountID", "1001"));
        assertFalse(left.contains("<jobseekerAccountID>2010</jobseekerAccountID>"));
        row(list, 0).findViewById(R.id.operate).performClick();
        // answeredThenStopped stopped the service, so deleting again fails with the network
        // message.
        assertEquals("操作失败,请检查网络！", toastAfter(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)));
    }

    @Test
    public void favouritesPageOn() {
        // Ten more favourites make 13, more than a page of 10, so a footer appears.
        service.answer("Company_addFavorityResume", Map.of("_CompanyID", "1001",
                "_JobseekerAccountIDList", "2002,2003,2004,2005,2006,2008,2009,2011,2012,2013"));
        FavoriteResume fav = Robolectric.buildActivity(FavoriteResume.class, fromCentre(R.id.list1, 3)).setup().get();
        ListView list = loaded(fav);
        list.performItemClick(null, 10, 10); // the footer
        waitFor(() -> scrolledToTheEnd(list));
        assertEquals(13, rows(list, R.id.favorlist_name).size());
        row(list, 0).findViewById(R.id.operate).performClick();
        // A deletion reloads from page 1, showing 10 rows; paging then reaches the remaining 12.
        toastAfter(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1));
        assertEquals(10, rows(list, R.id.favorlist_name).size());
        waitFor(() -> scrolledToTheEnd(list));
        assertEquals(12, rows(list, R.id.favorlist_name).size());
    }

    /** The seeded company's received applications, opened while logged in. */
    private static ApplyforList ownApplications() {
        // Seeds the login; the toAccountID extra chooses whose applications are listed.
        loggedIn();
        return Robolectric.buildActivity(ApplyforList.class, new Intent().putExtra("toAccountID", "1001")).setup().get();
    }

    /** Scrolls to the end of the first page and waits for page 2, the last, to be shown. */
    private static void pagesOnToAllRows(ListView list) {
        // Row 9 is the last of page 1, and reaching it loads page 2. Page 2 is the last one, so
        // the footer goes.
        list.setSelection(9);
        waitFor(() -> list.getFooterViewsCount() == 0);
        List<String> names = rows(list, R.id.recresume_name);
        assertEquals(14, names.size());
        assertEquals("[孙鹏, 刘洋, 胡军, 黄强]", names.subList(10, 14).toString());
    }

    /**
     * Runs the action while the stand-in holds its request, then stops the stand-in as soon as a worker has
     * handed a result to the main thread: whatever the screen shows next was fetched off the main thread.
     */
    private void answeredThenStopped(Runnable action) {
        // The monitor is freed only once the request is held, so the reply cannot arrive before
        // the test is watching.
        synchronized (service) {
            action.run();
            waitForHeldAnswer();
        }
        long end = System.currentTimeMillis() + 15000;
        // Spins while the main looper has nothing queued. The worker's posted result ends the
        // wait, and the service stops before that message runs.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        service.stop();
    }

    /** Scrolls to the last row; whether the footer is gone, all pages shown. */
    private static boolean scrolledToTheEnd(ListView list) {
        // Each call selects the current last item, so repeated polling pages through to the end.
        list.setSelection(list.getCount() - 1);
        return list.getFooterViewsCount() == 0;
    }

    private static ListView loaded(Activity screen) {
        ListView list = screen.findViewById(R.id.applyFor_listview);
        // The adapter appears only after the first page has arrived.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** Chooses filter i (全部, 最新收到的简历, 已通知面试, ...) and waits for the list to be reloaded. */
    private static void filter(ApplyforList apply, ListView list, int i) {
        apply.findViewById(R.id.app_right).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
        // The newest dialog after the choice is the reload's loading dialog, and its closing marks
        // the reload as done.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
    }

    private static String operate(ListView list, int row, int i) {
        row(list, row).findViewById(R.id.recresume_operate).performClick();
        return toastAfter(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i));
    }

    /** The text of view id in each row the list shows, the footer aside. */
    private static List<String> rows(ListView list, int id) {
        List<String> out = new ArrayList<String>();
        // getCount includes the footer, so the footer count is subtracted; each row is built fresh
        // by the adapter.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            out.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return out;
    }

    private static void assertStarted(Activity from, Class<?> screen, String extra, String id) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // The intent holds a component name, so class names are compared.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra(extra));
    }

    private String applications(String state) {
        // A page size of 20 returns every row of this company in one call.
        return service.answer("GetCompanuyApplyForList",
                Map.of("toAccountID", "1001", "pageSize", "20", "states", state));
    }
}
