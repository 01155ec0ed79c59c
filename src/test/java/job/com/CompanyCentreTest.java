/*
 * Drives the company centre screen, Personcenter, against the test's service and checks its rows.
 * It checks the job, resume and favourites counts, the SMS count and the member status, and that
 * the refresh row rewrites job refresh dates only for a member in state 0. Each test opens the
 * screen through open(), which logs in and waits for list1's adapter, because the lists fill
 * asynchronously. refreshDates reads the job list straight from the service. A refused refresh is
 * proven by unchanged dates; a granted one by every date being new.
 */
package job.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Job 12: the company centre; refreshing the jobs is a paying member's right. */
public class CompanyCentreTest extends AppTest {

    @Test
    public void centreShowsCountsAndRefreshesJobsForMembersOnly() throws Exception {
        // The screen is built before any member state is changed, so it first shows the account as
        // not yet a full member.
        Personcenter centre = open();
        ListView list1 = centre.findViewById(R.id.list1), list2 = centre.findViewById(R.id.list2);
        assertEquals("示例科技有限公司", text(centre, R.id.coming));
        assertEquals("[管理招聘信息, 共 5 条]", texts(row(list1, 1)).toString());
        assertEquals("[收到的求职简历, 共 14 条]", texts(row(list1, 2)).toString());
        assertEquals("[简历收藏夹, 共 3 条]", texts(row(list1, 3)).toString());
        assertEquals("[短信剩余条数, 余 20 条]", texts(row(list2, 3)).toString());
        assertEquals(list1.getAdapter().getCount(), list1.getChildCount()); // every row shown inside the page
        // Row 3 of list2 is the SMS row; its click shows the remaining count as a toast rather
        // than opening a screen.
        assertEquals("贵公司当前短信剩余条数：20 条", toastAfter(() -> list2.performItemClick(row(list2, 3), 3, 3)));
        assertEquals("会员状态：非正式会员，需要马上开通请与我们联系：0000-0000000，0000000", text(centre, R.id.member_type));
        assertEquals("[]", texts(centre.findViewById(R.id.txtemPhone)).toString());

        // Snapshot taken before any refresh, so the refused refresh below can be shown to leave
        // every date untouched.
        List<String> dates = refreshDates();
        assertEquals("抱歉，您还未开通正式会员，不能进行刷新操作!", refresh(centre));
        assertEquals(dates, refreshDates());

        // State 0 is the one later shown as a full member; the open screen only re-reads it after
        // app_right is tapped, hence the wait on member_type.
        service.setMemberState("1001", "0");
        centre.findViewById(R.id.app_right).performClick();
        waitFor(() -> text(centre, R.id.member_type).equals("会员状态：正式会员"));
        // The expected expiry comes from the service's own GetCompanyCaoZuo answer, cut at the
        // first space so only the part before it is compared with the validity line.
        String expires = new JSONObject(service.answer("GetCompanyCaoZuo", Map.of("accountID", "1001")))
                .getJSONObject("d").getString("ExpireDate").split(" ")[0];
        assertEquals("有效期至：" + expires, text(centre, R.id.validity));
        assertEquals("专属客服：客服小李", text(centre, R.id.txtemName));
        // The phone opens a dialog whose call button starts an ACTION_CALL intent, which
        // Robolectric records instead of dialling.
        centre.findViewById(R.id.txtemPhone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_call1).performClick();
        Intent call = shadowOf(centre).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0771-0000009", call.getDataString());

        assertEquals("成功刷新5个职位！", refresh(centre));
        // Every new date must be absent from the old snapshot, so each of the five jobs received a
        // fresh refresh date.
        for (String date : refreshDates()) {
            assertEquals(false, dates.contains(date));
        }
    }

    @Test
    public void frozenAndExpiredMembersAreShownSoAndCannotRefresh() {
        List<String> dates = refreshDates();
        // State 2 is set before open(), so the screen reads the frozen state on its first load.
        service.setMemberState("1001", "2");
        Personcenter centre = open();
        assertEquals("会员状态：冻结会员", text(centre, R.id.member_type));
        assertEquals("如需激活，请联系客服！", text(centre, R.id.validity));
        assertEquals("抱歉，您的会员状态已冻结，不能进行刷新操作!", refresh(centre));

        service.setMemberState("1001", "0"); // gives the membership an expiry date
        // State 3 then marks the member expired, keeping the expiry date set by state 0 for the
        // validity line.
        service.setMemberState("1001", "3");
        centre = open();
        assertEquals("会员状态：过期会员", text(centre, R.id.member_type));
        // Matched by pattern because the date depends on when state 0 set it: four-digit year,
        // two-digit month and day, then the expired text.
        assertEquals(true, text(centre, R.id.validity).matches("\\d{4}-\\d\\d-\\d\\d过期"));
        assertEquals("抱歉，您的会员已过期，不能进行刷新操作!", refresh(centre));
        // Neither refused refresh, frozen or expired, changed any job's refresh date.
        assertEquals(dates, refreshDates());
    }

    /** An unreadable answer gives no member's rights: no customer service, refresh refused. */
    @Test
    public void centreWithoutAnAnswerIsNoMember() {
        // Stopped before open(), so the screen's first load gets no answer at all.
        service.stop();
        Personcenter centre = open();
        assertEquals("[]", texts(centre.findViewById(R.id.txtemPhone)).toString());
        assertEquals("抱歉，您还未开通正式会员，不能进行刷新操作!", refresh(centre));
    }

    private static Personcenter open() {
        loggedIn();
        Personcenter centre = Robolectric.buildActivity(Personcenter.class).setup().get();
        // The screen loads asynchronously; an adapter on list1 marks the first answer as shown.
        waitFor(() -> ((ListView) centre.findViewById(R.id.list1)).getAdapter() != null);
        return centre;
    }

    private static String refresh(Personcenter centre) {
        ListView list = centre.findViewById(R.id.list_refresh);
        // Row 0 of list_refresh is the refresh entry; the helper returns whatever toast the tap
        // produces.
        return toastAfter(() -> list.performItemClick(row(list, 0), 0, 0));
    }

    private List<String> refreshDates() {
        List<String> dates = new ArrayList<String>();
        // The non-greedy group takes each refreshDate element separately, in the order the jobs
        // appear in the answer.
        Matcher m = Pattern.compile("<refreshDate>(.*?)</refreshDate>")
                .matcher(service.answer("GetCompanuyJobList", Map.of("toAccountID", "1001")));
        while (m.find()) {
            dates.add(m.group(1));
        }
        return dates;
    }
}
