/*
 * Exercises the job forms AddJobs and EditJobs and the job management list MgJobList end to end
 * against the test's service. Each kind of picker has its own helper: pick handles list dialogs
 * inside the screen, and answer handles pickers run as separate activities, whose result is fed
 * back by hand. publish handles the confirm dialog that ends a form, and operate handles the
 * per-row operations menu. Results are checked on screen and also by querying the service directly
 * through jobs() or GetHireIDModel, so a toast alone never passes a test.
 */
package job.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.CookieHandler;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 13 and 14: add a job, manage the jobs. */
public class JobsTest extends AppTest {

    @Test
    public void publishAJobWithItsPickers() {
        AddJobs add = Robolectric.buildActivity(AddJobs.class, fromCentre(R.id.list1, 0)).setup().get();
        EditText phone = add.findViewById(R.id.job_info_linkman_phone);
        // The contact phone is filled by the form's asynchronous load, so waiting on its length
        // tells that the form is ready.
        waitFor(() -> phone.length() > 0);
        assertEquals("0771-0000001", phone.getText().toString());
        ((EditText) add.findViewById(R.id.job_info_define_name)).setText("Android开发");
        // Item 1 of the job-nature list; the button then shows the chosen text.
        assertEquals("兼职", pick(add, R.id.job_info_zwxz, 1));
        assertEquals("一个月", pick(add, R.id.job_info_yxts, 2));
        // Two-level pickers take a group and child index: group 0, child 1 here.
        assertEquals("柳州市", answer(add, R.id.job_info_gzdd, CExpandableListView.class, 0, 1));
        assertEquals("网页设计师", answer(add, R.id.job_info_type, JobsTypeExpandableListView.class, 0, 1));
        assertEquals("职位发布成功！", publish(add));

        // The new job is given hireID 3007, and the check also requires its id and name to sit
        // side by side in the answer.
        assertTrue(jobs().contains("<hireID>3007</hireID><jobName>Android开发</jobName>"));
        String job = service.answer("GetHireIDModel", Map.of("hiresID", "3007"));
        // Field names are matched as the service spells them, including wokMode.
        assertTrue(job, job.contains("\"post\":\"网页设计师\"") && job.contains("\"workPlace\":\"柳州市\"")
                && job.contains("\"wokMode\":\"兼职\""));
        // A fresh centre instance re-reads the counts, so the job row goes from 5 to 6.
        ListView list1 = Robolectric.buildActivity(Personcenter.class).setup().get().findViewById(R.id.list1);
        waitFor(() -> list1.getAdapter() != null);
        assertEquals("[管理招聘信息, 共 6 条]", texts(row(list1, 1)).toString());
    }

    @Test
    public void addJobRefusesWithoutNameOrTypeAndTheServiceWithoutExpiry() {
        loggedIn();
        // Opened with only an AccountID extra, without going through the centre.
        AddJobs add = Robolectric.buildActivity(AddJobs.class, new Intent().putExtra("AccountID", "1001")).setup().get();
        waitFor(() -> ((EditText) add.findViewById(R.id.job_info_linkman_phone)).length() > 0);
        // Validation runs in order: the name is checked first, and the category only once a name
        // is set.
        assertEquals("请输入职位名称", toastAfter(() -> add.findViewById(R.id.app_right).performClick()));
        ((EditText) add.findViewById(R.id.job_info_define_name)).setText("Android开发");
        assertEquals("请选择岗位类别", toastAfter(() -> add.findViewById(R.id.app_right).performClick()));
        // a category without job names is itself the answer
        assertEquals("其他职位", answer(add, R.id.job_info_type, JobsTypeExpandableListView.class, 4, -1));
        // The form's checks pass and the confirm dialog opens, but no expiry was chosen and
        // publishing is refused; publish still asserts that the form finishes.
        assertEquals("请选择职位有效期！", publish(add));
        // The refused job never reached the service's job list.
        assertFalse(jobs().contains("Android开发"));
    }

    @Test
    public void manageJobs() {
        MgJobList mg = Robolectric.buildActivity(MgJobList.class, fromCentre(R.id.list1, 1)).setup().get();
        ListView list = mg.findViewById(R.id.applyFor_listview);
        waitFor(() -> list.getAdapter() != null);
        // The five seeded jobs, matching the centre's count of 5.
        assertEquals(5, list.getCount());
        assertEquals("软件工程师", text(list, 0, R.id.mgjob_name));
        assertEquals("2026-11-01至2027-06-30", text(list, 0, R.id.mgjob_time));
        // Operation 0 extends the job, and the end date shown in the row moves 90 days later.
        assertEquals("职位有效期已延长90天！", operate(list, 0, 0));
        assertEquals("2026-11-01至2027-09-28", text(list, 0, R.id.mgjob_time));

        // Operation 4 blocks row 1; row 4 already shows as blocked before any operation touches
        // it.
        assertEquals("职位屏蔽成功！", operate(list, 1, 4));
        assertEquals("职位被屏蔽", text(list, 1, R.id.mgjob_state));
        assertEquals("职位被屏蔽", text(list, 4, R.id.mgjob_state));
        // Operation 3 activates the blocked row 4 again.
        assertEquals("职位激活成功！", operate(list, 4, 3));
        assertEquals("有效状态", text(list, 4, R.id.mgjob_state));
        // Operation 5 deletes row 2; the list drops to 4 rows and the job is gone from the service
        // too.
        assertEquals("职位删除成功！", operate(list, 2, 5));
        assertEquals(4, list.getCount());
        assertFalse(jobs().contains("测试工程师"));

        String before = jobs();
        // Operation 2 refreshes, and is refused while the account is not a full member; the
        // service's job list stays exactly as before.
        assertEquals("抱歉，您还未开通正式会员，不能进行刷新操作!", operate(list, 3, 2));
        assertEquals(before, jobs());
        service.setMemberState("1001", "0");
        // After state 0 the same operation refreshes the one chosen job, which changes the
        // service's answer.
        assertEquals("成功刷新1个职位！", operate(list, 3, 2));
        assertNotEquals(before, jobs());

        row(list, 0).findViewById(R.id.mgjob_operate).performClick();
        // Operations item 1 starts EditJobs; the form is built from the intent Robolectric
        // recorded for that start.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        EditJobs edit = Robolectric.buildActivity(EditJobs.class, shadowOf(mg).getNextStartedActivity()).setup().get();
        EditText name = edit.findViewById(R.id.job_info_define_name);
        waitFor(() -> name.length() > 0);
        assertEquals("软件工程师", name.getText().toString());
        // The accommodation button is prefilled with the stored value, so loading fills pickers as
        // well as text fields.
        assertEquals("提供住宿", ((Button) edit.findViewById(R.id.job_info_zswt)).getText().toString());
        name.setText("高级软件工程师");
        assertEquals("职位修改成功！", publish(edit));
        String job = service.answer("GetHireIDModel", Map.of("hiresID", "3001"));
        assertTrue(job, job.contains("\"jobName\":\"高级软件工程师\"") && job.contains("\"accommodation\":\"提供住宿\""));
    }

    /** The list shows every job the service returns, past ten. */
    @Test
    public void manageListShowsEveryJob() {
        // Six jobs are published straight through the service on top of the five seeded ones,
        // giving 11, which is more than ten.
        for (int i = 0; i < 6; i++) {
            service.answer("PublishJob", Map.of("account", "1001", "expiryDate", "一个月", "jobName", "职位" + i));
        }
        MgJobList mg = Robolectric.buildActivity(MgJobList.class, fromCentre(R.id.list1, 1)).setup().get();
        ListView list = mg.findViewById(R.id.applyFor_listview);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(11, list.getCount());
        // Row 10 is the last of the 11, so the list is not cut off at ten rows.
        assertEquals("普工", text(list, 10, R.id.mgjob_name));
    }

    /** After an operation the list is reloaded on the worker thread: the main thread asks the service nothing. */
    @Test
    public void operationsReloadOffTheMainThread() {
        MgJobList mg = Robolectric.buildActivity(MgJobList.class, fromCentre(R.id.list1, 1)).setup().get();
        ListView list = mg.findViewById(R.id.applyFor_listview);
        waitFor(() -> list.getAdapter() != null);
        List<String> onMain = new ArrayList<String>();
        CookieHandler.setDefault(new CookieHandler() { // asked by each request, on the thread that makes it
            public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) {
                // Only requests made on the main looper's thread are recorded; worker-thread
                // requests pass through unseen.
                if (Looper.getMainLooper().isCurrentThread()) {
                    onMain.add(uri.getPath());
                }
                // Returning an empty map adds no cookie headers, so requests behave as without a
                // handler.
                return Map.of();
            }

            public void put(URI uri, Map<String, List<String>> headers) {
            }
        });
        try {
            assertEquals("职位屏蔽成功！", operate(list, 1, 4));
            assertEquals("职位有效期已延长90天！", operate(list, 0, 0));
        } finally {
            // Restoring the default keeps this handler from recording requests in later tests.
            CookieHandler.setDefault(null);
        }
        assertEquals("[]", onMain.toString());
        // The blocked state is still shown after the reload, so the worker-thread reload did
        // update the list.
        assertEquals("职位被屏蔽", text(list, 1, R.id.mgjob_state));
    }

    /** Without the service, both forms' pickers and their publish say so (no empty picker, no crash). */
    @Test
    public void jobFormsTellWhenTheServiceFails() {
        loggedIn();
        AddJobs add = Robolectric.buildActivity(AddJobs.class, new Intent().putExtra("AccountID", "1001")).setup().get();
        EditJobs edit = Robolectric.buildActivity(EditJobs.class,
                new Intent().putExtra("AccountID", "1001").putExtra("hireID", "3001")).setup().get();
        // Both forms finish loading before the service stops, so only the picker and publish
        // requests fail.
        waitFor(() -> ((EditText) add.findViewById(R.id.job_info_linkman_phone)).length() > 0
                && ((EditText) edit.findViewById(R.id.job_info_define_name)).length() > 0);
        set(add, R.id.job_info_define_name, "Android开发");
        set(add, R.id.job_info_type, "网页设计师");
        service.stop();
        for (Activity form : List.of(add, edit)) {
            assertEquals("加载失败,请检查网络！", toastAfter(() -> form.findViewById(R.id.job_info_zwxz).performClick()));
            // The latest dialog is still a progress dialog, so the failed load opened no empty
            // picker after it.
            assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog); // no picker opened
            assertEquals("操作失败,请检查网络！", publish(form));
        }
    }

    /** Taps a list picker's button and chooses item i; the button's text. */
    private static String pick(Activity screen, int button, int i) {
        // dialogAfter returns the dialog the click opened; clickOnItem then chooses item i and
        // closes it.
        AlertDialog dialog = dialogAfter(() -> screen.findViewById(button).performClick());
        shadowOf(dialog).clickOnItem(i);
        return ((Button) screen.findViewById(button)).getText().toString();
    }

    /** Taps a button that opens a two-level picker, expands a group, taps a child (or none); the button's text. */
    private static String answer(Activity screen, int button, Class<? extends Activity> picker, int group, int child) {
        screen.findViewById(button).performClick();
        Intent sent = shadowOf(screen).getNextStartedActivity();
        // The picker activity is built from the recorded intent, because Robolectric only records
        // started activities and does not run them.
        Activity shown = Robolectric.buildActivity(picker, sent).setup().get();
        ExpandableListView list = shown.findViewById(R.id.el_newslist);
        waitFor(() -> list.getExpandableListAdapter() != null);
        list.expandGroup(group);
        // A negative child skips the tap, for a group that answers by itself when it is expanded.
        if (child >= 0) {
            list.getExpandableListAdapter().getChildView(group, child, false, null, list)
                    .findViewById(R.id.tv_news_title).performClick();
        }
        // The picker must have finished after the tap, otherwise it set no result to hand back.
        assertTrue(shown.isFinishing());
        // The result is passed back by hand, since separately built activities never deliver
        // results to each other.
        shadowOf(screen).receiveResult(sent, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
        return ((Button) screen.findViewById(button)).getText().toString();
    }

    /** Taps the header's right button and confirms; the toast. */
    private static String publish(Activity screen) {
        // The header's right button opens a confirm dialog, and its positive button sends the
        // form.
        AlertDialog confirm = dialogAfter(() -> screen.findViewById(R.id.app_right).performClick());
        String toast = toastAfter(() -> confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        assertTrue(screen.isFinishing());
        return toast;
    }

    /** Chooses item i of a job row's operations; the toast. */
    private static String operate(ListView list, int row, int i) {
        // Each row has its own operate button that opens the list dialog of operations.
        row(list, row).findViewById(R.id.mgjob_operate).performClick();
        return toastAfter(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i));
    }

    private static String text(ListView list, int row, int id) {
        return ((TextView) row(list, row).findViewById(id)).getText().toString();
    }

    /**
     * The raw answer is returned unparsed, so callers match substrings or compare whole answers.
     */
    private String jobs() {
        return service.answer("GetCompanuyJobList", Map.of("toAccountID", "1001"));
    }
}
