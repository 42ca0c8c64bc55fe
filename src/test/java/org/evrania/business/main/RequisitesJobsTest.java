/*
 * Robolectric tests that sign in through Ui, open the requisites screen from the drawer, and check
 * what it shows, what its editor saves or refuses, and what it sends by e-mail. Each test starts
 * from openRequisites, which leaves DetailsAccountActivity in front. storedRequisites reads the
 * firm's requisites builder out of the BusinessLogic store by reflection, so a test can check what
 * a save wrote, or left unchanged. The mail test reads the newest entry of the store's mail list
 * in the same way.
 */
package org.evrania.business.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.evrania.bl.BusinessLogic;
import org.evrania.business.main.ui.CityInfoActivity;
import org.evrania.business.main.ui.DetailsAccountActivity;
import org.evrania.business.main.ui.DetailsEditActivity;
import org.evrania.business.main.ui.R;
import org.evrania.business.main.ui.SendEmailActivity;
import org.evrania.host.AndroidHost;
import org.evrania.ui.connectivitylayer.Types;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Firm requisites: view (R1), edit with city/street lookup and save (R2), share by e-mail (R3). */
@RunWith(RobolectricTestRunner.class)
public class RequisitesJobsTest {

    /**
     * Asserting the front class here makes a failed drawer pick show up at this step rather than
     * later as a missing view.
     */
    private static AndroidHost openRequisites() {
        AndroidHost host = Ui.signIn();
        Ui.drawer(host, "Реквизиты");
        assertEquals(DetailsAccountActivity.class, host.front().getClass());
        return host;
    }

    /**
     * Calls the store's firm method and reads its requisites field by reflection; later tests read
     * it after a save or a refused save.
     */
    private static Types.FirmRequisitesInfo.Builder storedRequisites() {
        Object firm = ReflectionHelpers.callInstanceMethod(BusinessLogic.get().store(), "firm");
        return ReflectionHelpers.getField(firm, "requisites");
    }

    @Test
    public void drawerItemShowsTheFirmsRequisitesAndAccounts() {
        AndroidHost host = openRequisites();

        // texts.toString() as the first message prints every shown string on failure; contains
        // compares whole strings, so the expected address keeps the screen's exact spacing around
        // commas.
        List<String> texts = host.texts();
        assertTrue(texts.toString(), texts.contains("ООО «Ромашка»"));
        assertTrue(texts.contains("7701234567"));
        assertTrue(texts.contains("770101001"));
        assertTrue(texts.contains("125009, Москва, ул. Тверская ,дом  7,офис 12"));
        assertTrue(texts.contains("ПАО Сбербанк"));
        assertTrue(texts.contains("р/c 40702810500000054321"));
    }

    @Test
    public void editorPicksCityAndStreetWithPostIndexAndSaves() {
        AndroidHost host = openRequisites();
        Ui.menu(host, R.id.edit_details);
        assertEquals(DetailsEditActivity.class, host.front().getClass());
        // Both bank lists are handed over, the full one under its own key.
        assertNotNull(host.front().getIntent().getSerializableExtra(DetailsAccountActivity.BANKS_LIST));
        // The full list under BANKS_ALL_LIST must hold 25 entries and BANKS_LIST 20, so the two
        // keys carry different lists.
        assertEquals(25, ((List<?>) host.front().getIntent().getSerializableExtra(DetailsAccountActivity.BANKS_ALL_LIST)).size());
        assertEquals(20, ((List<?>) host.front().getIntent().getSerializableExtra(DetailsAccountActivity.BANKS_LIST)).size());

        Ui.click(host, R.id.details_edit_city);
        assertEquals(CityInfoActivity.class, host.front().getClass());
        // Typed key by key, every key sends a query; the list shows the last one's cities.
        Ui.typeKeys(host, R.id.search_edittext, "петер");
        // One row means only the reply to the last query, "петер", fills the list.
        assertEquals(1, Ui.rows(host, R.id.city_recyclerview));
        Ui.type(host, R.id.search_edittext, "петер");
        Ui.clickText(host, "Санкт-Петербург");
        // Picking a city fills the index field with that city's index.
        assertEquals("190000", ((EditText) Ui.view(host, R.id.details_edit_index)).getText().toString());

        Ui.click(host, R.id.details_edit_street);
        Ui.clickText(host, "Невский");
        assertTrue(host.texts().contains("пр-кт Невский"));
        // The street pick then replaces 190000 with 191025, so the index follows the latest
        // choice.
        assertEquals("191025", ((EditText) Ui.view(host, R.id.details_edit_index)).getText().toString());
        Ui.type(host, R.id.details_edit_phone, "+7(812)555-66-77");
        Ui.menu(host, R.id.save_details);

        assertEquals(DetailsAccountActivity.class, host.front().getClass());
        // The account screen must show the saved line with the new index and city, formatted as it
        // formats addresses.
        assertTrue(host.texts().contains("191025, Санкт-Петербург, ул. Невский ,дом  7,офис 12"));
        assertTrue(host.texts().contains("+7(812)555-66-77"));
        Types.AddressInfo address = storedRequisites().getAddressInfo();
        assertEquals("78000000000083500", address.getStreetInfo().getCode());
        assertEquals("Санкт-Петербург", address.getCityInfo().getFormalName());
    }

    @Test
    public void innOrKppOfTheWrongLengthIsRefusedByTheEditor() {
        AndroidHost host = openRequisites();
        Ui.menu(host, R.id.edit_details);

        // A five-digit INN must make the save show the required-fields toast.
        Ui.type(host, R.id.details_edit_inn, "77012");
        Ui.menu(host, R.id.save_details);
        assertEquals(host.front().getString(R.string.fill_requisites_required_fields), ShadowToast.getTextOfLatestToast());
        Ui.type(host, R.id.details_edit_inn, "7701234567");
        Ui.type(host, R.id.details_edit_kpp, "7701");
        // Reset so the next check cannot pass on the INN toast still being the latest.
        ShadowToast.reset();
        Ui.menu(host, R.id.save_details);

        assertEquals(host.front().getString(R.string.fill_requisites_required_fields), ShadowToast.getTextOfLatestToast());
        assertEquals(DetailsEditActivity.class, host.front().getClass());
        // The editor stays in front and the stored KPP keeps its old value, so a refused save
        // writes nothing.
        assertEquals("770101001", storedRequisites().getKpp());
    }

    @Test
    public void requisitesAreSharedByEmail() {
        AndroidHost host = openRequisites();
        Ui.click(host, R.id.send_email_details);
        assertEquals(SendEmailActivity.class, host.front().getClass());
        // The subject comes prefilled from the firm name.
        assertEquals("Реквизиты ООО «Ромашка»", ((EditText) Ui.view(host, R.id.payment_theme)).getText().toString());

        Ui.tapAndType(host, R.id.from_to_sendemail, "buh@partner.ru");
        Ui.menu(host, R.id.send_email);

        assertEquals(DetailsAccountActivity.class, host.front().getClass());
        // The newest mail is the last element of the store's list, the one just sent.
        List<?> mails = ReflectionHelpers.getField(BusinessLogic.get().store(), "mails");
        Types.ModelShareFirmRequisites mail = (Types.ModelShareFirmRequisites) mails.get(mails.size() - 1);
        assertEquals("buh@partner.ru", mail.getAddresses(0));
        assertEquals("Реквизиты ООО «Ромашка»", mail.getSubject());
        assertEquals(1, mail.getFirmId());
    }
}
