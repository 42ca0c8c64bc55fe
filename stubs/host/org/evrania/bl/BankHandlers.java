/*
 * Business-logic stand-in: the signed-in firm's settlement accounts, their balances and
 * operations (see BusinessLogic).
 */
package org.evrania.bl;

import org.evrania.ui.connectivitylayer.Types;

import java.util.ArrayList;
import java.util.List;

final class BankHandlers {

    /** Code answered for an account without a bank or a number (NewSettlementAccountActivity checks it). */
    static final int REQUIRED_FIELDS = 1900;

    private BankHandlers() {
    }

    static void register(BusinessLogic bl) {
        bl.on(Types.ModelGetSettlementAccounts.class, (request, store) -> {
            Store.Firm firm = store.firm();
            if (firm == null) {
                return BusinessLogic.notSignedIn(request);
            }
            Types.ModelGetSettlementAccounts.Builder answer = request.toBuilder().clearItems();
            for (Types.SettlementAccountInfo.Builder account : firm.settlementAccounts) {
                answer.addItems(account);
            }
            return answer.build();
        });

        bl.on(Types.ModelGetSettlementAccountsWithBalance.class, (request, store) -> {
            Store.Firm firm = store.firm();
            if (firm == null) {
                return BusinessLogic.notSignedIn(request);
            }
            Types.ModelGetSettlementAccountsWithBalance.Builder answer = request.toBuilder().clearItems();
            for (Types.SettlementAccountInfo.Builder account : firm.settlementAccounts) {
                if (account.getIsDeleted()) {
                    continue;
                }
                List<Types.OperationInfo> operations = firm.operations.get(account.getId());
                Types.SettlementAccountInfoWithBalance.Builder item = Types.SettlementAccountInfoWithBalance.newBuilder()
                        .setId(account.getId())
                        .setSettlementNumber(account.getSettlementNumber())
                        .setBankName(account.getBankName())
                        .setBalance(balance(operations))
                        .setBankIntegrationStatus(firm.integration.get(account.getId()));
                // Every card shows a date: the newest operation's, or now for an account without any.
                item.setLastBankStatementDate(operations.isEmpty() ? Store.date(System.currentTimeMillis())
                        : operations.get(0).getOperationDate());
                answer.addItems(item);
            }
            return answer.build();
        });

        // The app puts the account's number into settlementNumber; the filter proper is textFilter.
        bl.on(Types.ModelGetSettlementAccountOperations.class, (request, store) -> {
            Store.Firm firm = store.firm();
            if (firm == null) {
                return BusinessLogic.notSignedIn(request);
            }
            Types.SettlementAccountInfo.Builder account = account(firm, request.getId());
            if (account == null || account.getIsDeleted()
                    || !Store.matches(request.getSettlementNumber(), account.getSettlementNumber())) {
                return BusinessLogic.error(request.toBuilder(), BusinessLogic.NOT_FOUND, "Расчётный счёт не найден");
            }
            List<Types.OperationInfo> found = new ArrayList<>();
            for (Types.OperationInfo operation : firm.operations.get(account.getId())) {
                if (Store.matches(request.getTextFilter(), operation.getOperationName(),
                        operation.getDocumentNumber(), operation.getDestinationDescription())) {
                    found.add(operation);
                }
            }
            return request.toBuilder().clearItems()
                    .addAllItems(Store.page(found, request.getPageFrom(), request.getPageTo())).build();
        });

        bl.on(Types.ModelSaveSettlementAccount.class, (request, store) -> {
            Store.Firm firm = store.firm();
            if (firm == null) {
                return BusinessLogic.notSignedIn(request);
            }
            Types.SettlementAccountInfo info = request.getSettlementAccountInfo();
            if (info.getBankId() == 0 || info.getBankName().trim().isEmpty()
                    || info.getSettlementNumber().trim().isEmpty()) {
                return BusinessLogic.error(request.toBuilder(), REQUIRED_FIELDS, "Укажите банк и номер счёта");
            }
            Types.SettlementAccountInfo.Builder account;
            if (info.getId() == 0) {
                account = info.toBuilder().setId(store.nextId());
                firm.settlementAccounts.add(account);
                firm.integration.put(account.getId(), Types.BankIntegrationStatus.IntegrationStatusUnknown);
                firm.operations.put(account.getId(), new ArrayList<>());
            } else {
                account = account(firm, info.getId());
                if (account == null || account.getIsDeleted()) {
                    return BusinessLogic.error(request.toBuilder(), BusinessLogic.NOT_FOUND, "Расчётный счёт не найден");
                }
                account.clear().mergeFrom(info);
            }
            account.setFirmId(firm.requisites.getFirmId());
            if (account.getIsPrimary()) {
                for (Types.SettlementAccountInfo.Builder other : firm.settlementAccounts) {
                    other.setIsPrimary(other == account);
                }
            }
            return request.toBuilder().setSettlementAccountInfo(account).build();
        });

        bl.on(Types.ModelDeleteSettlementAccount.class, (request, store) -> {
            Store.Firm firm = store.firm();
            if (firm == null) {
                return BusinessLogic.notSignedIn(request);
            }
            Types.SettlementAccountInfo.Builder account = account(firm, request.getId());
            if (account == null || account.getIsDeleted()) {
                return BusinessLogic.error(request.toBuilder(), BusinessLogic.NOT_FOUND, "Расчётный счёт не найден");
            }
            // Kept, marked deleted (bills may still name it): the balance list leaves it out, and the
            // plain list carries the flag, which the app filters on.
            account.setIsDeleted(true).setIsPrimary(false);
            return request;
        });

        bl.on(Types.ModelGetAllBankStatement.class, (request, store) -> {
            Store.Firm firm = store.firm();
            if (firm == null) {
                return BusinessLogic.notSignedIn(request);
            }
            firm.statementRequests.add(System.currentTimeMillis());
            return request;
        });
    }

    static Types.SettlementAccountInfo.Builder account(Store.Firm firm, int id) {
        for (Types.SettlementAccountInfo.Builder account : firm.settlementAccounts) {
            if (account.getId() == id) {
                return account;
            }
        }
        return null;
    }

    /** Incoming operations add to the balance; outgoing ones and moves to other accounts take from it. */
    static double balance(List<Types.OperationInfo> operations) {
        double balance = 0;
        for (Types.OperationInfo operation : operations) {
            balance += operation.getType() == Types.OperationType.IncomeOperation ? operation.getSum() : -operation.getSum();
        }
        return balance;
    }
}
