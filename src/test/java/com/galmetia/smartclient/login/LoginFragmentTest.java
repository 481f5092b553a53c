package com.galmetia.smartclient.login;

import static com.galmetia.smartclient.AppStart.find;
import static com.galmetia.smartclient.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.MainPage;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.SelectScooterDialog;
import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.pages.tutorial.LandingPageIntro;
import com.galmetia.smartclient.util.NaviUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.ReplacementServer;

/** Login from a fresh install: e-mail and password, EULA, scooter choice, then the main page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginFragmentTest {

    @After
    public void stop() {
        ReplacementServer.stop();
    }

    @Test
    public void signInAcceptEulaChooseAScooterAndReachTheMainPage() throws Exception {
        AppStart.pointAtServer();
        signInAndReachTheMainPage(WebServiceTestSupport.EMAIL);
    }

    /** Signs in through the login page of a fresh install and reaches the main page (LoginWithoutPhotoTest too). */
    static void signInAndReachTheMainPage(String email) throws Exception {
        MainActivity activity = AppStart.launch();
        View root = NaviUtils.getActivePage().getView();
        // The footer's "Log in" reads on its colour.
        TextView login = root.findViewById(R.id.button_login_left);
        assertTrue(ColorUtils.calculateContrast(login.getCurrentTextColor(), ((ColorDrawable) login.getBackground()).getColor()) >= 4.5);
        login.performClick();
        ((TextView) root.findViewById(R.id.user_name)).setText(email);
        ((TextView) root.findViewById(R.id.user_password)).setText(WebServiceTestSupport.PASSWORD);
        TextView right = root.findViewById(R.id.button_login_right);
        right.performClick();
        String accept = activity.getString(R.string.eula_accept);
        waitFor(() -> accept.contentEquals(right.getText()));
        assertEquals(email, AppConfig.getInstance().getEmail());

        right.performClick();
        // Two scooters on the account: the rider picks one in the select-scooter dialog.
        waitFor(() -> scooterList(activity) != null && scooterList(activity).getCount() == 2);
        ListView list = scooterList(activity);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The main page opens and, on the first run, its intro over it.
        waitFor(() -> NaviUtils.getActivePage() instanceof LandingPageIntro);
        MainPage main = find(activity, MainPage.class);
        assertTrue(main != null && main.getView() != null);
        assertEquals(WebServiceTestSupport.BX_SCOOTER, AppConfig.getInstance().getDefScooter().getId());
    }

    private static ListView scooterList(MainActivity activity) {
        SelectScooterDialog dialog = find(activity, SelectScooterDialog.class);
        return dialog == null || dialog.getView() == null ? null : dialog.getView().findViewById(R.id.scooter_list);
    }
}
