/*
 * Drives the company account screens end to end against the local service. It covers logging in
 * from Home and back through MainTabActivity, logging out and leaving, auto login, registration
 * with its checks and pickers, password changes and company information edits. Each test reads
 * results back from the service itself through CompanyLogin or GetModel, not only from the screen.
 * Failure paths stop the service so that every request yields "" and the screen must show its
 * network message. Helpers reach the centre's account list, pick items from list dialogs once they
 * are loaded, and fire the register form's focus checks.
 */
package job.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 (log out, leave, auto login), 4 (register), 21 (password), 22 (company information), and their refusals. */
public class CompanyAccountTest extends AppTest {

    @Test
    public void logInFromHomeAndBackToHome() {
        // Logged out, Home's login button opens Login.
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.index_login_btn).performClick();
        Login login = Robolectric.buildActivity(Login.class, shadowOf(home).getNextStartedActivity()).setup().get();
        set(login, R.id.login_login_id, "demo");
        set(login, R.id.login_login_pwd, "demo123");
        ((CheckBox) login.findViewById(R.id.login_auto_login)).setChecked(true);
        // Auto login is ticked, so the handler saves the password too.
        login.findViewById(R.id.login_login).performClick();
        // Login finishes only on success, so this waits for the reply.
        waitFor(login::isFinishing);
        assertEquals("1001", prefs("login").getString("accountID", null));
        assertEquals("demo123", prefs("login").getString("pass", null));
        // Login was started with a cActivity, so it starts MainTabActivity, which forwards on to
        // Home.
        Intent toTab = shadowOf(login).getNextStartedActivity();
        MainTabActivity tab = Robolectric.buildActivity(MainTabActivity.class, toTab).setup().get();
        Home back = Robolectric.buildActivity(Home.class, shadowOf(tab).getNextStartedActivity()).setup().get();
        // The greeting uses the companyName that was just saved.
        assertEquals("您好,示例科技有限公司", text(back, R.id.sayhi));
    }

    @Test
    public void logOutWithHomesButton() {
        loggedIn();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        assertEquals("您好,示例科技有限公司", text(home, R.id.sayhi));
        home.findViewById(R.id.index_login_btn).performClick();
        // When logged in, the same button logs out: Home finishes and every login preference is
        // cleared.
        assertTrue(home.isFinishing());
        assertTrue(prefs("login").getAll().isEmpty());
        Intent toLogin = shadowOf(home).getNextStartedActivity();
        // This extra tells Login which section to return to.
        assertEquals("Home", toLogin.getStringExtra("cActivity"));
        Login login = Robolectric.buildActivity(Login.class, toLogin).setup().get();
        // No user name and no password are left, so Login neither fills nor submits anything.
        assertEquals("", text(login, R.id.login_login_id));
        assertFalse(login.isFinishing());
    }

    @Test
    public void leaveWithBackThenRememberedPasswordLogsInAtOnce() {
        loggedIn();
        prefs("login").edit().putString("pass", "demo123").commit();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // Back on Home opens a confirmation first.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出吗?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(home::isFinishing);
        // Leaving drops the account id but keeps the remembered password, and sets firstStart to
        // "true".
        assertNull(prefs("login").getString("accountID", null));
        assertEquals("demo123", prefs("login").getString("pass", null));
        assertEquals("true", prefs("RingerLockerConfig").getString("firstStart", null));

        Intent intent = new Intent().putExtra("cActivity", "Home");
        // The stored password makes Login log in by itself during setup.
        Login login = Robolectric.buildActivity(Login.class, intent).setup().get();
        waitFor(login::isFinishing);
        assertEquals("1001", prefs("login").getString("accountID", null));
        assertEquals(MainTabActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginRefusals() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        set(login, R.id.login_login_id, "demo");
        // With no password, the login is refused before any request is sent.
        assertEquals("请输入用户名和密码！", toastAfter(login.findViewById(R.id.login_login)::performClick));
        set(login, R.id.login_login_pwd, "nope");
        // The expected refusal is asked of the service first, so the test does not depend on its
        // wording.
        String refusal = status(service.answer("CompanyLogin", Map.of("loginName", "demo", "password", "nope")));
        assertEquals(refusal, toastAfter(login.findViewById(R.id.login_login)::performClick));
        service.stop(); // the service can't be reached: the request yields "" and the login is refused
        set(login, R.id.login_login_pwd, "demo123");
        // The same button now gets an empty reply, which leaves result null and shows the network
        // message.
        assertEquals("登录失败,请检查网络！", toastAfter(login.findViewById(R.id.login_login)::performClick));
        // A failed login neither leaves the screen nor saves an account.
        assertFalse(login.isFinishing());
        assertNull(prefs("login").getString("accountID", null));
    }

    @Test
    public void registerACompanyThatThenLogsIn() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.login_register).performClick();
        Register reg = Robolectric.buildActivity(Register.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // Leaving the field has the service check whether the name is free.
        assertEquals("恭喜,该用户名可以使用！", leaveField(reg, R.id.register_username, "newco"));
        set(reg, R.id.register_pwd, "abc123");
        set(reg, R.id.register_repwd, "abc123");
        set(reg, R.id.register_company_name, "新公司");
        set(reg, R.id.register_company_address, "南宁市1号");
        set(reg, R.id.register_company_content, "做软件&C++的公司");
        set(reg, R.id.register_linkman_name, "李四");
        set(reg, R.id.register_phone, "0771-1234567");
        set(reg, R.id.register_mobile, "13900000000");
        set(reg, R.id.register_email, "hr@newco.com");
        // pick waits for each list to load from the service. The items are read back below as
        // trade, company type, employee count and capital.
        pick(reg, R.id.register_btn_trade, 1);
        pick(reg, R.id.register_btn_qyxz, 2);
        pick(reg, R.id.register_btn_ygrs, 0);
        pick(reg, R.id.register_btn_zczj, 3);
        reg.findViewById(R.id.register_btn_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are 0-based here: month 2 shows as 3, giving 2015-3-8.
        date.updateDate(2015, 2, 8);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !date.isShowing());
        assertEquals("2015-3-8", text(reg, R.id.register_btn_date));

        // Success finishes the screen, and the new account can then log in.
        assertEquals("注册成功,请登录！", toastAfter(reg.findViewById(R.id.register_submit)::performClick));
        assertTrue(reg.isFinishing());
        JSONObject in = new JSONObject(service.answer("CompanyLogin", Map.of("loginName", "newco", "password", "abc123"))).getJSONObject("d");
        assertEquals("1", in.getString("LgStatus"));
        JSONObject model = new JSONObject(service.answer("GetModel", Map.of("id", in.getString("accountID")))).getJSONObject("d");
        // The ampersand and plus signs must survive form encoding unchanged.
        assertEquals("做软件&C++的公司|李四", model.getString("description") + "|" + model.getString("contactPerson"));
        // Fields joined with | are checked in one assert; the date is stored as a year and a
        // month.
        assertEquals("新公司|电子/通信|外资企业|1-49人|100-500万|2015|3", model.getString("companyName") + "|" + model.getString("trade")
                + "|" + model.getString("companyType") + "|" + model.getString("employeeCount") + "|"
                + model.getString("registerMoney") + "|" + model.getString("createYear") + "|" + model.getString("createMonth"));
    }

    @Test
    public void registerRefusals() {
        Register reg = Robolectric.buildActivity(Register.class).setup().get();
        // An empty form is refused before any request.
        assertEquals("请输入必填选项(带*号的为必填选项)！", toastAfter(reg.findViewById(R.id.register_submit)::performClick));
        set(reg, R.id.register_pwd, "abc123");
        // Each check runs when its field loses focus.
        assertEquals("两次密码输入不一致！", leaveField(reg, R.id.register_repwd, "abc124"));
        set(reg, R.id.register_repwd, "abc123");
        assertEquals("请输入正确的邮箱地址！", leaveField(reg, R.id.register_email, "hr@example"));
        set(reg, R.id.register_email, "hr@example.com");
        assertEquals("请输入正确的QQ号！", leaveField(reg, R.id.register_qq, "0123"));
        set(reg, R.id.register_qq, "");
        assertEquals("抱歉,该用户名已存在！", leaveField(reg, R.id.register_username, "demo"));
        // A taken name keeps the focus in its field.
        assertTrue(reg.findViewById(R.id.register_username).hasFocus());
        set(reg, R.id.register_company_name, "重名公司");
        set(reg, R.id.register_company_address, "南宁");
        set(reg, R.id.register_linkman_name, "张三");
        set(reg, R.id.register_phone, "0771-7654321");
        set(reg, R.id.register_mobile, "13900000001");
        // Everything is filled except the company type, so the submit is still refused.
        assertEquals("请输入必填选项(带*号的为必填选项)！", toastAfter(reg.findViewById(R.id.register_submit)::performClick)); // no company type
        pick(reg, R.id.register_btn_qyxz, 0);
        // A complete form still meets the taken name at submit, and the screen stays open.
        assertEquals("抱歉,该用户名已存在！", toastAfter(reg.findViewById(R.id.register_submit)::performClick));
        assertFalse(reg.isFinishing());
        assertEquals("恭喜,该用户名可以使用！", leaveField(reg, R.id.register_username, "freshco"));
        set(reg, R.id.register_repwd, "abc124");
        // A free name passes, but submit catches the changed confirmation.
        assertEquals("两次密码输入不一致！", toastAfter(reg.findViewById(R.id.register_submit)::performClick));
        assertFalse(reg.isFinishing());
        service.stop(); // no list to pick from: told so, no empty picker
        // The list is fetched on demand, so with no service the picker shows a toast.
        assertEquals("加载失败,请检查网络！", toastAfter(reg.findViewById(R.id.register_btn_trade)::performClick));
    }

    @Test
    public void changePasswordFromTheCompanyCentre() throws Exception {
        // Row 0 of the account list opens password editing.
        EditPassWord edit = Robolectric.buildActivity(EditPassWord.class, fromCentre(0)).setup().get();
        set(edit, R.id.edit_old_pwd, "demo123");
        set(edit, R.id.edit_new_pwd, "newpass1");
        set(edit, R.id.edit_confirm_pwd, "newpass1");
        assertEquals("密码修改成功！", toastAfter(edit.findViewById(R.id.edit_btn_submit)::performClick));
        // A login with the new password on the service proves the change.
        assertEquals("1", new JSONObject(service.answer("CompanyLogin", Map.of("loginName", "demo", "password", "newpass1")))
                .getJSONObject("d").getString("LgStatus"));
        service.stop(); // the service can't be reached: the request yields ""
        // The same submit with no service shows the network message.
        assertEquals("操作失败,请检查网络！", toastAfter(edit.findViewById(R.id.edit_btn_submit)::performClick));
    }

    @Test
    public void changePasswordRefusals() throws Exception {
        // Opened directly with the account id the centre passes.
        EditPassWord edit = Robolectric.buildActivity(EditPassWord.class, new Intent().putExtra("toAccountID", "1001")).setup().get();
        View submit = edit.findViewById(R.id.edit_btn_submit);
        set(edit, R.id.edit_old_pwd, "demo123");
        set(edit, R.id.edit_new_pwd, "newpass1");
        // The confirmation is still empty, so the form counts as incomplete.
        assertEquals("请输入完整，再进行修改！", toastAfter(submit::performClick));
        set(edit, R.id.edit_confirm_pwd, "newpass2");
        assertEquals("两次密码输入不一致！", toastAfter(submit::performClick));
        set(edit, R.id.edit_old_pwd, "wrong");
        set(edit, R.id.edit_confirm_pwd, "newpass1");
        // The service refuses the wrong old password, and the old password still logs in.
        assertEquals("原密码错误,修改失败！", toastAfter(submit::performClick));
        assertEquals("1", new JSONObject(service.answer("CompanyLogin", Map.of("loginName", "demo", "password", "demo123")))
                .getJSONObject("d").getString("LgStatus"));
    }

    @Test
    public void editCompanyInformation() throws Exception {
        // Row 1 opens the editor, which loads the company model first.
        BaseInfoEdit edit = Robolectric.buildActivity(BaseInfoEdit.class, fromCentre(1)).setup().get();
        // A filled address means the load has finished.
        waitFor(() -> !text(edit, R.id.baseinfo_company_address).isEmpty());
        // label reads the caption in front of each button.
        assertEquals("所属行业：计算机/互联网", label(edit, R.id.baseinfo_btn_trade) + text(edit, R.id.baseinfo_btn_trade));
        assertEquals("公司性质：民营企业", label(edit, R.id.baseinfo_btn_qyxz) + text(edit, R.id.baseinfo_btn_qyxz));
        assertEquals("2010年5月", text(edit, R.id.baseinfo_btn_date));
        pick(edit, R.id.baseinfo_btn_trade, 1);
        set(edit, R.id.baseinfo_company_address, "南宁市新址2号");
        // Submit asks for confirmation, and its positive button sends the update.
        edit.findViewById(R.id.baseinfo_btn_sumbit).performClick();
        Button confirm = ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("企业基本信息修改成功！", toastAfter(confirm::performClick));
        JSONObject model = new JSONObject(service.answer("GetModel", Map.of("id", "1001"))).getJSONObject("d");
        // The new trade and address are stored, while the untouched type and founding date stay as
        // they were.
        assertEquals("电子/通信|民营企业|南宁市新址2号|2010|5", model.getString("trade") + "|" + model.getString("companyType")
                + "|" + model.getString("address") + "|" + model.getString("createYear") + "|" + model.getString("createMonth"));
    }

    /** Recreated while loading, it closes the old loading dialog; a failed update is told; a failed load closes it. */
    @Test
    public void editCompanyInformationFailures() {
        Intent intent = new Intent().putExtra("toAccountID", "1001");
        ActivityController<BaseInfoEdit> screen = Robolectric.buildActivity(BaseInfoEdit.class, intent);
        recreatedWhileLoading(screen);
        BaseInfoEdit edit = screen.get();
        // The recreated instance runs its own load.
        waitFor(() -> !text(edit, R.id.baseinfo_company_address).isEmpty());
        service.stop(); // the service can't be reached: the requests yield ""
        edit.findViewById(R.id.baseinfo_btn_sumbit).performClick();
        Button confirm = ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE);
        // A failed update is reported, and the screen stays open.
        assertEquals("操作失败,请检查网络！", toastAfter(confirm::performClick));
        ActivityController<BaseInfoEdit> blank = Robolectric.buildActivity(BaseInfoEdit.class, intent);
        // A load that fails during setup shows a toast and finishes the screen.
        assertEquals("加载失败,请检查网络！", toastAfter(blank::setup));
        assertTrue(blank.get().isFinishing());
    }

    /** Logs in, opens the company centre and taps row i of its account list; returns the intent it starts. */
    private static Intent fromCentre(int row) {
        loggedIn();
        Personcenter centre = Robolectric.buildActivity(Personcenter.class).setup().get();
        ListView list = centre.findViewById(R.id.list3);
        waitFor(() -> list.getAdapter() != null);
        // Clicks with a freshly built view of the row; each row passes the account id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent it = shadowOf(centre).getNextStartedActivity();
        assertEquals("1001", it.getStringExtra("toAccountID"));
        return it;
    }

    /** Taps the pick button, waits for its list and chooses item i. */
    private static void pick(android.app.Activity a, int button, int item) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        a.findViewById(button).performClick();
        // Waits for a dialog that has a list, which skips loading dialogs.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Focuses the field, types the value, moves the focus on and returns the toast its check shows. */
    private static String leaveField(android.app.Activity a, int field, String value) {
        View view = a.findViewById(field);
        // The check runs when the field loses focus, so it is focused, filled, then left for the
        // company name.
        view.requestFocus();
        ((TextView) view).setText(value);
        int shown = ShadowToast.shownToastCount();
        a.findViewById(R.id.register_company_name).requestFocus();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        String toast = ShadowToast.getTextOfLatestToast();
        // Only fields other than the user name wait for that second toast, so a later call cannot
        // count it.
        if (view.hasFocus() && field != R.id.register_username) {
            // a refused field takes the focus back, and its check runs once more on gaining it
            waitFor(() -> ShadowToast.shownToastCount() > shown + 1);
        }
        return toast;
    }

    private static String status(String json) {
        try {
            // Reads the refusal message the same way Login's handler does.
            return new JSONObject(json).getJSONObject("d").getString("FavoritesStatus");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String label(android.app.Activity a, int id) {
        // The caption is the first child of the button's parent.
        return ((TextView) ((ViewGroup) a.findViewById(id).getParent()).getChildAt(0)).getText().toString();
    }

}
