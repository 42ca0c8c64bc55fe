package org.evrania.business.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ScrollView;
import android.widget.TextView;

import org.evrania.bl.BusinessLogic;
import org.evrania.business.main.ui.BankContragentsInfoActivity;
import org.evrania.business.main.ui.DetailsEditActivity;
import org.evrania.business.main.ui.MainActivity;
import org.evrania.business.main.ui.NewSettlementAccountActivity;
import org.evrania.business.main.ui.PaymentActivity;
import org.evrania.business.main.ui.R;
import org.evrania.business.main.ui.SettlementAccountsActivity;
import org.evrania.host.AndroidHost;
import org.evrania.ui.connectivitylayer.Types;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/**
 * Robolectric supplies the Android framework, including the shadows used here for dialogs and the
 * connectivity manager.
 */
@RunWith(RobolectricTestRunner.class)
public class BankJobsTest {

    @Test
    public void bankScreenPagesOperationsRefreshesAndOpensAnOutgoingPayment() {
        AndroidHost host = Ui.signIn();
        Ui.drawer(host, "Банк");
        RecyclerView operations = Ui.view(host, R.id.accounts_recyclerview);
        // The expected text is built with String.format in the default locale, so the grouping and
        // decimal separators are the same as the JVM's.
        assertTrue(host.texts().contains(String.format("%,.2f ₽", 105500.0)));
        assertEquals(5, operations.getAdapter().getItemCount());

        // The second card's first page holds 20 operations.
        Ui.<ViewPager>view(host, R.id.view_pager_bank).setCurrentItem(1);
        host.settle();
        assertEquals(20, operations.getAdapter().getItemCount());
        ScrollView scroll = Ui.view(host, R.id.bank_fragment_scrollview);
        // Reaching the end offline loads nothing, so the next page online is still the second.
        ConnectivityManager network = (ConnectivityManager) host.front().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is saved so that it can be restored after the offline step.
        NetworkInfo online = network.getActiveNetworkInfo();
        // Setting no active network makes the app see itself as offline.
        shadowOf(network).setActiveNetworkInfo(null);
        scroll.scrollTo(0, scroll.getChildAt(0).getBottom() - scroll.getHeight());
        host.settle();
        shadowOf(network).setActiveNetworkInfo(online);
        // Scrolling back to the top and then down again produces a new reach-the-end event, now
        // online.
        scroll.scrollTo(0, 0);
        host.settle();
        scroll.scrollTo(0, scroll.getChildAt(0).getBottom() - scroll.getHeight());
        host.settle();
        // 23 means the first page of 20 plus three more operations from the second page.
        assertEquals(23, operations.getAdapter().getItemCount());
        assertTrue(host.texts().stream().anyMatch(text -> text.startsWith("№ 111 ")));

        // The bank reports one more payment; pulling the list down shows it from the first page.
        this.<List<Types.OperationInfo>>firm("operations", 12).add(0, Types.OperationInfo.newBuilder()
                .setId(700).setOperationName("Оплата по счёту №13").setDocumentNumber("320")
                .setOperationDate(Types.DateTime.newBuilder().setValue(1765324800000L)
                        .setScale(Types.DateTime.TimeSpanScale.MILLISECONDS))
                .setSum(5000).setType(Types.OperationType.IncomeOperation).build());
        // The list goes back to the top before the pull. The refresh reloads only the first page,
        // so the count drops from 23 to 20 and the newly added operation is included.
        scroll.scrollTo(0, 0);
        Ui.pull(host, R.id.swipe_banks_refresh);
        assertEquals(20, operations.getAdapter().getItemCount());
        assertTrue(host.texts().contains("Оплата по счёту №13"));
        assertTrue(host.texts().contains(String.format("%,.2f ₽", 25000.0)));

        Ui.clickText(host, "Перевод на корпоративную карту");
        assertEquals(PaymentActivity.class, host.front().getClass());
        assertTrue(host.texts().contains("Списание № 91"));
        // This check uses a true minus sign and "Р", not the "₽" used on the list screen.
        assertTrue(host.texts().contains(String.format("−%,.2f Р", 15000.0)));
    }

    @Test
    public void integratedBankCardOrdersAStatement() {
        AndroidHost host = Ui.signIn();
        Ui.drawer(host, "Банк");

        Ui.clickText(host, "Обновить из банка");

        // Tapping once records exactly one statement request in the store.
        assertEquals(1, this.<List<Long>>firm("statementRequests").size());
        // The first shown AlertDialog is taken; if none is showing, get() throws and the test
        // fails.
        Dialog dialog = ShadowDialog.getShownDialogs().stream()
                .filter(shown -> shown instanceof AlertDialog).findFirst().get();
        assertTrue(dialog.isShowing());
        assertEquals("Мы пришлём уведомление, когда выписка из банка будет загружена",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // Ordered again and left with Back before the answer: the answer no longer reaches the screen.
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Closing the drawer without animation takes effect at once, so the pager's card views can
        // be reached.
        Ui.<DrawerLayout>view(host, R.id.drawer_layout).closeDrawer(GravityCompat.START, false);
        host.settle();
        ViewPager cards = Ui.view(host, R.id.view_pager_bank);
        // The pager holds several card views, so the one whose integration text offers the refresh
        // is found and clicked.
        for (int i = 0; i < cards.getChildCount(); i++) {
            TextView integration = cards.getChildAt(i).findViewById(R.id.integrationBank);
            if ("Обновить из банка".contentEquals(integration.getText())) {
                integration.performClick();
                break;
            }
        }
        // Back is pressed before settle, so the second request's answer arrives after the screen
        // has been left.
        host.front().onBackPressed();
        host.settle();
        // The second request still reached the store, and the late answer left MainActivity in
        // front.
        assertEquals(2, this.<List<Long>>firm("statementRequests").size());
        assertEquals(MainActivity.class, host.front().getClass());
    }

    @Test
    public void newAccountWithAPickedBankIsListedAndShownWithoutOperations() {
        AndroidHost host = Ui.signIn();
        openSettlementAccounts(host);
        // The firm starts with two settlement accounts.
        assertEquals(2, Ui.<RecyclerView>view(host, R.id.recyclerView_settlement_accounts).getAdapter().getItemCount());

        Ui.click(host, R.id.action_add);
        assertEquals(NewSettlementAccountActivity.class, host.front().getClass());
        Ui.type(host, R.id.add_account_number, "40702810100000099999");
        Ui.click(host, R.id.layout_bank_selection);
        assertEquals(BankContragentsInfoActivity.class, host.front().getClass());
        Ui.clickText(host, "АО «Альфа-Банк»");
        assertTrue(host.texts().contains("АО «Альфа-Банк»"));
        // This button saves the new account and returns to the account list.
        Ui.click(host, R.id.create_bill_button);

        assertEquals(SettlementAccountsActivity.class, host.front().getClass());
        assertTrue(host.texts().contains("40702810100000099999"));
        // The new account is stored third, at index 2, with the bank id of the bank picked above.
        Types.SettlementAccountInfo.Builder saved = this.<List<Types.SettlementAccountInfo.Builder>>firm("settlementAccounts").get(2);
        assertEquals(3, saved.getBankId());
        assertEquals("40702810100000099999", saved.getSettlementNumber());

        host.back();
        Ui.drawer(host, "Банк");
        // The main screen lists the account with an "р/c" prefix and shows the empty-operations
        // text for it.
        assertTrue(host.texts().contains("р/c 40702810100000099999"));
        assertTrue(host.texts().contains("Операций пока нет"));
    }

    @Test
    public void accountWithoutABankCannotBeSaved() {
        AndroidHost host = Ui.signIn();
        openSettlementAccounts(host);
        Ui.click(host, R.id.action_add);

        Ui.type(host, R.id.add_account_number, "40702810100000099999");

        // With no bank picked, the save button stays disabled, the screen stays open and nothing
        // is stored.
        assertFalse(Ui.view(host, R.id.create_bill_button).isEnabled());
        assertEquals(NewSettlementAccountActivity.class, host.front().getClass());
        assertEquals(2, this.<List<?>>firm("settlementAccounts").size());
    }

    @Test
    public void requisitesEditorChangesThenDeletesAnAccount() {
        AndroidHost host = Ui.signIn();
        Ui.drawer(host, "Реквизиты");
        Ui.click(host, R.id.edit_details);
        Ui.clickText(host, "Банк ВТБ (ПАО)");
        assertEquals(NewSettlementAccountActivity.class, host.front().getClass());
        assertEquals("Расчётный счёт", Ui.<Toolbar>view(host, R.id.toolbar).getTitle().toString());

        // The number field is focused and then cleared, so the first save is refused with the
        // required-fields message.
        Ui.focus(host, R.id.add_account_number);
        Ui.type(host, R.id.add_account_number, "");
        Ui.click(host, R.id.save_contragent);
        assertTrue(host.texts().contains("Заполните все обязательные поля"));
        Ui.type(host, R.id.add_account_number, "40702810500000077777");
        Ui.click(host, R.id.save_contragent);
        assertEquals(DetailsEditActivity.class, host.front().getClass());
        assertTrue(host.texts().contains("р/c 40702810500000077777"));
        // account is the store's own builder, so the checks that follow, including the deletion at
        // the end, read its live state.
        Types.SettlementAccountInfo.Builder account = this.<List<Types.SettlementAccountInfo.Builder>>firm("settlementAccounts").get(1);
        assertEquals("40702810500000077777", account.getSettlementNumber());

        Ui.clickText(host, "Банк ВТБ (ПАО)");
        // Refused with no field focused, the message still shows.
        Ui.type(host, R.id.add_account_number, "");
        Ui.click(host, R.id.save_contragent);
        assertTrue(host.texts().contains("Заполните все обязательные поля"));
        Ui.type(host, R.id.add_account_number, "40702810500000077777");
        // Deleting returns to the requisites editor, removes the bank from the screen and marks
        // the stored account deleted.
        Ui.click(host, R.id.delete_bill_button);
        assertEquals(DetailsEditActivity.class, host.front().getClass());
        assertFalse(host.texts().contains("Банк ВТБ (ПАО)"));
        assertTrue(account.getIsDeleted());
    }

    /** As the bill editor opens the account picker. */
    private static void openSettlementAccounts(AndroidHost host) {
        // Starts the picker for a result with billId 0 and an empty contract number, the extras
        // SettlementAccountsActivity is read with here.
        host.front().startActivityForResult(new Intent(host.front(), SettlementAccountsActivity.class)
                .putExtra("billId", 0).putExtra("contractNumber", ""), 1);
        host.settle();
    }

    /** A field of the signed-in firm in the BL stand-in's store (keyed by account id for maps). */
    @SuppressWarnings("unchecked")
    private <T> T firm(String field, Object... key) {
        // This test lives outside org.evrania.bl, so the store's firm() and its fields are reached
        // by reflection.
        Object value = ReflectionHelpers.getField(
                ReflectionHelpers.callInstanceMethod(BusinessLogic.get().store(), "firm"), field);
        // With no key the field itself is returned; with a key the field is read as a map. For
        // example, firm("operations", 12) gives the operation list stored under account 12. The
        // cast is unchecked, so a wrong T fails only where the value is used.
        return (T) (key.length == 0 ? value : ((Map<Object, ?>) value).get(key[0]));
    }
}
