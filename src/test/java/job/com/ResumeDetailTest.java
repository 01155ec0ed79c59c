/*
 * Checks ResumeDetail against the service. A resume opened by accountID shows its fields and
 * photo. Its contact block and its favourite, invite and call actions depend on whether a company
 * is logged in and whether its member state allows them. State is set through AppTest's
 * loggedIn(), network() and service calls, and the screen is built with ResumeSearchTest.start().
 * Tests wait on the shown name or a toast text until a load ends. Stopping service turns the next
 * request into a failure, which shows that a failure toast replaces an earlier success.
 */
package job.com;

import static job.com.ResumeSearchTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 10: a resume's detail, its contacts for members only, favourite, invite, call. */
public class ResumeDetailTest extends AppTest {

    /**
     * One refusal text appears both in the message line and as the contacts toast, so three checks
     * compare against this field.
     */
    private static final String NOT_MEMBER = "对不起，您还未开通会员，不能查看求职者的联系方式，需要马上开通请与我们联系：0123-4567890，4567891";

    @Test
    public void memberSeesTheResumeContactsAndCalls() {
        // Member state "0" for company 1001 is what lets the contacts show; the next test leaves
        // it unset and is refused.
        service.setMemberState("1001", "0");
        loggedIn();
        network("WIFI");
        ResumeDetail detail = open("2002", "王芳");
        assertEquals("女", text(detail, R.id.resume_01_tv_sex));
        assertEquals("柳州市", text(detail, R.id.resume_01_tv_jiguan));
        // Age is the current year minus the birth year only, ignoring month and day; the expected
        // value is computed the same way so the check holds in any year.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1998),
                text(detail, R.id.resume_01_tv_age)); // born 1998-07-21
        assertEquals("大专", text(detail, R.id.resume_01_tv_xueli));
        assertEquals("销售代表-客服专员-", text(detail, R.id.resume_02_work_01));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.lyPhoto).getVisibility());
        ImageView photo = detail.findViewById(R.id.resume_photo);
        // On WIFI the photo arrives with the resume, so the drawable already holds a bitmap.
        assertTrue(((BitmapDrawable) photo.getDrawable()).getBitmap() != null);
        assertEquals("尊敬的示例人才网会员，您好，点击可查看联系方式！", text(detail, R.id.resume_txt_msg));

        // Contacts load on tap; the phone text changes only once the answer has arrived.
        detail.findViewById(R.id.resume_contact_msg).performClick();
        waitFor(() -> text(detail, R.id.resume_07_phone).equals("0771-0000102"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.resume_contact_conntent).getVisibility());
        detail.findViewById(R.id.resume_07_phone).performClick();
        // The phone tap opens a dialog whose call button starts ACTION_CALL with a tel: URI of the
        // shown number.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_call1).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0771-0000102", call.getDataString());

        detail.findViewById(R.id.resume_btn_frsc).performClick();
        waitFor(() -> "成功收藏1份简历！".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the favourites back from service to prove the favourite reached it, not just that
        // the toast appeared.
        assertTrue(service.answer("GetCompanuyFavorite", Map.of("companyAccountID", "1001", "pageIndex", "1",
                "pageSize", "20")).contains("<jobseekerAccountID>2002<"));
        detail.findViewById(R.id.resume_btn_yqjm).performClick();
        Intent invite = shadowOf(detail).getNextStartedActivity();
        assertEquals(InvitedToInterview.class.getName(), invite.getComponent().getClassName());
        assertEquals("2002", invite.getStringExtra("jobseekerAccountID"));
        service.stop(); // a favourite that fails says so instead of the last success
        assertEquals("操作失败,请检查网络！", toastAfter(() -> detail.findViewById(R.id.resume_btn_frsc).performClick()));
    }

    /** A logged-in company that is not a member sees no contacts and cannot invite. */
    @Test
    public void nonMemberIsRefusedContactsAndInvitations() {
        loggedIn();
        network("2G/3G");
        ResumeDetail detail = open("2002", "王芳");
        assertEquals(NOT_MEMBER, text(detail, R.id.resume_txt_msg));
        detail.findViewById(R.id.resume_contact_msg).performClick();
        // The refusal is toasted at once on the click, with no request, so no wait is needed.
        assertEquals(NOT_MEMBER, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, detail.findViewById(R.id.resume_contact_conntent).getVisibility());
        detail.findViewById(R.id.resume_btn_yqjm).performClick();
        assertEquals("对不起，您还未开通会员，不能邀请面试，需要马上开通请与我们联系：0123-4567890，4567891",
                ShadowToast.getTextOfLatestToast());
        // A refused invite starts no activity.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    /** On 2G a tapped photo that fails to load keeps its placeholder, and the wait ends. */
    @Test
    public void failedPhotoTapKeepsThePlaceholder() {
        network("2G/3G");
        ResumeDetail detail = open("2002", "王芳");
        // Stopping service before the tap makes the photo fetch fail.
        service.stop();
        detail.findViewById(R.id.resume_photo).performClick();
        // Taking the dialog right after the tap makes sure the wait is on the one this tap opened.
        Dialog wait = ShadowDialog.getLatestDialog();
        waitFor(() -> !wait.isShowing());
        // The placeholder view is still visible after the failed fetch.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.show_resume_photo).getVisibility());
    }

    /** Not logged in, favourite, invite and contacts lead to Login; its success reloads the resume. */
    @Test
    public void notLoggedInLeadsToLogin() {
        network("2G/3G");
        ResumeDetail detail = open("2002", "王芳");
        assertEquals("您好，请登录后，再进行相关操作！", text(detail, R.id.resume_txt_msg));
        // Each refused action toasts its own message and starts Login.
        detail.findViewById(R.id.resume_btn_frsc).performClick();
        assertEquals("请登录后再进行收藏操作!", ShadowToast.getTextOfLatestToast());
        assertEquals(Login.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        detail.findViewById(R.id.resume_btn_yqjm).performClick();
        assertEquals("请登录后再进行邀请操作!", ShadowToast.getTextOfLatestToast());
        assertEquals(Login.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        detail.findViewById(R.id.resume_contact_msg).performClick();
        Intent toLogin = shadowOf(detail).getNextStartedActivity();
        assertEquals(Login.class.getName(), toLogin.getComponent().getClassName());

        // Login is built from the intent that detail started, so its result can be replayed
        // against that same intent.
        Login login = start(Login.class, toLogin);
        set(login, R.id.login_login_id, "demo");
        set(login, R.id.login_login_pwd, "demo123");
        login.findViewById(R.id.login_login).performClick();
        // Login finishes once the login succeeds. Its result code and intent are then fed to the
        // detail screen, which Robolectric would not do by itself.
        waitFor(login::isFinishing);
        shadowOf(detail).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // The resume reloads after login; the account has no member state set, so the message
        // turns into the refusal.
        waitFor(() -> text(detail, R.id.resume_txt_msg).equals(NOT_MEMBER));
    }

    /** An unknown resume is reported; its member state unknown, invite and contacts let nothing through. */
    @Test
    public void unknownResumeIsReported() {
        loggedIn();
        network("WIFI");
        // Account 9999 has no resume in service, which brings the deleted-or-missing toast.
        ResumeDetail detail = start(ResumeDetail.class, new Intent().putExtra("accountID", "9999").putExtra("toudi", ""));
        waitFor(() -> "该简历已被删除或不存在，请联系客服人员处理!".equals(ShadowToast.getTextOfLatestToast()));
        detail.findViewById(R.id.resume_btn_yqjm).performClick();
        detail.findViewById(R.id.resume_contact_msg).performClick();
        // Neither tap starts an activity, and the contact block stays hidden.
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertEquals(View.GONE, detail.findViewById(R.id.resume_contact_conntent).getVisibility());
    }

    /** On WIFI the photo loads with the resume: shown even when the stand-in is gone by then. */
    @Test
    public void photoLoadsWithTheResume() throws InterruptedException {
        network("WIFI");
        final ResumeDetail detail;
        synchronized (service) { // the resume is answered once the screen is up
            detail = start(ResumeDetail.class, new Intent().putExtra("accountID", "2002").putExtra("toudi", ""));
        }
        // The poll is bounded at 15 seconds, so a resume that never arrives fails at the name wait
        // instead of hanging.
        long end = System.currentTimeMillis() + 15000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(20); // until the loaded resume waits to be shown
        }
        // With service stopped here, a photo fetched only when the resume is shown would fail; the
        // bitmap check below proves it came with the resume.
        service.stop();
        waitFor(() -> text(detail, R.id.show_resume_title).equals("王芳"));
        ImageView photo = detail.findViewById(R.id.resume_photo);
        assertTrue(((BitmapDrawable) photo.getDrawable()).getBitmap() != null);
    }

    /** Opens the resume as the lists do and waits for its name. */
    private static ResumeDetail open(String accountID, String name) {
        ResumeDetail detail = start(ResumeDetail.class,
                new Intent().putExtra("accountID", accountID).putExtra("toudi", ""));
        // Waiting for the name makes sure the load has finished before callers assert.
        waitFor(() -> text(detail, R.id.show_resume_title).equals(name));
        return detail;
    }
}
