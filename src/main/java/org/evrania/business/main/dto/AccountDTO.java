/*
 * Turns settlement accounts with balances from a server response into serializable AccountDTO
 * objects. The list builder calls build once per response item and keeps the list ordered newest
 * first by last bank statement date. Three string fields start with fixed defaults that build
 * never changes, and the name and amount fields shown by toString are set only through setters.
 */
package org.evrania.business.main.dto;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.evrania.business.main.utils.DateTimeUtils;
import org.evrania.ui.connectivitylayer.Types;

public class AccountDTO implements Serializable {
    private int id;
    private String nameBank;
    private Calendar dateBank;
    private String paymentBank;
    private Types.BankIntegrationStatus integrationBank;
    /**
     * These three defaults stay in place unless a setter replaces them; build leaves them alone.
     */
    private String nakladnie = "35";
    private String acts = "39";
    private String accounts = "47";

    /**
     * build stores the account balance here.
     */
    private double cardAccount;
    private String nameAccount;
    private double account;

    private String settlementNumber;
    private int settlementAccountId;


    public AccountDTO() {
    }



    /**
     * Returns an empty list when the response has no items; the Context is only passed on to
     * build.
     */
    public static ArrayList<AccountDTO> buildAccountWithBalance(Context context, Types.ModelGetSettlementAccountsWithBalance response) {
        ArrayList<AccountDTO> accountDTOList = new ArrayList<>();
        for (int i = 0; i< response.getItemsCount(); i++) {
            Types.SettlementAccountInfoWithBalance c = response.getItemsList().get(i);
            AccountDTO accountDTO = AccountDTO.build(context, c);
            accountDTOList.add(accountDTO);
            // The sort runs again after every add, so the list is in order at every step and when
            // returned. It sorts descending by epoch milliseconds: dates of 2000 and 1000 ms give
            // 2000 first, and equal times compare as 0. A null date on any element would throw
            // NullPointerException here.
            Collections.sort(accountDTOList, (o1, o2) -> o1.getDateBank().getTime().getTime() == o2.getDateBank().getTime().getTime() ? 0 :
                    o1.getDateBank().getTime().getTime()  > o2.getDateBank().getTime().getTime() ? -1 : 1);
        }
        return accountDTOList;
    }

    /**
     * The settlement number is written to both paymentBank and settlementNumber, and the item id
     * to both id and settlementAccountId. So each pair holds the same value until a setter changes
     * one of them.
     */
    public static AccountDTO build (Context context, Types.SettlementAccountInfoWithBalance c) {
        AccountDTO accountDTO = new AccountDTO();
        accountDTO.setCardAccount(c.getBalance());
        accountDTO.setNameBank(c.getBankName());
        // The server date-time is converted to a Calendar, which the list builder's sort reads.
        accountDTO.setDateBank(DateTimeUtils.buildCalendarFromDateTime(c.getLastBankStatementDate()));
        accountDTO.setIntegrationBank(c.getBankIntegrationStatus());
        accountDTO.setPaymentBank(c.getSettlementNumber());
        accountDTO.setSettlementNumber(c.getSettlementNumber());
        accountDTO.setSettlementAccountId(c.getId());
        accountDTO.setId(c.getId());
        return accountDTO;
    }

    public String getSettlementNumber() {
        return settlementNumber;
    }

    public void setSettlementNumber(String settlementNumber) {
        this.settlementNumber = settlementNumber;
    }

    public int getSettlementAccountId() {
        return settlementAccountId;
    }

    public void setSettlementAccountId(int settlementAccountId) {
        this.settlementAccountId = settlementAccountId;
    }

    public String getPaymentBank() {
        return paymentBank;
    }

    public void setPaymentBank(String paymentBank) {
        this.paymentBank = paymentBank;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNakladnie() {
        return nakladnie;
    }

    public Calendar getDateBank() {
        return dateBank;
    }

    public void setDateBank(Calendar dateBank) {
        this.dateBank = dateBank;
    }

    public Types.BankIntegrationStatus getIntegrationBank() {
        return integrationBank;
    }

    public void setIntegrationBank(Types.BankIntegrationStatus integrationBank) {
        this.integrationBank = integrationBank;
    }

    public String getNameBank() {
        return nameBank;
    }

    public void setNameBank(String nameBank) {
        this.nameBank = nameBank;
    }

    public void setNakladnie(String nakladnie) {
        this.nakladnie = nakladnie;
    }

    public String getActs() {
        return acts;
    }

    public void setActs(String acts) {
        this.acts = acts;
    }


    public String getAccounts() {
        return accounts;
    }

    public void setAccounts(String accounts) {
        this.accounts = accounts;
    }


    public double getCardAccount() {
        return cardAccount;
    }

    public void setCardAccount(double cardAccount) {
        this.cardAccount = cardAccount;
    }

    public String getNameAccount() {
        return nameAccount;
    }

    public void setNameAccount(String nameAccount) {
        this.nameAccount = nameAccount;
    }

    public double getAccount() {
        return account;
    }

    public void setAccount(double account) {
        this.account = account;
    }

    /**
     * Only nameAccount and account are printed. build sets neither, so a built instance prints
     * null and 0.0 unless the setters were called.
     */
    @Override
    public String toString() {
        return "AccountDTO{" +
                "nameAccount='" + nameAccount + '\'' +
                ", account=" + account +
                '}';
    }

}
