/*
 * Robolectric tests of start-up and session: splash, push token, intro, log-in, registration and
 * PIN. Each test launches the app through AndroidHost.launch or Ui.signIn and drives screens
 * through Ui. It then asserts on the activity stack, screen texts, and what SessionInStore and
 * PreferencesHelper hold. Some tests launch a second time in the same test, so the restart must
 * choose its screen from stored state: CreatePinActivity while no PIN exists, EnterPinActivity
 * once one does. The shadow ConnectivityManager is switched off and on to drive the splash error
 * path.
 */
package org.evrania.business.main;

import static org.evrania.business.main.Ui.click;
import static org.evrania.business.main.Ui.type;
import static org.evrania.business.main.Ui.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.evrania.bl.SessionInStore;
import org.evrania.business.main.models.data.PreferencesHelper;
import org.evrania.business.main.models.service.ServiceInit;
import org.evrania.business.main.push.CustomFireInstanceIdService;
import org.evrania.business.main.ui.CreatePinActivity;
import org.evrania.business.main.ui.EnterPinActivity;
import org.evrania.business.main.ui.IntroActivity;
import org.evrania.business.main.ui.LoginActivity;
import org.evrania.business.main.ui.MainActivity;
import org.evrania.business.main.ui.R;
import org.evrania.business.main.ui.RegistrationStep1Activity;
import org.evrania.business.main.ui.RegistrationStep2Activity;
import org.evrania.business.main.ui.SplashScreenActivity;
import org.evrania.host.AndroidHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Start and session jobs: splash, push token, intro, log in, register, create PIN, enter PIN. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

    @Test
    public void freshStartTakesThePushTokenAndShowsTheFourIntroPages() throws Exception {
        AndroidHost host = AndroidHost.launch();

        assertEquals(Arrays.asList(SplashScreenActivity.class, IntroActivity.class), host.stack());
        // The token saved in preferences must equal the one FirebaseInstanceId reports.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), PreferencesHelper.getToken(host.front()));
        ViewPager pager = view(host, R.id.intro_view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3); // the indicator takes the fourth dot
        assertEquals("Моё дело — бухгалтерия\n без бухгалтера!",
                ((TextView) view(host, R.id.intro_title)).getText().toString());
        // Two refreshes on one reused worker thread, as the library delivers them.
        CustomFireInstanceIdService service = Robolectric.setupService(CustomFireInstanceIdService.class);
        ExecutorService worker = Executors.newSingleThreadExecutor();
        // get() waits for each refresh and rethrows anything it throws as an ExecutionException,
        // so a failing refresh on the worker thread fails the test.
        worker.submit(service::onTokenRefresh).get();
        worker.submit(service::onTokenRefresh).get();
        worker.shutdown();
    }

    @Test
    public void initErrorShowsTryAgainAndTheRetriesOpenTheIntroOnce() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected NetworkInfo is kept so it can be restored once the offline case is shown.
        NetworkInfo connected = manager.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(manager);
        // A null active network is how the app sees being offline.
        network.setActiveNetworkInfo(null);
        AndroidHost host = AndroidHost.launch();
        assertTrue(host.texts().containsAll(Arrays.asList("Не удалось подключиться к серверу", "Повторить")));
        click(host, R.id.splash_activity_try_again); // still offline: a second error

        network.setActiveNetworkInfo(connected);
        click(host, R.id.splash_activity_try_again);

        // Exactly splash and intro on the stack means the two retries together opened the intro
        // only once.
        assertEquals(Arrays.asList(SplashScreenActivity.class, IntroActivity.class), host.stack());
    }

    @Test
    public void wrongPasswordShowsTheErrorThenTheRightOneOpensOneCreatePin() {
        AndroidHost host = AndroidHost.launch();
        click(host, R.id.intro_title_enter);
        type(host, R.id.login_actyvity_login_field, Ui.LOGIN);
        type(host, R.id.login_actyvity_password_field, "neverno");
        click(host, R.id.login_button);
        assertTrue(host.texts().contains("Неверный логин или пароль"));
        // The login button must be enabled again after the error so the user can retry.
        assertTrue(view(host, R.id.login_button).isEnabled());

        type(host, R.id.login_actyvity_password_field, Ui.PASSWORD);
        click(host, R.id.login_button);

        // Counting CreatePinActivity entries checks that the second log-in opened it only once.
        assertEquals(1, Collections.frequency(host.stack(), CreatePinActivity.class));
        assertEquals(CreatePinActivity.class, host.front().getClass());
        assertEquals(Ui.LOGIN, SessionInStore.login());
        // The REST log-on carries the password in its body, not in its address.
        assertFalse(ServiceInit.create().sendRequestLogOn(Ui.LOGIN, Ui.PASSWORD, "")
                .request().url().toString().contains(Ui.PASSWORD));
        // Restart while signed in with no PIN yet: the splash goes on to create one.
        assertEquals(CreatePinActivity.class, AndroidHost.launch().front().getClass());
    }

    @Test
    public void signInCreatesThePinAndARestartEntersWithIt() {
        Ui.signIn();
        assertEquals(Ui.PIN, SessionInStore.pin());
        // The PIN must land both in the session and in preferences, which the next launch reads.
        assertEquals(Ui.PIN, PreferencesHelper.getLastPin());

        AndroidHost host = AndroidHost.launch();
        assertEquals(EnterPinActivity.class, host.front().getClass());
        assertTrue(host.texts().contains(Ui.LOGIN));
        // Typing the full PIN is enough to go on to MainActivity; nothing else is clicked.
        type(host, R.id.check_pin_editText, Ui.PIN);

        assertEquals(MainActivity.class, host.front().getClass());
    }

    @Test
    public void twoDifferentPinsShowTheMessageAndClearTheFields() {
        AndroidHost host = AndroidHost.launch();
        click(host, R.id.intro_title_enter);
        type(host, R.id.login_actyvity_login_field, Ui.LOGIN);
        type(host, R.id.login_actyvity_password_field, Ui.PASSWORD);
        click(host, R.id.login_button);
        type(host, R.id.check_install_pin_editText, "1234");
        type(host, R.id.check_repeat_pin_editText, "4321");

        assertEquals(CreatePinActivity.class, host.front().getClass());
        // Mismatched PINs keep CreatePinActivity in front, show the message, clear both fields and
        // leave the session PIN empty.
        assertTrue(host.texts().contains("Введите корректный пин"));
        assertEquals("", ((TextView) view(host, R.id.check_install_pin_editText)).getText().toString());
        assertEquals("", ((TextView) view(host, R.id.check_repeat_pin_editText)).getText().toString());
        assertEquals("", SessionInStore.pin());
    }

    @Test
    public void wrongPinCountsAnAttemptAndTheFourthGoesBackToLogin() {
        Ui.signIn();
        AndroidHost host = AndroidHost.launch();
        type(host, R.id.check_pin_editText, "0000");
        // One wrong PIN raises the stored attempt count to 1, and the message counts it against
        // four.
        assertEquals(1, PreferencesHelper.getAttemptsForEnterPin());
        assertTrue(host.texts().contains("Пароли не совпадают, попыток потрачено: 1 из 4"));
        assertEquals("", ((TextView) view(host, R.id.check_pin_editText)).getText().toString());

        // Three more wrong PINs make four in all; the fourth sends the user back to LoginActivity
        // and clears the stored PIN.
        for (int i = 0; i < 3; i++) {
            type(host, R.id.check_pin_editText, "0000");
        }

        assertEquals(LoginActivity.class, host.front().getClass());
        assertEquals("", PreferencesHelper.getLastPin());
    }

    @Test
    public void registrationInTwoStepsSignsInAndOpensCreatePin() {
        AndroidHost host = AndroidHost.launch();
        click(host, R.id.try_free);
        type(host, R.id.registration_activity_name_field, "Пётр Петров");
        type(host, R.id.registration_activity_mail_field, "petrov@example.ru");
        type(host, R.id.registration_activity_phone_field, "9161234567");
        type(host, R.id.registration_activity_password_field, "sekret1");
        click(host, R.id.next_button);
        assertEquals(RegistrationStep2Activity.class, host.front().getClass());
        // The two radio choices decide the firm string, "Individual USN", that the session holds
        // after registering.
        click(host, R.id.ip_buisness_radio_button);
        click(host, R.id.usn_radio_button);

        click(host, R.id.registration_button_step2);

        assertEquals(CreatePinActivity.class, host.front().getClass());
        assertEquals("petrov@example.ru", SessionInStore.login());
        assertEquals("Individual USN", SessionInStore.firm());
    }

    @Test
    public void invalidEmailKeepsNextDisabled() {
        AndroidHost host = AndroidHost.launch();
        click(host, R.id.try_free);
        type(host, R.id.registration_activity_name_field, "Пётр Петров");
        type(host, R.id.registration_activity_phone_field, "9161234567");
        type(host, R.id.registration_activity_password_field, "sekret1");

        // An address with no dot after the @ must keep Next disabled while the other fields are
        // valid.
        type(host, R.id.registration_activity_mail_field, "petrov@example");

        assertEquals(RegistrationStep1Activity.class, host.front().getClass());
        assertFalse(view(host, R.id.next_button).isEnabled());
        // A six-letter top-level part must be accepted, so the check does not limit that part to
        // two or three letters.
        type(host, R.id.registration_activity_mail_field, "petrov@firma.online");
        assertTrue(view(host, R.id.next_button).isEnabled());
    }
}
