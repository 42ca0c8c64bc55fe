package org.evrania.bl;

import org.evrania.ui.connectivitylayer.Types;

import java.util.ArrayList;
import java.util.List;

/** The signed-in firm's bills in the BL stand-in's store, for tests' setup and assertions. */
public final class BillsInStore {

    private BillsInStore() {
    }

    public static List<Types.BillInfo> all() {
        List<Types.BillInfo> list = new ArrayList<>();
        for (Types.BillInfo.Builder bill : BusinessLogic.get().store().firm().bills) {
            list.add(bill.build());
        }
        return list;
    }

    /** The firm has no bills yet. */
    public static void clear() {
        BusinessLogic.get().store().firm().bills.clear();
    }

    /** The firm keeps no stock, and the goods catalogue also holds these goods. */
    public static void goodsWithoutStock(String... names) {
        BusinessLogic.get().store().firm().stockEnabled = false;
        for (String name : names) {
            BusinessLogic.get().store().goods.add(Types.ServiceGoodInfo.newBuilder()
                    .setId(BusinessLogic.get().store().nextId()).setName(name).setType(Types.DocItemType.Good).build());
        }
    }

    /** A bill to the contragent made elsewhere (another device), numbered after the others. */
    public static void add(String contractorName) {
        List<Types.BillInfo.Builder> bills = BusinessLogic.get().store().firm().bills;
        int id = bills.stream().mapToInt(Types.BillInfo.Builder::getId).max().orElse(0) + 1;
        bills.add(0, Types.BillInfo.newBuilder().setId(id).setName(String.valueOf(id))
                .setContractorName(contractorName)
                .setBillDate(Store.date(System.currentTimeMillis()))
                .setPaymentStatus(Types.BillPaymentStatus.NotPaid));
    }
}
