package job.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 3: log in from Home, log out, leave. */
public class AccountsTest extends AppTest {

    @Test
    public void logInFromHomeAndBackToHome() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.index_login_btn).performClick();
        Intent toLogin = shadowOf(home).getNextStartedActivity();
        Login login = Robolectric.buildActivity(Login.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.login_login_id)).setText("demo");
        ((EditText) login.findViewById(R.id.login_login_pwd)).setText("wrong");
        login.findViewById(R.id.login_login).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(null, prefs().getString("accountID", null));

        ((EditText) login.findViewById(R.id.login_login_pwd)).setText("demo123");
        ((CheckBox) login.findViewById(R.id.login_auto_login)).setChecked(true);
        login.findViewById(R.id.login_login).performClick();
        waitFor(login::isFinishing);
        assertEquals("1001", prefs().getString("accountID", null));
        assertEquals("demo123", prefs().getString("pass", null));

        Intent toTab = shadowOf(login).getNextStartedActivity();
        Activity tab = Robolectric.buildActivity(MainTabActivity.class, toTab).setup().get();
        Intent toHome = shadowOf(tab).getNextStartedActivity();
        Home back = Robolectric.buildActivity(Home.class, toHome).setup().get();
        assertEquals("您好,示例科技有限公司", ((TextView) back.findViewById(R.id.sayhi)).getText().toString());
    }

    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE);
    }
}
