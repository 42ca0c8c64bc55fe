/*
 * Robolectric tests for bill positions: adding them from the goods and services catalogues,
 * editing and deleting them, and picking a unit. The helpers chain together: openBillsList signs
 * in and opens the bills list; openBill22Editor then opens that bill's editor; openUnits opens its
 * first position and then the unit list. The tests check the screens and then the records in
 * BusinessLogic.get().store().firm().bills. Catalogue searches and paging finish later, so the
 * tests wait with Ui.await, or advance time directly, before counting.
 */
package org.evrania.business.main;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.evrania.bl.BillsInStore;
import org.evrania.bl.BusinessLogic;
import org.evrania.business.main.ui.AddPositionBillsActivity;
import org.evrania.business.main.ui.BillsOpenEditActivity;
import org.evrania.business.main.ui.EditPositionBillsActivity;
import org.evrania.business.main.ui.R;
import org.evrania.business.main.ui.UnitsActivity;
import org.evrania.host.AndroidHost;
import org.evrania.ui.connectivitylayer.Types;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Position jobs B7-B9: add from the catalogues to a new bill; on bill № 22 (one service,
 * 1 шт × 800,00, NDS 18% inside) edit and delete, pick a unit.
 */
@RunWith(RobolectricTestRunner.class)
public class PositionJobsTest {

    @Test
    public void aPositionFoundInTheCataloguesIsAddedToANewBillThatIsThenSaved() {
        AndroidHost host = openBillsList();
        Ui.click(host, R.id.fab_create_bill);
        Ui.click(host, R.id.layout_contragents);
        // The first row of the contragent picker is chosen; the saved bill later shows ООО
        // «Василёк» with contractor id 21.
        Ui.clickInRow(host, R.id.recyclerView_contragents_bill_edit, 0, R.id.contragents_layout);
        Ui.click(host, R.id.layout_add_position);
        Ui.await(host, 1000);
        assertEquals(AddPositionBillsActivity.class, host.front().getClass());
        // Goods come from the stock (the firm keeps one), services from their catalogue.
        assertTrue(host.texts().containsAll(asList("ТОВАРЫ", "УСЛУГИ", "Кабель UTP", "305.0 м", "Консультация юриста")));

        Ui.menu(host, R.id.search_position);
        Ui.type(host, R.id.search_edittext, "кабель");
        Ui.await(host, 1000);
        // The search for "кабель" finds exactly one catalogue entry.
        assertEquals(1, ((ListView) Ui.view(host, R.id.listview_search)).getAdapter().getCount());
        Ui.click(host, R.id.search_container);
        assertEquals(EditPositionBillsActivity.class, host.front().getClass());
        assertEquals("Кабель UTP", Ui.text(host, R.id.name_position));
        assertEquals("м", Ui.text(host, R.id.unit_position));
        // 10 m × 55 gives the row "10,00 м × 55,00" and the total 550,00.
        Ui.type(host, R.id.count_position, "10");
        Ui.type(host, R.id.price_without_nds, "55");
        Ui.menu(host, R.id.action_done_bill);

        assertEquals(BillsOpenEditActivity.class, host.front().getClass());
        assertTrue(host.texts().containsAll(asList("Кабель UTP", "10,00 м × 55,00", "550,00")));
        // A second done, this time on the bill editor, saves the bill.
        Ui.menu(host, R.id.action_done_bill);

        assertTrue(host.texts().containsAll(asList("Счёт № 23", "ООО «Василёк»", "Кабель UTP", "550,00")));
        // The new bill is read from the start of the firm's bills.
        Types.BillInfo.Builder saved = BusinessLogic.get().store().firm().bills.get(0);
        assertEquals("23", saved.getName());
        assertEquals(21, saved.getContractorId());
        // A position taken from the stock is saved with the type Good.
        assertEquals(Types.DocItemType.Good, saved.getDocItems(0).getType());
        assertEquals(550, saved.getSumWithNDS(), 0.001);
    }

    @Test
    public void aGoodsSearchShowsAFullPageOfMatches() {
        AndroidHost host = Ui.signIn();
        String[] notebooks = new String[20];
        for (int i = 0; i < notebooks.length; i++) {
            notebooks[i] = "Тетрадь " + (i + 1);
        }
        // Twenty goods with no stock, named Тетрадь 1 to Тетрадь 20, all match the search.
        BillsInStore.goodsWithoutStock(notebooks);
        Ui.click(host, R.id.accounts_layout);
        Ui.await(host, 2000);
        Ui.click(host, R.id.fab_create_bill);
        Ui.click(host, R.id.layout_add_position);
        Ui.await(host, 1000);

        Ui.menu(host, R.id.search_position);
        Ui.type(host, R.id.search_edittext, "тетрадь");
        Ui.await(host, 1000);
        // All 20 matches are shown in the result list.
        assertEquals(20, ((ListView) Ui.view(host, R.id.listview_search)).getAdapter().getCount());
    }

    @Test
    public void aPositionIsEditedThenDeleted() {
        AndroidHost host = openBill22Editor();
        Ui.tapRow(host, R.id.recyclerView_bills_open_edit, 0);
        host.back();
        // Opening the editor, going back and opening it again sets up the case the next comment
        // describes.
        Ui.tapRow(host, R.id.recyclerView_bills_open_edit, 0);
        assertEquals("Доставка по городу", Ui.text(host, R.id.name_position));
        // A refused count is told once, by this editor alone, not by the one left before.
        int toasts = ShadowToast.shownToastCount();
        Ui.type(host, R.id.count_position, "0");
        Ui.menu(host, R.id.action_done_bill);
        // Exactly one new toast is shown for the refused count.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Укажите количество и цену позиции", ShadowToast.getTextOfLatestToast());
        Ui.type(host, R.id.count_position, "3");
        // Spinner position 2 is the 10% rate, which is saved as Nds10.
        choose(host, R.id.rate_nds_position, 2);
        Ui.menu(host, R.id.action_done_bill);

        // 3 × 800,00 = 2400,00, and the 10% NDS inside it is 2400 × 10 / 110 = 218,18.
        assertTrue(host.texts().containsAll(asList("3,00 шт × 800,00", "2400,00", "218,18")));
        Types.DocItem edited = bill22().getDocItems(0);
        assertEquals(3, edited.getCount(), 0);
        assertEquals(Types.NdsType.Nds10, edited.getNdsType());
        assertEquals(Types.DocItemType.Service, edited.getType());

        Ui.tapRow(host, R.id.recyclerView_bills_open_edit, 0);
        Ui.click(host, R.id.delete_position);

        assertEquals(BillsOpenEditActivity.class, host.front().getClass());
        // After the only position is deleted, the list is empty and the total falls to 0,00.
        assertEquals(0, Ui.rows(host, R.id.recyclerView_bills_open_edit));
        assertEquals("0,00", Ui.text(host, R.id.sum_itogo));
        assertEquals(0, bill22().getDocItemsCount());
    }

    @Test
    public void aPositionOfABillWithoutNdsOpensFromTheBill() {
        AndroidHost host = openBillsList();
        Ui.clickText(host, "ООО «Василёк»");
        // Tapping the first row of that bill opens the position editor directly.
        Ui.tapRow(host, R.id.recyclerView, 0);

        assertEquals(EditPositionBillsActivity.class, host.front().getClass());
        assertEquals("Картридж для принтера", Ui.text(host, R.id.name_position));
    }

    @Test
    public void aCountOrPriceTheInputFilterRefusesIsNotTaken() {
        AndroidHost host = openBill22Editor();
        Ui.tapRow(host, R.id.recyclerView_bills_open_edit, 0);

        // Keys are sent one at a time, so the field's input filter judges each key as it comes.
        Ui.typeKeys(host, R.id.count_position, "12345678");
        Ui.typeKeys(host, R.id.price_without_nds, "1,12345");

        // The eighth digit before the point and the fifth after it are not taken.
        assertEquals("1234567", Ui.text(host, R.id.count_position));
        // The comma entered is shown as a point in the field.
        assertEquals("1.1234", Ui.text(host, R.id.price_without_nds));
        // The sum is count × price with nothing added: 1234567 × 1,1234 = 1386912,5678, shown as
        // 1386912,57.
        assertEquals("1386912,57", Ui.text(host, R.id.sum_with_nds));
    }

    @Test
    public void aUnitIsPickedFromThePagedListOrBySearch() {
        AndroidHost host = openUnits();
        assertEquals(20, Ui.rows(host, R.id.recyclerView_unit));
        ((RecyclerView) Ui.view(host, R.id.recyclerView_unit)).scrollBy(0, 20000);
        Ui.await(host, 2000);
        // After scrolling and waiting, the unit list has paged from 20 rows to 24.
        assertEquals(24, Ui.rows(host, R.id.recyclerView_unit));

        Ui.menu(host, R.id.search_units);
        Ui.type(host, R.id.search_edittext, "литр");
        Ui.await(host, 1000);
        ListView found = Ui.view(host, R.id.listview_search);
        assertEquals(1, found.getAdapter().getCount());
        // Tapping the single match closes the unit list and puts the unit into the position
        // editor.
        found.getChildAt(0).performClick();
        host.settle();

        assertEquals(EditPositionBillsActivity.class, host.front().getClass());
        assertEquals("Литр", Ui.text(host, R.id.unit_position));
    }

    @Test
    public void aUnitSearchWithNoMatchShowsAnEmptyResult() throws InterruptedException {
        AndroidHost host = openUnits();

        Ui.menu(host, R.id.search_units);
        Ui.type(host, R.id.search_edittext, "парсек");
        Ui.await(host, 1000);

        assertEquals(UnitsActivity.class, host.front().getClass());
        // An empty search stays on the unit list and shows an empty result list.
        assertEquals(0, ((ListView) Ui.view(host, R.id.listview_search)).getAdapter().getCount());

        // A search made while the next page is asked for leaves the list its page.
        ((RecyclerView) Ui.view(host, R.id.recyclerView_unit)).scrollBy(0, 20000);
        // The main looper is moved 950 ms ahead, which is enough to start the page request, before
        // the search text is set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(950));
        ((TextView) Ui.view(host, R.id.search_edittext)).setText("литр");
        // Real time passes here in addition to looper time, before the host settles.
        Thread.sleep(1000);
        host.settle();
        // Both results hold: the page arrived (24 rows) and the search found its one unit.
        assertEquals(24, Ui.rows(host, R.id.recyclerView_unit));
        assertEquals(1, ((ListView) Ui.view(host, R.id.listview_search)).getAdapter().getCount());
    }

    private static AndroidHost openBillsList() {
        AndroidHost host = Ui.signIn();
        Ui.click(host, R.id.accounts_layout);
        // The bills list loads after a delay, so the test waits before using it.
        Ui.await(host, 2000);
        return host;
    }

    private static AndroidHost openBill22Editor() {
        AndroidHost host = openBillsList();
        // Tapping the bottom wrapper opens the bill, and the edit menu item then opens its editor.
        Ui.click(host, R.id.bottom_wrapper);
        Ui.menu(host, R.id.action_edit);
        return host;
    }

    private static AndroidHost openUnits() {
        AndroidHost host = openBill22Editor();
        Ui.tapRow(host, R.id.recyclerView_bills_open_edit, 0);
        // The unit field of the first position's editor opens the unit list.
        Ui.click(host, R.id.layout_unit);
        assertEquals(UnitsActivity.class, host.front().getClass());
        return host;
    }

    private static void choose(AndroidHost host, int spinnerId, int position) {
        ((Spinner) Ui.view(host, spinnerId)).setSelection(position);
        // Settling lets the spinner's selection listener run before the next step.
        host.settle();
    }

    private static Types.BillInfo.Builder bill22() {
        for (Types.BillInfo.Builder bill : BusinessLogic.get().store().firm().bills) {
            // Looks the bill up by its id, 62, among the firm's bills, and fails with an
            // AssertionError when it is not there.
            if (bill.getId() == 62) {
                return bill;
            }
        }
        throw new AssertionError("no bill 62");
    }
}
