/*
 * Covers four company screens that load their lists asynchronously: invitations sent, the SMS log,
 * browsed resumes and sending an interview invitation. start() builds a screen and waits until its
 * latest dialog no longer shows, which marks the first load as done. Paged lists show ten rows
 * plus a loading footer while more may follow. Selecting row 10 loads the next page, and the
 * footer goes once nothing remains. Deletes and sends are checked against the service's own
 * interview list through interviews().
 */
package job.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 17-20: invitations sent, the SMS log, resumes browsed, sending an invitation. */
public class MessagesTest extends AppTest {

    @Test
    public void invitationsSentOpenAndDelete() {
        NotifyInterview sent = start(NotifyInterview.class, new Intent().putExtra("AccountID", "1001"));
        ListView lv = sent.findViewById(R.id.applyFor_listview);
        assertEquals(3, lv.getCount());
        // A row's texts in layout order: name, job label and job, time label and date, state label
        // and state.
        assertEquals("[李明, 邀请职位：, 软件工程师, 发送时间：, 2026-12-14, 状态：, 未被查阅]", texts(row(lv, 0)).toString());
        assertEquals("已被查阅", field(lv, 1, R.id.history_state));

        // Tapping a row opens ResumeDetail for the invited seeker's account, 2001 for row 0.
        row(lv, 0).performClick();
        Intent toResume = shadowOf(sent).getNextStartedActivity();
        assertEquals(ResumeDetail.class.getName(), toResume.getComponent().getClassName());
        assertEquals("2001", toResume.getStringExtra("accountID"));

        // Deleting needs the confirm dialog; the toast comes after the asynchronous delete, so the
        // test waits for its text.
        row(lv, 1).findViewById(R.id.history_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, lv.getCount());
        String left = interviews();
        // Only the deleted invitation is gone from the service; the other two remain.
        assertFalse(left.contains("<id>1</id>"));
        assertTrue(left.contains("<id>2</id>") && left.contains("<id>3</id>"));
    }

    /** Past a full page: the loading footer opens nothing, and a delete reloads page 1 and pages on from there. */
    @Test
    public void invitationsSentDeleteAfterPaging() {
        // Nine more invitations on top of the three seeded ones make 12, more than one page of
        // ten.
        service.answer("inviteResumeListByIdList", Map.of("_JobseekerIdList", "2004,2005,2007,2008,2009,2010,2011,2012,2013",
                "_CurrentCompanyID", "1001", "_hireName", "普工"));
        NotifyInterview sent = start(NotifyInterview.class, new Intent().putExtra("AccountID", "1001"));
        ListView lv = sent.findViewById(R.id.applyFor_listview);
        // Position 10 is the loading footer, and clicking it starts no activity.
        lv.performItemClick(null, 10, 10);
        assertNull(shadowOf(sent).getNextStartedActivity());
        // Selecting row 10 asks for page 2; when all 12 are shown the footer is removed.
        lv.setSelection(10);
        waitFor(() -> lv.getFooterViewsCount() == 0);
        assertEquals(12, lv.getCount());

        row(lv, 0).findViewById(R.id.history_delete).performClick();
        assertEquals("删除成功！", toastAfter(() -> ShadowAlertDialog.getLatestAlertDialog()
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick()));
        // After a delete the list reloads from page 1 only: ten rows plus the footer, 11 in all.
        assertEquals(10 + 1, lv.getCount()); // page 1 and the loading footer
        lv.setSelection(10);
        waitFor(() -> lv.getFooterViewsCount() == 0);
        // Paging on gives 11 rows, the 12 less the deleted one, and no footer.
        assertEquals(11, lv.getCount());
    }

    @Test
    public void smsLogRowOpensItsMessage() {
        LogSMS log = start(LogSMS.class, new Intent().putExtra("toAccountID", "1001"));
        ListView lv = log.findViewById(R.id.applyFor_listview);
        assertEquals(4, lv.getCount());
        // The number is padded before the link text, and the message is cut short with an
        // ellipsis.
        assertEquals("[13800000101     [查看详细], 2026-12-14, 【示例科技】李明您好，请于12月...]",
                texts(row(lv, 0)).toString());
        // Row 1 opens SMSDetail with that message's id, 503.
        lv.performItemClick(row(lv, 1), 1, 1);

        Intent toDetail = shadowOf(log).getNextStartedActivity();
        assertEquals("503", toDetail.getStringExtra("id"));
        SMSDetail detail = start(SMSDetail.class, toDetail);
        assertEquals("13800000112", text(detail, R.id.email_detail_title));
        assertEquals("【示例科技】孙鹏您好，感谢您参加面试，请留意后续通知。", text(detail, R.id.email_detail_content));
    }

    @Test
    public void browsedResumeOpensThatResume() {
        loggedIn();
        network("2G/3G");
        CompanyBrowseResume browsed = start(CompanyBrowseResume.class, new Intent().putExtra("toAccountID", "1001"));
        ListView lv = browsed.findViewById(R.id.applyFor_listview);
        // The first page is full, so the footer stays for a next page.
        assertEquals(10 + 1, lv.getCount()); // a full first page and the loading footer
        assertEquals("软件工程师,测试工程师", field(lv, 0, R.id.myjob_qzyx));
        assertEquals("普工,电工,操作工", field(lv, 3, R.id.myjob_qzyx));
        assertEquals("徐丽", field(lv, 2, R.id.myjob_name));
        // The row's own click opens the resume of account 2011.
        row(lv, 2).performClick();

        Intent toResume = shadowOf(browsed).getNextStartedActivity();
        assertEquals("2011", toResume.getStringExtra("accountID"));
        lv.performItemClick(row(lv, 2), 2, 2); // the list's own item click, set for a full page
        assertEquals("2011", shadowOf(browsed).getNextStartedActivity().getStringExtra("accountID"));
        lv.performItemClick(null, 10, 10); // the loading footer opens nothing
        assertNull(shadowOf(browsed).getNextStartedActivity());
        lv.setSelection(10);
        waitFor(() -> lv.getFooterViewsCount() == 0);
        assertEquals(12, lv.getCount());
        // Built from the intent saved from the row click, the resume shows the same seeker's name.
        ResumeDetail resume = start(ResumeDetail.class, toResume);
        assertEquals("徐丽", text(resume, R.id.show_resume_title));
    }

    @Test
    public void sendInterviewInvitation() {
        loggedIn();
        // Lists the company's jobs to invite seeker 2008 to; row 1 is the chosen job.
        InvitedToInterview jobs = start(InvitedToInterview.class, new Intent().putExtra("jobseekerAccountID", "2008"));
        ListView lv = jobs.findViewById(R.id.tradesort_listview);
        assertEquals("网页设计师", texts(row(lv, 1)).get(0));
        lv.performItemClick(row(lv, 1), 1, 1);

        // The notice text is prefilled with the company and the chosen job.
        SendInterView send = start(SendInterView.class, shadowOf(jobs).getNextStartedActivity());
        assertTrue(text(send, R.id.send_interview_notice_content).contains("公司名称：示例科技有限公司\n面试职位：网页设计师"));
        send.findViewById(R.id.send_interview_notice_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so month 0 is January, shown as 1 with no leading zero.
        date.updateDate(2027, 0, 15);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        send.findViewById(R.id.send_interview_notice_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The hour is shown without padding as well, as 9 and not 09.
        time.updateTime(9, 30);
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        // Runs the UI work the pickers posted, so both fields are updated before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2027-1-15", text(send, R.id.send_interview_notice_date));
        assertEquals("9:30", text(send, R.id.send_interview_notice_time));

        send.findViewById(R.id.app_right).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("面试邀请已发送给1位求职者！", ShadowToast.getTextOfLatestToast());
        // The invitation is stored with seeker 2008 and the job's name, side by side in the
        // service's answer.
        assertTrue(interviews().contains("<toAccountID>2008</toAccountID><forHireName>网页设计师</forHireName>"));
        service.stop(); // a second send can't reach the service
        assertEquals("操作失败,请检查网络！", toastAfter(() -> send.findViewById(R.id.app_right).performClick()));
    }

    private String interviews() {
        return service.answer("GetCompanyInterviewList", Map.of("fromAccountID", "1001", "pageIndex", "1",
                "pageSize", "10"));
    }

    /** Opens the screen and waits until its loading dialog is gone. */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // The screen's loading dialog closing marks its first list load as done.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    private static String field(ListView lv, int i, int id) {
        return ((TextView) row(lv, i).findViewById(id)).getText().toString();
    }

}
