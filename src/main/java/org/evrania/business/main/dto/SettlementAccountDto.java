/*
 * Describes one settlement account of a firm, with its bank's name, address and id and a primary
 * flag. The nested CREATOR class builds these from a ModelGetSettlementAccounts response, keeping
 * response order and dropping accounts the server marks as deleted. Deleted accounts are dropped,
 * and the builder never sets isDeleted or firmId. So every DTO it returns has isDeleted false and
 * firmId 0 until a caller sets them.
 */
package org.evrania.business.main.dto;

import java.io.Serializable;
import java.util.ArrayList;

import org.evrania.ui.connectivitylayer.Types;

public class SettlementAccountDto implements Serializable {
    private String bankName;
    private String settlementNumber;
    private String bankAddress;
    private int bankId;
    private int firmId;
    private int settlementAccountId;
    private boolean isPrimary;
    private boolean isDeleted;

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getSettlementNumber() {
        return settlementNumber;
    }

    public void setSettlementNumber(String settlementNumber) {
        this.settlementNumber = settlementNumber;
    }

    public String getBankAddress() {
        return bankAddress;
    }

    public void setBankAddress(String bankAddress) {
        this.bankAddress = bankAddress;
    }

    public int getBankId() {
        return bankId;
    }

    public void setBankId(int bankId) {
        this.bankId = bankId;
    }

    public int getFirmId() {
        return firmId;
    }

    public void setFirmId(int firmId) {
        this.firmId = firmId;
    }

    public int getSettlementAccountId() {
        return settlementAccountId;
    }

    public void setSettlementAccountId(int settlementAccountId) {
        this.settlementAccountId = settlementAccountId;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public boolean isPrimary() {
        return isPrimary;
    }

    public void setPrimary(boolean primary) {
        isPrimary = primary;
    }

    /**
     * Groups the static factory methods; it keeps no state and implements no interface.
     */
    public static class CREATOR {
        /**
         * Each item is converted before its deleted flag is checked, and only non-deleted ones are
         * added. For example, three items where the second is deleted give a two-element list
         * holding the first and third. An empty response gives an empty list.
         */
        public static ArrayList<SettlementAccountDto> buildSettlementList(Types.ModelGetSettlementAccounts response){
            ArrayList<SettlementAccountDto>result = new ArrayList<>();
            for (int i = 0; i < response.getItemsCount(); i++) {
                Types.SettlementAccountInfo c = response.getItemsList().get(i);
                SettlementAccountDto settlementAccount = buildSettlementAccountsWithBalance(c);
                if (!c.getIsDeleted()) {
                    result.add(settlementAccount);

                }
            }
            return result;
        }
        /**
         * Copies the number, the id (into settlementAccountId), the bank name, bank id and bank
         * address, and the primary flag. It is package-private, so only code in this package can
         * call it directly.
         */
        static SettlementAccountDto buildSettlementAccountsWithBalance(Types.SettlementAccountInfo c) {
            SettlementAccountDto settlementAccount = new SettlementAccountDto();
            settlementAccount.setSettlementNumber(c.getSettlementNumber());
            settlementAccount.setSettlementAccountId(c.getId());
            settlementAccount.setBankName(c.getBankName());
            settlementAccount.setBankId(c.getBankId());
            settlementAccount.setBankAddress(c.getBankAddress());
            settlementAccount.setPrimary(c.getIsPrimary());
            return settlementAccount;

        }

    }


}
