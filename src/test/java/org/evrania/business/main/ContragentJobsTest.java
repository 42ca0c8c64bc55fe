/*
 * Robolectric UI tests for the contragent screens that drive the app as a user would and check
 * both the views and ContragentsInStore. Each test signs in with Ui.signIn and opens the
 * contragents list from the drawer with openContragents. From there the tests tap rows, type into
 * fields and pick toolbar items through the helpers, each of which settles the host afterwards.
 * Paging and list reloads finish later, so waitFor keeps settling the host until its condition
 * holds or five seconds pass. The assertion that follows is what fails when the condition never
 * comes true.
 */
package org.evrania.business.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.evrania.bl.ContragentsInStore;
import org.evrania.business.main.ui.BankContragentsInfoActivity;
import org.evrania.business.main.ui.ContragentEditActivity;
import org.evrania.business.main.ui.MainActivity;
import org.evrania.business.main.ui.R;
import org.evrania.host.AndroidHost;
import org.evrania.ui.connectivitylayer.Types;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Contragent jobs C1-C5: list, create, edit, delete, bank pick; and the create form's checks. */
@RunWith(RobolectricTestRunner.class)
public class ContragentJobsTest {

    /** Drawer item "Контрагенты" of MainActivity's NavigationMenuAdapter. */
    private static final int DRAWER_CONTRAGENTS = 3;

    @Test
    public void contragentsListPagesOnScrollAndShowsTheSavedListOffline() {
        AndroidHost host = openContragents(Ui.signIn());
        RecyclerView list = Ui.view(host, R.id.recyclerView_contr_agents);
        // The first page of the list holds 20 contragents.
        assertEquals(20, list.getAdapter().getItemCount());
        assertTrue(host.texts().contains("ООО «Василёк»"));

        // Scrolling far past the end brings the last row into view, which asks for the next page.
        list.scrollBy(0, 100000);
        host.settle();
        // After a single settle, the adapter holds one extra row that stands for the page still
        // loading.
        assertEquals("the paging row", 21, list.getAdapter().getItemCount());
        waitFor(host, () -> list.getAdapter().getItemCount() > 21); // the next page, not the row taken off before it comes
        // Once the second page arrives, the list holds every contragent in the store.
        assertEquals(ContragentsInStore.all().size(), list.getAdapter().getItemCount());

        ConnectivityManager network = (ConnectivityManager) host.front().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the app sees no connection, so reopening the list cannot
        // fetch it.
        shadowOf(network).setActiveNetworkInfo(null);
        openContragents(host);
        RecyclerView offline = Ui.view(host, R.id.recyclerView_contr_agents);
        // The offline list shows the 23 rows paged in before, together with the connection error
        // toast.
        assertEquals(23, offline.getAdapter().getItemCount());
        assertTrue(ShadowToast.showedToast(host.front().getString(R.string.connection_error)));
    }

    @Test
    public void createAContragentWithABankPickedFromTheList() {
        AndroidHost host = openContragents(Ui.signIn());
        Ui.click(host, R.id.floating_action_button);
        assertEquals(ContragentEditActivity.class, host.front().getClass());
        Ui.type(host, R.id.name_input, "ООО «Новый партнёр»");
        Ui.type(host, R.id.inn_input, "7701234567");
        Ui.type(host, R.id.kpp_input, "770101001");
        Ui.type(host, R.id.phone_input, "84951234567");
        Ui.type(host, R.id.email_input, "info@partner.example.ru");
        Ui.click(host, R.id.select_bank);
        assertEquals(BankContragentsInfoActivity.class, host.front().getClass());
        // Tapping a bank returns to the edit form, which then shows that bank's name.
        clickRow(host, Ui.view(host, R.id.recyclerView_bank_selection), "Банк ВТБ (ПАО)");
        assertEquals("Банк ВТБ (ПАО)", text(host, R.id.bank_contragent));

        menu(host, R.id.create_contragent);

        assertEquals(MainActivity.class, host.front().getClass());
        Types.ContractorInfo stored = ContragentsInStore.named("ООО «Новый партнёр»");
        assertEquals("7701234567", stored.getInn());
        // The typed 84951234567 is stored as +7(495)123-45-67: the leading 8 becomes +7 and the
        // rest is grouped 3-3-2-2.
        assertEquals("+7(495)123-45-67", stored.getPhone());
        // The BIK is not typed, so it comes from the bank picked in the list.
        assertEquals("044525187", stored.getBik());
        assertEquals("Банк ВТБ (ПАО)", stored.getBankName());
        // The list on the main activity reloads later, so the new name only appears after some
        // settling.
        waitFor(host, () -> host.texts().contains("ООО «Новый партнёр»"));
        assertTrue(host.texts().contains("ООО «Новый партнёр»"));
    }

    @Test
    public void editAContragentLoadsItAndSavesTheChange() {
        AndroidHost host = openContragents(Ui.signIn());
        RecyclerView list = Ui.view(host, R.id.recyclerView_contr_agents);
        list.scrollBy(0, 100000);
        // All 23 rows are paged in first, then the list goes back to the top, because clickRow
        // only searches rows that are shown.
        waitFor(host, () -> list.getAdapter().getItemCount() == 23);
        list.scrollToPosition(0);
        clickRow(host, list, "ООО «Василёк»");
        assertEquals(ContragentEditActivity.class, host.front().getClass());
        assertEquals("7712345678", text(host, R.id.inn_input));
        assertEquals("АО «Альфа-Банк»", text(host, R.id.bank_contragent));

        Ui.type(host, R.id.name_input, "ООО «Василёк и К»");
        menu(host, R.id.save_contragent);

        assertEquals(MainActivity.class, host.front().getClass());
        Types.ContractorInfo stored = ContragentsInStore.named("ООО «Василёк и К»");
        // The edit keeps the contragent's id and the fields left untouched, such as KPP and BIK.
        assertEquals(21, stored.getId());
        assertEquals("771201001", stored.getKpp());
        assertEquals("044525593", stored.getBik());
        waitFor(host, () -> host.texts().contains("ООО «Василёк и К»"));
        assertFalse(host.texts().contains("ООО «Василёк»"));
        // Paging starts over with the reloaded list.
        list.scrollBy(0, 100000);
        // After the reload, the list pages from its start again and reaches the same 23 rows.
        waitFor(host, () -> list.getAdapter().getItemCount() == 23);
        assertEquals(23, list.getAdapter().getItemCount());
    }

    @Test
    public void deleteAContragentFromItsEditScreen() {
        AndroidHost host = openContragents(Ui.signIn());
        clickRow(host, Ui.view(host, R.id.recyclerView_contr_agents), "ИП Петров Сергей Иванович");

        // The delete button on the edit screen removes the contragent and closes the screen, with
        // no confirmation step.
        Ui.click(host, R.id.delete_contractor);

        assertEquals(MainActivity.class, host.front().getClass());
        assertNull(ContragentsInStore.named("ИП Петров Сергей Иванович"));
        waitFor(host, () -> !host.texts().contains("ИП Петров Сергей Иванович"));
        assertFalse(host.texts().contains("ИП Петров Сергей Иванович"));
        assertTrue(host.texts().contains("ООО «Василёк»"));
    }

    @Test
    public void pickABankPagingTheListAndSearchingIt() {
        AndroidHost host = openContragents(Ui.signIn());
        Ui.click(host, R.id.floating_action_button);
        Ui.click(host, R.id.select_bank);
        RecyclerView banks = Ui.view(host, R.id.recyclerView_bank_selection);
        // The bank list also pages: 20 rows first, 25 once the next page is in.
        assertEquals(20, banks.getAdapter().getItemCount());

        banks.scrollBy(0, 100000);
        waitFor(host, () -> banks.getAdapter().getItemCount() == 25);
        Set<String> names = new HashSet<>();
        for (int i = 0; i < banks.getAdapter().getItemCount(); i++) {
            // rowText needs a bound view holder, so each position is scrolled into view and laid
            // out before it is read.
            banks.scrollToPosition(i);
            host.settle();
            names.add(rowText(banks, i));
        }
        // A set of 25 distinct names shows that the second page neither repeats nor drops banks
        // from the first.
        assertEquals("25 banks, each once", 25, names.size());

        menu(host, R.id.search_banks);
        Ui.type(host, R.id.search_edittext, "сбер");
        ListView found = Ui.view(host, R.id.listview_search);
        // Search results come after a delay, so the test waits for the first result before
        // counting.
        waitFor(host, () -> found.getAdapter().getCount() > 0);
        assertEquals(1, found.getAdapter().getCount());
        // Picking a search result also closes the bank picker and fills the form.
        clickRow(host, found, "ПАО Сбербанк");

        assertEquals(ContragentEditActivity.class, host.front().getClass());
        assertEquals("ПАО Сбербанк", text(host, R.id.bank_contragent));
    }

    @Test
    public void createWithAnEmptyNameOrAMalformedInnSendsNothing() {
        AndroidHost host = openContragents(Ui.signIn());
        Ui.click(host, R.id.floating_action_button);
        int before = ContragentsInStore.all().size();

        // Creating with every field empty sends nothing and marks the name label in red.
        menu(host, R.id.create_contragent);
        TextView nameLabel = Ui.view(host, R.id.name_add_contragents);
        assertEquals(ContextCompat.getColor(host.front(), R.color.red), nameLabel.getCurrentTextColor());

        Ui.type(host, R.id.name_input, "ООО «Без ИНН»");
        // With a name present, a five-digit INN is still refused, this time with a toast.
        Ui.type(host, R.id.inn_input, "12345");
        menu(host, R.id.create_contragent);
        assertEquals(host.front().getString(R.string.fill_contragent_requierd_fileds), ShadowToast.getTextOfLatestToast());

        assertEquals(ContragentEditActivity.class, host.front().getClass());
        // The store size is unchanged, so neither attempt reached the store.
        assertEquals(before, ContragentsInStore.all().size());
        assertNull(ContragentsInStore.named("ООО «Без ИНН»"));
    }

    /** Opens "Контрагенты" from MainActivity's drawer, as a user taps it. */
    private static AndroidHost openContragents(AndroidHost host) {
        ListView drawer = Ui.view(host, R.id.navigation_list);
        // getChildAt counts only the children on screen, so the adapter position is shifted by the
        // first visible position; for example, with position 1 first, item 3 is child 2.
        View row = drawer.getChildAt(DRAWER_CONTRAGENTS - drawer.getFirstVisiblePosition());
        // The title check fails the test if the drawer order no longer puts Контрагенты at this
        // position.
        assertEquals("Контрагенты", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // The click goes to the row's inner R.id.view, which is the view that carries the
        // listener.
        row.findViewById(R.id.view).performClick();
        host.settle();
        // The front activity may not have the list yet, so null is treated as not ready, just like
        // an empty adapter.
        waitFor(host, () -> {
            RecyclerView list = host.front().findViewById(R.id.recyclerView_contr_agents);
            return list != null && list.getAdapter().getItemCount() > 0;
        });
        return host;
    }

    /** Taps the shown row of the list that has this text (the row's clickable view). */
    private static void clickRow(AndroidHost host, ViewGroup list, String text) {
        // Settling first lets the list lay out its current children before they are searched.
        host.settle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            List<TextView> texts = new java.util.ArrayList<>();
            collect(row, texts);
            for (TextView view : texts) {
                // contentEquals compares characters, so a styled CharSequence from getText still
                // matches a plain String.
                if (text.contentEquals(view.getText())) {
                    View target = view;
                    // The search climbs from the matching text up to the nearest ancestor with a
                    // click listener, and stops at the row itself when none has one.
                    while (!target.hasOnClickListeners() && target != row) {
                        target = (View) target.getParent();
                    }
                    target.performClick();
                    host.settle();
                    return;
                }
            }
        }
        // Rows scrolled out of view are not children, so asking for them fails here.
        throw new AssertionError("no row " + text);
    }

    /**
     * Depth-first walk that gathers every TextView under the view, including subclasses such as
     * Button and EditText. Only non-text groups are descended into.
     */
    private static void collect(View view, List<TextView> texts) {
        if (view instanceof TextView) {
            texts.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static String rowText(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so
        // callers must scroll to it and settle first.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(R.id.title_bank_selection)).getText().toString();
    }

    /** Picks the toolbar menu item, as a tap on it does. */
    private static void menu(AndroidHost host, int id) {
        Toolbar toolbar = Ui.view(host, R.id.toolbar);
        // A hidden menu item fails the test here instead of being invoked anyway.
        assertTrue(toolbar.getMenu().findItem(id).isVisible());
        toolbar.getMenu().performIdentifierAction(id, 0);
        host.settle();
    }

    private static String text(AndroidHost host, int id) {
        return Ui.<TextView>view(host, id).getText().toString();
    }

    /** Settles the app until the condition holds (delayed work such as paging runs meanwhile). */
    private static void waitFor(AndroidHost host, BooleanSupplier condition) {
        // The deadline uses the wall clock. On timeout the method simply returns and leaves the
        // failure to the caller's next assertion.
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            host.settle();
        }
    }
}
