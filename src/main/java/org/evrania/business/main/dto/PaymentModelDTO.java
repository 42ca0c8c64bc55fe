/*
 * Carries a document description and a settlement account id for a payment, with plain get and set
 * access. Both start as null and 0 until set.
 */
package org.evrania.business.main.dto;

import org.evrania.ui.connectivitylayer.Types;

public class PaymentModelDTO {

    private String documentDescription;
    private int settlementAccountId;

    public static PaymentModelDTO buildSettlementAccountsWithBalance(Types.SettlementAccountInfoWithBalance c) {
        PaymentModelDTO paymentModelDTO = new PaymentModelDTO();

        return paymentModelDTO;
    }


    public String getDocumentDescription() {
        return documentDescription;
    }

    public void setDocumentDescription(String documentDescription) {
        this.documentDescription = documentDescription;
    }


    public int getSettlementAccountId() {
        return settlementAccountId;
    }

    public void setSettlementAccountId(int settlementAccountId) {
        this.settlementAccountId = settlementAccountId;
    }
}
