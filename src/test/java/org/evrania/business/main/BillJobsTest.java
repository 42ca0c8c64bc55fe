/*
 * Drives the bills screens end to end under Robolectric, as a user would. Each test signs in
 * through Ui, reaches the bills list, acts on the list, the bill screen, its editor and pickers,
 * then checks both the texts on screen and the bill builders in the business-logic store. The
 * store is shared with the app, so tests change bills directly through firm().bills to set up a
 * case and read them back with bill(id) to see what a screen saved. Ui.await and host.settle let
 * pending work run before each check. Helpers at the end open bill 22, switch tabs, pull to
 * refresh and click list rows.
 */
package org.evrania.business.main;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import org.evrania.bl.BusinessLogic;
import org.evrania.bl.ContragentsInStore;
import org.evrania.business.main.ui.BillsOpenActivity;
import org.evrania.business.main.ui.BillsOpenEditActivity;
import org.evrania.business.main.ui.ContragentsBillEditActivity;
import org.evrania.business.main.ui.EditPositionBillsActivity;
import org.evrania.business.main.ui.MainActivity;
import org.evrania.business.main.ui.R;
import org.evrania.business.main.ui.SendEmailActivity;
import org.evrania.host.AndroidHost;
import org.evrania.ui.connectivitylayer.Types;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Bill jobs B1-B6, B10, B11: from the bills list through the bill screen, its editor and pickers. */
@RunWith(RobolectricTestRunner.class)
public class BillJobsTest {

    /** The newest bill of the stored data: № 22 to ИП Петров, 800,00 with NDS 18% inside. */
    private static final int BILL_22 = 62;

    @Test
    public void billsListShowsStatusTabsPagesRefreshesAndKeepsTheListOffline() {
        AndroidHost host = Ui.signIn();
        // The drawer entry at index 2 opens the bills list; the await lets its first page load.
        Ui.drawer(host, 2);
        Ui.await(host, 2000);
        // The first page holds 20 rows, the newest bill first.
        assertEquals(20, Ui.rows(host, R.id.recyclerView_bills));
        assertTrue(host.texts().containsAll(asList("800,00", "ИП Петров Сергей Иванович",
                "№ 22 от 06 декабря 2025", "Оплачен частично")));

        RecyclerView list = Ui.view(host, R.id.recyclerView_bills);
        // Scrolling far past the end asks for the next page; 22 rows in all means it held the last
        // 2 bills.
        list.scrollBy(0, 20000);
        Ui.await(host, 2500);
        assertEquals(22, Ui.rows(host, R.id.recyclerView_bills));

        // The tab at index 1 filters by status: 9 rows, none of them unpaid.
        tab(host, 1);
        assertEquals(9, Ui.rows(host, R.id.recyclerView_bills));
        assertFalse(host.texts().contains("Не оплачен"));

        // Every stored bill is marked paid so that the tab at index 2, whose empty text names
        // unpaid bills, has nothing to show.
        for (Types.BillInfo.Builder bill : firm().bills) {
            bill.setPaymentStatus(Types.BillPaymentStatus.Paid);
        }
        tab(host, 2);
        assertEquals(0, Ui.rows(host, R.id.recyclerView_bills));
        assertTrue(host.texts().contains("Нет неоплаченных счетов"));

        // One bill made unpaid again is seen only after a refresh, which reloads the tab from the
        // store.
        firm().bills.get(0).setPaymentStatus(Types.BillPaymentStatus.NotPaid);
        pullToRefresh(host, R.id.swipe_refresh_bills);
        Ui.await(host, 3000);
        assertEquals(1, Ui.rows(host, R.id.recyclerView_bills));
        assertTrue(host.texts().contains("№ 22 от 06 декабря 2025"));

        // With no active network the next load fails: the toast shows and the list keeps the row
        // it had.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Ui.drawer(host, 2);
        Ui.await(host, 2000);
        assertEquals("Ошибка соединения с сервером", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Ui.rows(host, R.id.recyclerView_bills));
    }

    @Test
    public void openingABillShowsItsDetailsPositionsSumsAndContract() {
        AndroidHost host = openBill22();

        assertEquals(BillsOpenActivity.class, host.front().getClass());
        assertTrue(host.texts().containsAll(asList("Счёт № 22", "ИП Петров Сергей Иванович",
                "№ 22 от 06 декабря 2025", "ПАО Сбербанк, счёт *2345", "По договору № 17/25 от 19 августа 2025",
                "Доставка по городу", "1,00 шт × 800,00", "НДС в том числе", "677,97", "122,03", "800,00")));

        // Tapping a position opens its editor; going back and tapping again must push that editor
        // only once.
        Ui.tapRow(host, R.id.recyclerView, 0);
        assertEquals(EditPositionBillsActivity.class, host.front().getClass());
        host.back();
        // Back on the bill, one tap opens the position once.
        Ui.tapRow(host, R.id.recyclerView, 0);
        assertEquals(1, host.stack().stream().filter(EditPositionBillsActivity.class::equals).count());
        // The position's count field takes no focus here.
        assertFalse(Ui.view(host, R.id.count_position).isFocusable());
    }

    @Test
    public void choosingAPaymentStatusSavesItAndTheListShowsIt() {
        AndroidHost host = openBill22();
        // An online bill; its editor left without saving leaves the bill as it was.
        bill(BILL_22).setOnlineGuid("5b0e7f3a-22");
        Types.BillInfo.Builder stored = bill(BILL_22);
        Ui.menu(host, R.id.action_edit);
        host.back();
        // assertSame proves the store still holds the same builder, so leaving the editor did not
        // replace or rewrite the bill.
        assertSame(stored, bill(BILL_22));

        ((Spinner) Ui.view(host, R.id.bill_status)).setSelection(2);
        host.settle();

        assertEquals(Types.BillPaymentStatus.Paid, bill(BILL_22).getPaymentStatus());
        // Saving the status keeps the online guid and opens no second bill screen.
        assertEquals("5b0e7f3a-22", bill(BILL_22).getOnlineGuid());
        assertEquals(1, host.stack().stream().filter(BillsOpenActivity.class::equals).count());
        host.back();
        Ui.await(host, 2000);
        assertEquals("Оплачен", Ui.text(host, R.id.pay_status_textView));
    }

    @Test
    public void aNewBillIsADraftWithTheNextNumberAndAnEditedBillIsSavedWithWhatWasChanged() {
        AndroidHost host = openBillsList();
        Ui.click(host, R.id.fab_create_bill);
        assertEquals(BillsOpenEditActivity.class, host.front().getClass());
        // A new bill takes the next number after the newest, 22, and today's date written as day,
        // Russian month name and year.
        assertEquals("23", Ui.text(host, R.id.account_number));
        assertEquals(new SimpleDateFormat("dd MMMM yyyy", new Locale("ru")).format(new Date()),
                Ui.text(host, R.id.date_bill));
        // A bill not yet saved has no delete action.
        assertEquals(View.GONE, Ui.view(host, R.id.textView_delete_bill).getVisibility());
        host.back();
        Ui.await(host, 2000);

        // The contract bill № 20 to АО «Техносервис», 3000,00 and NDS 18% on top.
        Ui.clickInRow(host, R.id.recyclerView_bills, 2, R.id.bottom_wrapper);
        Ui.menu(host, R.id.action_edit);
        // 3000,00 plus 18% on top is 540,00, so the total reads 3540,00.
        assertEquals("3540,00", Ui.text(host, R.id.sum_itogo));
        Ui.type(host, R.id.account_number, "20-У");
        Ui.click(host, R.id.layout_add_info);
        Ui.type(host, R.id.add_info_editText, "Оплата до конца месяца");
        // The done action on the note screen returns to the editor with the note.
        Ui.menu(host, R.id.action_done_bill);
        Ui.click(host, R.id.layout_contract_subject);
        Ui.type(host, R.id.contract_subject_editText, "Консультации юриста за декабрь");
        Ui.menu(host, R.id.action_done_subject);
        // The pickers' results leave the bill's own sums on screen.
        assertEquals("3540,00", Ui.text(host, R.id.sum_itogo));
        // This done action saves the bill and returns to the bill screen.
        Ui.menu(host, R.id.action_done_bill);

        assertEquals(BillsOpenActivity.class, host.front().getClass());
        assertTrue(host.texts().containsAll(asList("Счёт-договор № 20-У", "Оплата до конца месяца",
                "Консультации юриста за декабрь", "3540,00")));
        // The builder with id 60 is the bill edited above; its number, note and subject are saved
        // as typed.
        Types.BillInfo.Builder saved = bill(60);
        assertEquals("20-У", saved.getName());
        assertEquals("Оплата до конца месяца", saved.getAdditionalInfo());
        assertEquals("Консультации юриста за декабрь", saved.getContractSubject());
    }

    @Test
    public void savingANewBillWithoutAContragentShowsTheCheck() {
        AndroidHost host = openBillsList();
        Ui.click(host, R.id.fab_create_bill);

        // With no contragent chosen, saving keeps the editor open with its message and adds no
        // bill: the store still has 22.
        Ui.menu(host, R.id.action_done_bill);

        assertEquals(BillsOpenEditActivity.class, host.front().getClass());
        assertTrue(host.texts().contains("Выберите контрагента"));
        assertEquals(22, firm().bills.size());
    }

    @Test
    public void theNdsModeAndSwitchRecomputeTheSumsAndAreSaved() {
        AndroidHost host = openBill22();
        Ui.menu(host, R.id.action_edit);
        // NDS inside: 800,00 / 1,18 = 677,97 without tax and 122,03 of tax, 800,00 in all.
        assertEquals(asList("677,97", "122,03", "800,00"), sums(host));

        ((Spinner) Ui.view(host, R.id.nds_type_spinner)).setSelection(1);
        host.settle();
        assertEquals(asList("800,00", "144,00", "944,00"), sums(host));
        Ui.menu(host, R.id.action_done_bill);

        assertTrue(host.texts().containsAll(asList("НДС сверху", "144,00", "944,00")));
        assertEquals(Types.NdsMode.NdsTop, bill(BILL_22).getNdsMode());
        assertEquals(944, bill(BILL_22).getSumWithNDS(), 0.001);

        Ui.menu(host, R.id.action_edit);
        // Turning NDS off drops the tax: the total falls back to 800,00 and the NDS block is
        // hidden.
        Ui.click(host, R.id.nds_switch);
        assertEquals("800,00", Ui.text(host, R.id.sum_itogo));
        assertEquals(View.GONE, Ui.view(host, R.id.relative_nds).getVisibility());
    }

    @Test
    public void deletingABillClosesItAndTheListNoLongerHasIt() {
        AndroidHost host = openBill22();
        Ui.menu(host, R.id.action_edit);

        // Deleting from the editor closes both bill screens and returns to the main screen with
        // the list.
        Ui.click(host, R.id.textView_delete_bill);
        Ui.await(host, 2000);

        assertEquals(MainActivity.class, host.front().getClass());
        // bill returns null once no stored bill has that id.
        assertNull(bill(BILL_22));
        // The first row now shows the previous bill, № 21.
        assertEquals("№ 21 от 03 декабря 2025", Ui.text(host, R.id.account_number_textView));
    }

    @Test
    public void aBillIsSentByEmailWithStampAndSign() {
        AndroidHost host = openBill22();
        Ui.click(host, R.id.send_email_layout);
        assertEquals(SendEmailActivity.class, host.front().getClass());
        // The send screen is filled from the bill: the contragent's address, a subject naming the
        // bill, and a text ending with the firm's name.
        assertEquals("petrov@example.ru", Ui.text(host, R.id.from_to_sendemail));
        assertEquals("Счёт № 22 от 06 декабря 2025", Ui.text(host, R.id.payment_theme));
        assertTrue(Ui.text(host, R.id.text_field_send_email).endsWith("ООО «Ромашка»"));

        // Ticking stamp and sign makes the mail carry files with sign, checked below as the attach
        // type.
        Ui.click(host, R.id.stamp_sign);
        Ui.menu(host, R.id.send_email);

        assertEquals(BillsOpenActivity.class, host.front().getClass());
        // Sending records the mail in the store with the bill's id and returns to the bill screen.
        Types.ModelDocShare mail = (Types.ModelDocShare) store().mails.get(0);
        assertEquals(asList("petrov@example.ru"), mail.getAddressesList());
        assertEquals(BILL_22, mail.getDocId());
        assertEquals(Types.AttachType.FilesWithSign, mail.getAttachType());
    }

    @Test
    public void anEmailAddressTheAppRejectsShowsItsMessage() {
        AndroidHost host = openBill22();
        Ui.click(host, R.id.send_email_layout);

        // An address cut short is rejected: the screen stays, shows its message and no mail is
        // stored.
        Ui.type(host, R.id.from_to_sendemail, "petrov@");
        Ui.menu(host, R.id.send_email);

        assertEquals(SendEmailActivity.class, host.front().getClass());
        assertTrue(host.texts().contains("Не корректный email"));
        assertTrue(store().mails.isEmpty());
    }

    @Test
    public void thePickersSetTheContragentAccountAndContractOfTheBill() {
        AndroidHost host = openBill22();
        // The note is set in the store before the editor opens, so the editor loads it with the
        // bill.
        bill(BILL_22).setAdditionalInfo("Оплата в течение 5 банковских дней");
        Ui.menu(host, R.id.action_edit);

        Ui.click(host, R.id.layout_contragents);
        // The contragent picker shows a first page of 20.
        assertEquals(20, Ui.rows(host, R.id.recyclerView_contragents_bill_edit));
        Ui.menu(host, R.id.search_contragents_bill_edit);
        Ui.type(host, R.id.search_edittext, "техно");
        // clickListRow goes through the list's item-click listener; the first match is chosen and
        // the picker closes.
        clickListRow(host, R.id.listview_search, 0);
        assertEquals("АО «Техносервис»", Ui.text(host, R.id.contragent_textView));
        // The bill's note stays through the pickers and is saved with the bill.
        assertEquals("Оплата в течение 5 банковских дней", Ui.text(host, R.id.add_info_textView));
        assertEquals(View.VISIBLE, Ui.view(host, R.id.layout_add_info_textView).getVisibility());

        Ui.click(host, R.id.layout_contragents);
        // Scrolling past the end loads the next page: 23 contragents.
        Ui.<RecyclerView>view(host, R.id.recyclerView_contragents_bill_edit).scrollBy(0, 20000);
        Ui.await(host, 2500);
        assertEquals(23, Ui.rows(host, R.id.recyclerView_contragents_bill_edit));
        // A search after paging still asks for the first page of matches.
        Ui.menu(host, R.id.search_contragents_bill_edit);
        Ui.type(host, R.id.search_edittext, "зенит");
        clickListRow(host, R.id.listview_search, 0);
        assertEquals("ООО «Зенит»", Ui.text(host, R.id.contragent_textView));
        // Typed key by key, the search shows the matches of the whole word.
        Ui.click(host, R.id.layout_contragents);
        Ui.menu(host, R.id.search_contragents_bill_edit);
        Ui.typeKeys(host, R.id.search_edittext, "техно");
        clickListRow(host, R.id.listview_search, 0);
        assertEquals("АО «Техносервис»", Ui.text(host, R.id.contragent_textView));
        // A search typed while the next page is asked for leaves the list its page.
        Ui.click(host, R.id.layout_contragents);
        Ui.<RecyclerView>view(host, R.id.recyclerView_contragents_bill_edit).scrollBy(0, 20000);
        // Only 950 ms pass, less than the 2500 ms waited for the earlier page, so the search below
        // is typed while that page is still asked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(950));
        shadowOf(host.front()).clickMenuItem(R.id.search_contragents_bill_edit);
        Ui.type(host, R.id.search_edittext, "кедр");
        // The picker keeps the 23 rows it had while the search is shown.
        assertEquals(23, Ui.rows(host, R.id.recyclerView_contragents_bill_edit));
        clickListRow(host, R.id.listview_search, 0);
        assertEquals("ООО «Кедр»", Ui.text(host, R.id.contragent_textView));

        // A contragent created from the picker lands in the bill; the picker is gone.
        Ui.click(host, R.id.layout_contragents);
        // A contragent created from the picker is chosen for the bill and the picker is closed
        // with it.
        Ui.click(host, R.id.add_contragent_bills);
        Ui.type(host, R.id.name_input, "ООО «Новый заказчик»");
        Ui.type(host, R.id.inn_input, "7709876543");
        Ui.menu(host, R.id.create_contragent);
        assertEquals(BillsOpenEditActivity.class, host.front().getClass());
        assertEquals("ООО «Новый заказчик»", Ui.text(host, R.id.contragent_textView));
        assertFalse(host.stack().contains(ContragentsBillEditActivity.class));

        Ui.click(host, R.id.layout_settlement_account);
        // The account row at index 1 is chosen; its number shows on the editor.
        Ui.clickInRow(host, R.id.recyclerView_settlement_accounts, 1, R.id.layout_settlement_account);
        assertEquals("40702810500000054321", Ui.text(host, R.id.settlement_account));

        Ui.click(host, R.id.layout_contract);
        // The contract picker lists 3 contracts of the chosen contragent.
        assertEquals(3, Ui.rows(host, R.id.recyclerView_contact));
        Ui.menu(host, R.id.search_contracts);
        Ui.type(host, R.id.search_edittext, "5-А");
        ListView found = Ui.view(host, R.id.listview_search);
        // The search row is clicked as a view, not through performItemClick as clickListRow does.
        found.getChildAt(0).performClick();
        host.settle();
        assertEquals("5-А", Ui.text(host, R.id.contract));
        Ui.menu(host, R.id.action_done_bill);

        assertTrue(host.texts().containsAll(asList("ООО «Новый заказчик»", "Банк ВТБ (ПАО), счёт *4321",
                "По договору № 5-А от 11 января 2025")));
        Types.BillInfo.Builder saved = bill(BILL_22);
        // The saved bill holds the new contragent's id, account 12 and project 31, and the note
        // set before editing.
        assertEquals(ContragentsInStore.named("ООО «Новый заказчик»").getId(), saved.getContractorId());
        assertEquals(12, saved.getSettlementAccountId());
        assertEquals(31, saved.getProjectId());
        assertEquals("Оплата в течение 5 банковских дней", saved.getAdditionalInfo());
    }

    private static AndroidHost openBillsList() {
        // The accounts layout on the main screen opens the bills list; the await lets its first
        // page load.
        AndroidHost host = Ui.signIn();
        Ui.click(host, R.id.accounts_layout);
        Ui.await(host, 2000);
        return host;
    }

    private static AndroidHost openBill22() {
        AndroidHost host = openBillsList();
        // Ui.click on bottom_wrapper hits the first row, the newest bill, № 22.
        Ui.click(host, R.id.bottom_wrapper);
        return host;
    }

    private static void tab(AndroidHost host, int index) {
        TabHost tabs = Ui.view(host, R.id.tabHost);
        // Clicking the tab's own view switches it as a touch would; the await lets the filtered
        // list load.
        tabs.getTabWidget().getChildTabViewAt(index).performClick();
        Ui.await(host, 2000);
    }

    private static void pullToRefresh(AndroidHost host, int id) {
        View swipe = Ui.view(host, id);
        // The drag runs down the middle of the view, from y 10 to y 600.
        float x = swipe.getWidth() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Twenty moves of 30 px each, with event times rising with distance, pull far enough to
        // start a refresh.
        for (int y = 30; y <= 600; y += 30) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_UP, x, 600, 0));
        host.settle();
        // The host draws no frames, so the end of the spinner's animation, which a frame reports
        // to the spinner and which tells the list to refresh, is reported here.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(swipe, "mCircleView"), "onAnimationEnd");
        host.settle();
    }

    private static void clickListRow(AndroidHost host, int listId, int position) {
        ListView list = Ui.view(host, listId);
        // performItemClick is given the position as both position and id.
        list.performItemClick(list.getChildAt(position), position, position);
        host.settle();
    }

    private static List<String> sums(AndroidHost host) {
        return asList(Ui.text(host, R.id.sum_without_nds), Ui.text(host, R.id.sum_nds), Ui.text(host, R.id.sum_itogo));
    }

    private static org.evrania.bl.Store store() {
        return BusinessLogic.get().store();
    }

    private static org.evrania.bl.Store.Firm firm() {
        return store().firm();
    }

    private static Types.BillInfo.Builder bill(int id) {
        // A linear scan of the store's bills; null when none has the id, as after a delete.
        for (Types.BillInfo.Builder bill : firm().bills) {
            if (bill.getId() == id) {
                return bill;
            }
        }
        return null;
    }
}
