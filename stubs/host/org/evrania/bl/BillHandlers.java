/*
 * Business-logic stand-in: bill requests (see BusinessLogic): the signed-in firm's bills by
 * payment status, one bill, the draft of a new bill, saving and deleting, the document sums
 * computed from the items, sending a bill by e-mail, and the firm's contracts (projects).
 */
package org.evrania.bl;

import com.google.protobuf.Message;

import org.evrania.ui.connectivitylayer.Types;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

final class BillHandlers {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private BillHandlers() {
    }

    static void register(BusinessLogic bl) {
        bl.on(Types.ModelGetBills.class, (request, store) -> {
            Store.Firm firm = store.firm();
            if (firm == null) {
                return BusinessLogic.notSignedIn(request);
            }
            List<Types.BillInfo> found = new ArrayList<>();
            for (Types.BillInfo.Builder bill : firm.bills) {
                if (hasStatus(bill, request.getPaymentStatus())
                        && (request.getContractorId() == 0 || bill.getContractorId() == request.getContractorId())
                        && Store.matches(request.getTextFilter(), bill.getName(), bill.getContractorName())) {
                    found.add(priced(bill.build()));
                }
            }
            return request.toBuilder().clearItems()
                    .addAllItems(Store.page(found, request.getPageFrom(), request.getPageTo())).build();
        });

        bl.on(Types.ModelGetBill.class, (request, store) -> {
            Store.Firm firm = store.firm();
            if (firm == null) {
                return BusinessLogic.notSignedIn(request);
            }
            Types.BillInfo.Builder bill = bill(firm, request.getId());
            if (bill == null) {
                return notFound(request.toBuilder());
            }
            return request.toBuilder().setBill(priced(bill.build())).build();
        });

        bl.on(Types.ModelCreateBillDraft.class, (request, store) -> {
            Store.Firm firm = store.firm();
            if (firm == null) {
                return BusinessLogic.notSignedIn(request);
            }
            firm.draft = Types.BillInfo.newBuilder()
                    .setName(String.valueOf(nextNumber(firm)))
                    .setBillDate(Store.date(System.currentTimeMillis()))
                    .setPaymentStatus(Types.BillPaymentStatus.NotPaid)
                    .setNdsMode(Types.NdsMode.NdsInside);
            for (Types.SettlementAccountInfo.Builder account : firm.settlementAccounts) {
                if (account.getIsPrimary() && !account.getIsDeleted()) {
                    firm.draft.setSettlementAccountId(account.getId())
                            .setSettlementAccount(account.getSettlementNumber())
                            .setBankName(account.getBankName());
                }
            }
            return request.toBuilder().setBill(priced(firm.draft.build())).build();
        });

        bl.on(Types.ModelSaveBill.class, (request, store) -> {
            Store.Firm firm = store.firm();
            if (firm == null) {
                return BusinessLogic.notSignedIn(request);
            }
            Types.BillInfo sent = request.getBill();
            if (ContractorHandlers.contractor(firm, sent.getContractorId()) == null) {
                return BusinessLogic.error(request.toBuilder(), BusinessLogic.NOT_FOUND, "Выберите контрагента");
            }
            Types.BillInfo.Builder stored = bill(firm, sent.getId());
            if (stored == null && sent.getId() != 0) {
                return notFound(request.toBuilder());
            }
            // The app sends every field but the items: those were saved one by one on the bill.
            Types.BillInfo.Builder saved = sent.toBuilder();
            if (saved.getDocItemsCount() == 0 && stored != null) {
                saved.addAllDocItems(stored.getDocItemsList());
            }
            for (Types.SettlementAccountInfo.Builder account : firm.settlementAccounts) {
                if (account.getId() == saved.getSettlementAccountId()) {
                    saved.setBankName(account.getBankName());
                }
            }
            if (sent.getId() == 0) {
                saved.setId(store.nextId());
                for (int i = 0; i < saved.getDocItemsCount(); i++) {
                    saved.setDocItems(i, saved.getDocItems(i).toBuilder().setParentDocumentId(saved.getId()));
                }
            }
            saved = priced(saved.build()).toBuilder();
            if (sent.getId() == 0) {
                firm.bills.add(0, saved);
                firm.draft = null;
            } else {
                firm.bills.set(firm.bills.indexOf(stored), saved);
            }
            return request.toBuilder().setBill(saved).build();
        });

        bl.on(Types.ModelDeleteBill.class, (request, store) -> {
            Store.Firm firm = store.firm();
            if (firm == null) {
                return BusinessLogic.notSignedIn(request);
            }
            Types.BillInfo.Builder bill = bill(firm, request.getId());
            if (bill == null || request.getId() == 0) {
                return notFound(request.toBuilder());
            }
            firm.bills.remove(bill);
            return request;
        });

        bl.on(Types.ModelDocumentSums.class, (request, store) -> {
            Store.Firm firm = store.firm();
            if (firm == null) {
                return BusinessLogic.notSignedIn(request);
            }
            Types.BillInfo.Builder bill = bill(firm, request.getDocId());
            if (bill == null) {
                return notFound(request.toBuilder());
            }
            Types.BillInfo sums = priced(bill.clone().setIsNds(request.getNdsOn())
                    .setNdsMode(request.getNdsMode()).build());
            return request.toBuilder().setSum(sums.getSum()).setSumNDS(sums.getSumNDS())
                    .setSumWithNDS(sums.getSumWithNDS()).build();
        });

        bl.on(Types.ModelDocShare.class, (request, store) -> {
            Store.Firm firm = store.firm();
            if (firm == null) {
                return BusinessLogic.notSignedIn(request);
            }
            if (bill(firm, request.getDocId()) == null || request.getDocId() == 0) {
                return notFound(request.toBuilder());
            }
            if (request.getAddressesCount() == 0) {
                return BusinessLogic.error(request.toBuilder(), BusinessLogic.NOT_FOUND, "Укажите адрес e-mail");
            }
            for (String address : request.getAddressesList()) {
                if (!EMAIL.matcher(address.trim()).matches()) {
                    return BusinessLogic.error(request.toBuilder(), BusinessLogic.NOT_FOUND,
                            "Некорректный адрес e-mail: " + address);
                }
            }
            store.mails.add(request);
            return request;
        });

        bl.on(Types.ModelGetProjectsList.class, (request, store) -> {
            Store.Firm firm = store.firm();
            if (firm == null) {
                return BusinessLogic.notSignedIn(request);
            }
            List<Types.ProjectInfo> found = new ArrayList<>();
            for (Types.ProjectInfo project : firm.projects) {
                if (Store.matches(request.getTextFilter(), project.getNumber(), project.getName())) {
                    found.add(project);
                }
            }
            return request.toBuilder().clearItems()
                    .addAllItems(Store.page(found, request.getPageFrom(), request.getPageTo())).build();
        });
    }

    /** The bill with the id, the draft for id 0, or null. */
    static Types.BillInfo.Builder bill(Store.Firm firm, int id) {
        if (id == 0) {
            return firm.draft;
        }
        for (Types.BillInfo.Builder bill : firm.bills) {
            if (bill.getId() == id) {
                return bill;
            }
        }
        return null;
    }

    private static Message notFound(Message.Builder answer) {
        return BusinessLogic.error(answer, BusinessLogic.NOT_FOUND, "Счёт не найден");
    }

    private static boolean hasStatus(Types.BillInfo.Builder bill, Types.BillListStatus status) {
        switch (status) {
            case PaidBills:
                return bill.getPaymentStatus() == Types.BillPaymentStatus.Paid;
            case NotPaidBills:
                return bill.getPaymentStatus() != Types.BillPaymentStatus.Paid;
            default:
                return true;
        }
    }

    /** One more than the greatest numeric bill number. */
    private static int nextNumber(Store.Firm firm) {
        int last = 0;
        for (Types.BillInfo.Builder bill : firm.bills) {
            try {
                last = Math.max(last, Integer.parseInt(bill.getName().trim()));
            } catch (NumberFormatException e) {
                // a number the user typed freely does not take part in the numbering
            }
        }
        return last + 1;
    }

    /** The NDS rate of an item, in per cent. */
    static double rate(Types.NdsType type) {
        switch (type) {
            case Nds10:
                return 10;
            case Nds18:
                return 18;
            default:
                return 0;
        }
    }

    /**
     * The item with its sums: count times price, the NDS at the item's rate on top of it or
     * inside it, or none when the bill's NDS is off. Items with custom sums keep theirs.
     */
    static Types.DocItem priced(Types.DocItem item, boolean ndsOn, Types.NdsMode mode) {
        if (item.getIsCustomSums()) {
            return item;
        }
        double amount = round(item.getCount() * item.getPrice());
        double rate = ndsOn ? rate(item.getNdsType()) : 0;
        double sum = amount;
        double nds = 0;
        if (mode == Types.NdsMode.NdsTop) {
            nds = round(amount * rate / 100);
        } else if (mode == Types.NdsMode.NdsInside) {
            nds = round(amount * rate / (100 + rate));
            sum = round(amount - nds);
        }
        return item.toBuilder().setSum(sum).setSumNDS(nds).setSumWithNDS(round(sum + nds)).build();
    }

    /** The bill with its items' sums and its own, the totals of the items'. */
    static Types.BillInfo priced(Types.BillInfo bill) {
        Types.BillInfo.Builder builder = bill.toBuilder().clearDocItems();
        double sum = 0;
        double nds = 0;
        double total = 0;
        for (Types.DocItem item : bill.getDocItemsList()) {
            Types.DocItem priced = priced(item, bill.getIsNds(), bill.getNdsMode());
            builder.addDocItems(priced);
            sum += priced.getSum();
            nds += priced.getSumNDS();
            total += priced.getSumWithNDS();
        }
        return builder.setSum(round(sum)).setSumNDS(round(nds)).setSumWithNDS(round(total)).build();
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
