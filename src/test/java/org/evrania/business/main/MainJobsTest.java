/*
 * Robolectric tests for the main activity: each one signs in with Ui.signIn and then drives the
 * main screen, the drawer, the toolbar and dialogs. The tests check the resulting front activity,
 * fragment, views, toasts and the stores in org.evrania.bl. Store contents are changed before an
 * action to steer what the app loads, and offline removes the active network so the app falls back
 * to what it already holds. The front helper identifies the shown screen by the tag of the
 * fragment in R.id.container.
 */
package org.evrania.business.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.evrania.bl.BankInStore;
import org.evrania.bl.BillsInStore;
import org.evrania.bl.ChatsInStore;
import org.evrania.bl.SessionInStore;
import org.evrania.business.main.models.data.PreferencesHelper;
import org.evrania.business.main.ui.ChatsActivity;
import org.evrania.business.main.ui.ContragentEditActivity;
import org.evrania.business.main.ui.DetailsAccountActivity;
import org.evrania.business.main.ui.LoginActivity;
import org.evrania.business.main.ui.MainActivity;
import org.evrania.business.main.ui.PaymentActivity;
import org.evrania.business.main.ui.R;
import org.evrania.business.main.ui.RateActivity;
import org.evrania.business.main.ui.SendEmailActivity;
import org.evrania.host.AndroidHost;
import org.evrania.ui.connectivitylayer.Types;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

/** Main activity jobs M1-M9: main screen, drawer, chat badge, bank statement, search, log out, call, rate, calendar. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

    @Test
    public void mainScreenShowsTheBalancesAndTheLastBillsRefreshesAndKeepsThemOffline() {
        AndroidHost host = Ui.signIn();
        // The bank pager on the main screen holds two pages.
        assertEquals(2, Ui.<ViewPager>view(host, R.id.view_pager_bank).getAdapter().getCount());
        List<Types.BillInfo> bills = BillsInStore.all();
        // Row 0 is the header, and its total_account field shows how many bills there are.
        assertEquals(String.valueOf(bills.size()), text(Ui.row(host, R.id.recyclerView, 0), R.id.total_account));
        assertEquals("header, the two last bills, the link to all bills", 4, Ui.rows(host, R.id.recyclerView));
        // Rows 1 and 2 hold the two most recent bills, so row 2 shows the second bill in the
        // store.
        assertEquals(bills.get(1).getContractorName(), text(Ui.row(host, R.id.recyclerView, 2), R.id.nameAccount));

        // The store now holds a single bill, which the refresh should pick up.
        BillsInStore.clear();
        BillsInStore.add("ООО «Ромашка»");
        // The list is scrolled to the top first so the pull gesture reaches the swipe-refresh
        // layout.
        Ui.scroll(host, R.id.recyclerView, 0);
        Ui.pull(host, R.id.swipe_bank_refresh);
        // Only the header and that single bill remain: two rows.
        assertEquals(2, Ui.rows(host, R.id.recyclerView));
        assertEquals("1", text(Ui.row(host, R.id.recyclerView, 0), R.id.total_account));
        assertEquals("ООО «Ромашка»", text(Ui.row(host, R.id.recyclerView, 1), R.id.nameAccount));

        offline();
        // Opening Главная while offline shows the connection error and keeps the bill loaded
        // before.
        Ui.drawer(host, "Главная");
        assertTrue(ShadowToast.showedToast(host.front().getString(R.string.connection_error)));
        assertEquals("ООО «Ромашка»", text(Ui.row(host, R.id.recyclerView, 1), R.id.nameAccount));
    }

    @Test
    public void tilesAndDrawerOpenEachScreen() {
        AndroidHost host = Ui.signIn();
        // The tiles sit inside the header row, so they are found through row 0.
        Ui.row(host, R.id.recyclerView, 0).findViewById(R.id.bank_layout).performClick();
        host.settle();
        assertEquals("Bank", front(host));
        Ui.drawer(host, "Счета");
        assertEquals("Bills", front(host));
        Ui.drawer(host, "Контрагенты");
        assertEquals("Contragents", front(host));
        assertEquals(host.front().getString(R.string.contragents_fragment_toolbar_title),
                Ui.<Toolbar>view(host, R.id.toolbar).getTitle().toString());
        Ui.drawer(host, "Главная");
        assertEquals("Main", front(host));
        Ui.drawer(host, "Реквизиты");
        // Реквизиты opens its own activity, not a fragment in the container, so the check is on
        // the class.
        assertEquals(DetailsAccountActivity.class, host.front().getClass());
    }

    @Test
    public void answeredChatLightsTheBadgeWhichOpensTheChats() {
        PreferencesHelper.setChatId(ChatsInStore.idOf("Не загружается выписка из банка")); // opened on this phone before
        AndroidHost host = Ui.signIn();
        Toolbar toolbar = Ui.view(host, R.id.toolbar);
        // A stored chat id that matches a chat with an answer shows the answer badge in place of
        // the plain chat button.
        assertTrue(toolbar.getMenu().findItem(R.id.chat_answer_button).isVisible());
        assertFalse(toolbar.getMenu().findItem(R.id.chat_button).isVisible());
        Ui.menu(host, R.id.chat_answer_button);
        assertEquals(ChatsActivity.class, host.front().getClass());
    }

    @Test
    public void bankCardOnTheMainScreenOrdersAStatement() {
        AndroidHost host = Ui.signIn();
        Ui.clickText(host, "Обновить из банка");
        // One tap on the bank card sends exactly one statement request.
        assertEquals(1, BankInStore.statementRequests());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(host.front().getString(R.string.waiting_for_notification_about_excerpt),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
    }

    @Test
    public void searchFindsBillsContragentsAndBankOperations() {
        AndroidHost host = Ui.signIn();
        Ui.drawer(host, "Банк");
        Ui.menu(host, R.id.action_search);
        Ui.tapAndType(host, R.id.main_search_field, "аренда");
        // Searching from the Банк section finds one operation for "аренда".
        assertEquals(1, Ui.<ListView>view(host, R.id.main_search_list).getCount());
        Ui.clickText(host, "Аренда офиса за декабрь");
        assertEquals(PaymentActivity.class, host.front().getClass());
        // Going back and settling returns to the main activity before the next section is opened.
        host.back();
        host.settle();

        Ui.drawer(host, "Контрагенты");
        Ui.menu(host, R.id.action_search);
        Ui.tapAndType(host, R.id.main_search_field, "василёк");
        Ui.clickText(host, "ООО «Василёк»");
        assertEquals(ContragentEditActivity.class, host.front().getClass());
        host.back();
        host.settle();

        Ui.drawer(host, "Счета");
        Ui.menu(host, R.id.action_search);
        Ui.tapAndType(host, R.id.main_search_field, "нет такого");
        // A search with no match shows the no-results text in place of a list.
        assertTrue(host.texts().contains(host.front().getString(R.string.main_search_no_results)));
    }

    @Test
    public void logOutAfterConfirmReturnsToLoginAndEndsTheSession() {
        AndroidHost host = Ui.signIn();
        Ui.drawer(host, "Выход");
        Ui.dialogButton(host, DialogInterface.BUTTON_POSITIVE);
        // Confirming logout leaves LoginActivity as the only activity in the stack.
        assertEquals(Collections.singletonList(LoginActivity.class), host.stack());
        assertNull(SessionInStore.login());
    }

    @Test
    public void callDialogHandsTheSupportNumberToTheDialer() {
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addDataScheme("tel");
        // The dial intent only resolves to an activity whose filter matches its action, the tel
        // scheme and the default category, so the filter declares all three.
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName dialer = new ComponentName("com.android.dialer", Dialer.class.getName());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(dialer);
        // The Dialer activity is registered with that filter, so the dial intent has somewhere to
        // go.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(dialer, dial);
        AndroidHost host = Ui.signIn();
        Ui.drawer(host, "Позвонить в поддержку");
        Ui.dialogButton(host, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Dialer.class, host.front().getClass());
        // The expected URI strips everything but digits and plus signs from the number resource;
        // for example, "+1 (23) 45-6" becomes tel:+123456.
        assertEquals("tel:" + host.front().getString(R.string.support_phone_number).replaceAll("[^0-9+]", ""),
                host.front().getIntent().getDataString());
    }

    @Test
    public void rateOpensTheFeedbackLetterWithTheStars() {
        AndroidHost host = Ui.signIn();
        Ui.drawer(host, "Оценить приложение");
        assertEquals(RateActivity.class, host.front().getClass());
        Ui.<RatingBar>view(host, R.id.rate_bar).setRating(4);
        Ui.click(host, R.id.rate_send_button);
        assertEquals(SendEmailActivity.class, host.front().getClass());
        // The subject includes the chosen rating, here 4 stars.
        assertEquals("Отзыв из Android приложения: 4 звезды", text(host.front(), R.id.payment_theme));
        assertEquals("feedback@mail.example", text(host.front(), R.id.from_to_sendemail));
    }

    @Test
    public void calendarTileShowsTheCurrentAndFinishedTabs() {
        AndroidHost host = Ui.signIn();
        Ui.row(host, R.id.recyclerView, 0).findViewById(R.id.calendar_layout).performClick();
        host.settle();
        assertEquals("Calendar", front(host));
        TabLayout tabs = Ui.view(host, R.id.celendar_tab_layout);
        assertEquals("Актуальные", tabs.getTabAt(0).getText().toString());
        assertEquals("Завершенные", tabs.getTabAt(1).getText().toString());
        // Selecting the second tab moves the calendar pager to page 1.
        tabs.getTabAt(1).select();
        host.settle();
        assertEquals(1, Ui.<ViewPager>view(host, R.id.container_celendar).getCurrentItem());

        // Back to the main screen and into the calendar again: its pages are shown anew.
        host.front().onBackPressed();
        host.settle();
        Ui.row(host, R.id.recyclerView, 0).findViewById(R.id.calendar_layout).performClick();
        host.settle();
        // After leaving and reopening the calendar, its pager has pages again.
        assertTrue(Ui.<ViewPager>view(host, R.id.container_celendar).getChildCount() > 0);
    }

    /** The phone's dialer. */
    public static class Dialer extends Activity {
    }

    private static String front(AndroidHost host) {
        // Returns the tag of the fragment shown in R.id.container. It throws NullPointerException
        // when that container holds no fragment.
        return ((FragmentActivity) host.front()).getSupportFragmentManager().findFragmentById(R.id.container).getTag();
    }

    private static String text(android.view.View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void offline() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info is how the app sees that there is no connection.
        shadowOf(network).setActiveNetworkInfo(null);
    }
}
