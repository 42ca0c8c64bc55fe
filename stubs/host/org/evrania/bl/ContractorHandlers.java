/*
 * Business-logic stand-in: contragents of the signed-in firm and the banks directory (see
 * BusinessLogic).
 */
package org.evrania.bl;

import org.evrania.ui.connectivitylayer.Types;

import java.util.ArrayList;
import java.util.List;

final class ContractorHandlers {

    private ContractorHandlers() {
    }

    static void register(BusinessLogic bl) {
        bl.on(Types.ModelGetContractors.class, (request, store) -> {
            Store.Firm firm = store.firm();
            if (firm == null) {
                return BusinessLogic.notSignedIn(request);
            }
            List<Types.ContractorInfo> found = new ArrayList<>();
            for (Types.ContractorInfo.Builder contractor : firm.contractors) {
                if (Store.matches(request.getTextFilter(), contractor.getName(), contractor.getInn())) {
                    found.add(contractor.build());
                }
            }
            return request.toBuilder().clearItems()
                    .addAllItems(Store.page(found, request.getPageFrom(), request.getPageTo())).build();
        });

        bl.on(Types.ModelContractor.class, (request, store) -> {
            Store.Firm firm = store.firm();
            if (firm == null) {
                return BusinessLogic.notSignedIn(request);
            }
            Types.ContractorInfo.Builder contractor = contractor(firm, request.getId());
            if (contractor == null) {
                return BusinessLogic.error(request.toBuilder(), BusinessLogic.NOT_FOUND, "Контрагент не найден");
            }
            return request.toBuilder().setContractor(contractor).build();
        });

        bl.on(Types.ModelContractorModify.class, (request, store) -> {
            Store.Firm firm = store.firm();
            if (firm == null) {
                return BusinessLogic.notSignedIn(request);
            }
            Types.ContractorInfo sent = request.getContractor();
            if (sent.getName().trim().isEmpty()) {
                return BusinessLogic.error(request.toBuilder(), BusinessLogic.NOT_FOUND, "Не указано наименование");
            }
            Types.ContractorInfo.Builder contractor;
            if (sent.getId() == 0) {
                contractor = sent.toBuilder().setId(store.nextId());
                firm.contractors.add(0, contractor);
            } else {
                contractor = contractor(firm, sent.getId());
                if (contractor == null) {
                    return BusinessLogic.error(request.toBuilder(), BusinessLogic.NOT_FOUND, "Контрагент не найден");
                }
                contractor.clear().mergeFrom(sent);
            }
            return request.toBuilder().setContractor(contractor).build();
        });

        bl.on(Types.ModelContractorDelete.class, (request, store) -> {
            Store.Firm firm = store.firm();
            if (firm == null) {
                return BusinessLogic.notSignedIn(request);
            }
            Types.ContractorInfo.Builder contractor = contractor(firm, request.getId());
            if (contractor == null) {
                return BusinessLogic.error(request.toBuilder(), BusinessLogic.NOT_FOUND, "Контрагент не найден");
            }
            firm.contractors.remove(contractor);
            return request;
        });

        bl.on(Types.ModelBanksList.class, (request, store) -> {
            List<Types.BankInfo> found = new ArrayList<>();
            for (Types.BankInfo bank : store.banks) {
                if (Store.matches(request.getTextFilter(), bank.getName(), bank.getBik())) {
                    found.add(bank);
                }
            }
            return request.toBuilder().clearItems()
                    .addAllItems(Store.page(found, request.getPageFrom(), request.getPageTo())).build();
        });
    }

    static Types.ContractorInfo.Builder contractor(Store.Firm firm, int id) {
        for (Types.ContractorInfo.Builder contractor : firm.contractors) {
            if (contractor.getId() == id) {
                return contractor;
            }
        }
        return null;
    }
}
