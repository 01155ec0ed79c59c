/*
 * Covers the launcher entry, the footer section buttons, the More screen and the network setting.
 * MainTabActivity is the dispatcher: opened() builds it from an intent and reads which activity it
 * started, so act values and the launcher intent can be checked without visiting each section. The
 * network choice is read back from the IntentType shared preferences under WifiState, which Home's
 * first-start dialog and Accountset both write. More's rows are checked by the intent each tap
 * starts, either an activity component or a URL.
 */
package job.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 (start), 2 (sections), 23 (More) and 24 (network setting). */
public class StartAndMoreTest extends AppTest {

    @Test
    public void firstStartOpensHomeAndKeepsTheNetworkChoice() {
        // The launcher intent must reach MainTabActivity, which opens Home for it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("job.com");
        assertEquals(Home.class.getName(), opened(launch));
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        assertEquals("欢迎使用南宁招聘宝,请登录", ((TextView) home.findViewById(R.id.sayhi)).getText().toString());
        // The first Home asks for the network, since no WifiState has been stored yet.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请选择您的网络环境", shadowOf(ask).getTitle().toString());
        assertEquals("WIFI", ask.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idles the main looper so the click's work has run before the preference is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("WIFI", wifiState());

        Robolectric.buildActivity(Home.class).setup();
        // Once WifiState is stored, a second Home makes no new dialog.
        assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("WIFI", wifiState());
    }

    @Test
    public void actValuesAndFootersOpenTheirSections() {
        // The three arrays line up by index: footer button i sends act i, which MainTabActivity
        // turns into section i.
        String[] acts = { "Home", "Search", "NewJob", "News", "Info" };
        Class<?>[] sections = { Home.class, SearchJob.class, NewJob.class, News.class, Personcenter.class };
        int[] buttons = { R.id.footer_index, R.id.footer_search, R.id.footer_trade, R.id.footer_news,
                R.id.footer_management_center };
        // An intent without act opens Home.
        assertEquals(Home.class.getName(), opened(new Intent()));
        for (Class<? extends Activity> screen : List.of(More.class, AboutNNZP.class, Contact.class, Accountset.class,
                Register.class)) {
            Activity a = Robolectric.buildActivity(screen).setup().get();
            for (int i = 0; i < buttons.length; i++) {
                a.findViewById(buttons[i]).performClick();
                Intent it = shadowOf(a).getNextStartedActivity();
                // The screen name is the failure message, so it shows which screen's footer
                // failed.
                assertEquals(screen.getSimpleName(), acts[i], it.getStringExtra("act"));
                assertEquals(sections[i].getName(), opened(it));
            }
        }
    }

    @Test
    public void moreRowsOpenTheirPagesAndContactCalls() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        ((GridView) home.findViewById(R.id.gridveiw_option)).performItemClick(null, 6, 0);
        // Grid position 6 starts More.
        More more = Robolectric.buildActivity(More.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = more.findViewById(R.id.listview_more);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        assertEquals("[关于南宁招聘宝, 联系我们, 进入南宁招聘网, 关于版本, 官方微博, 软件升级, 职场资讯, 设置网络环境]", rows.toString());
        // The expected target for each row: a class name, a URL, or null for 软件升级, which is
        // checked on its own below.
        String[] opens = { AboutNNZP.class.getName(), Contact.class.getName(), "http://www.jobportal.example",
                Function.class.getName(), "http://e.weibo.com/jobportal", null, News.class.getName(),
                Accountset.class.getName() };
        Intent toContact = null;
        for (int i = 0; i < opens.length; i++) {
            if (opens[i] != null) {
                Intent it = tap(more, list, i);
                // Activity rows carry a component, and URL rows a data URI.
                assertEquals(opens[i], it.getComponent() != null ? it.getComponent().getClassName() : it.getData().toString());
                // Keeps the 联系我们 intent to build Contact from below.
                toContact = i == 1 ? it : toContact;
            }
        }

        Function version = Robolectric.buildActivity(Function.class).setup().get();
        assertEquals("关于版本", text(version, R.id.app_center_text));
        Contact contact = Robolectric.buildActivity(Contact.class, toContact).setup().get();
        ListView phones = contact.findViewById(R.id.lv_contact);
        // Contact's row 1 opens a call dialog showing its number.
        tap(contact, phones, 1);
        Dialog call = ShadowDialog.getLatestDialog();
        assertEquals("0771-5550102", ((TextView) call.findViewById(R.id.tv_dialog_number1)).getText().toString());
        call.findViewById(R.id.btn_call1).performClick();
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:0771-5550102", dial.getAction() + " " + dial.getData());
        assertFalse(call.isShowing());
        // Row 3 starts nothing and shows the e-mail hint as a toast.
        assertEquals(null, tap(contact, phones, 3));
        assertEquals("请将您使用招聘宝的宝贵意见，提交至该邮箱！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateCheckAsksOnlyForANewerVersion() {
        More more = Robolectric.buildActivity(More.class).setup().get();
        ListView list = more.findViewById(R.id.listview_more);
        // With no newer version in service, the check only toasts.
        checkUpdate(more, list);
        assertEquals("目前没有找到新版本！", ShadowToast.getTextOfLatestToast());

        service.setVersion("南宁招聘宝beta v1.1");
        // The reset makes a null latest toast prove that a newer version asks instead of toasting.
        ShadowToast.reset();
        checkUpdate(more, list);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("有最新的软件包,是否下载？", shadowOf(ask).getMessage().toString());
        // Accepting starts ACTION_VIEW on the download package.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://www.jobportal.example/download/app.apk",
                download.getAction() + " " + download.getData());

        service.stop(); // no answer: the check says it failed, not what the last one found
        checkUpdate(more, list);
        assertEquals("操作失败,请检查网络！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void networkSettingStoresWifiState() {
        Accountset set = Robolectric.buildActivity(Accountset.class).setup().get();
        set.findViewById(R.id.internet_gprs).performClick();
        assertEquals("2G/3G", wifiState());
        assertEquals("设置网络环境为：GPRS 成功！", ShadowToast.getTextOfLatestToast());
        set.findViewById(R.id.internet_wifi).performClick();
        assertEquals("WIFI", wifiState());
    }

    /** Taps "软件升级" and waits until the check's progress dialog is gone. */
    private static void checkUpdate(More more, ListView list) {
        // Row 5 is 软件升级; the dialog is taken right after the tap so the wait is on this check's
        // progress dialog.
        tap(more, list, 5);
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(() -> !progress.isShowing());
    }

    /** Taps row i of the list; returns the intent it starts, if any. */
    private static Intent tap(Activity a, ListView list, int i) {
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        return shadowOf(a).getNextStartedActivity();
    }

    /** The section MainTabActivity opens for the intent. */
    private static String opened(Intent intent) {
        Activity tab = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
        return shadowOf(tab).getNextStartedActivity().getComponent().getClassName();
    }

    private static String wifiState() {
        // Reads the same file and key the app writes; the result is null while nothing is stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences("IntentType", Context.MODE_PRIVATE)
                .getString("WifiState", null);
    }
}
