/*
 * Business-logic stand-in: the signed-in firm's settlement accounts, their balances and
 * operations (see BusinessLogic).
 */
package org.evrania.bl;

import org.evrania.ui.connectivitylayer.Types;

import java.util.List;

final class BankHandlers {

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
                List<Types.OperationInfo> operations = firm.operations.get(account.getId());
                Types.SettlementAccountInfoWithBalance.Builder item = Types.SettlementAccountInfoWithBalance.newBuilder()
                        .setId(account.getId())
                        .setSettlementNumber(account.getSettlementNumber())
                        .setBankName(account.getBankName())
                        .setBalance(balance(operations))
                        .setBankIntegrationStatus(firm.integration.get(account.getId()));
                if (!operations.isEmpty()) {
                    item.setLastBankStatementDate(operations.get(0).getOperationDate());
                }
                answer.addItems(item);
            }
            return answer.build();
        });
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
