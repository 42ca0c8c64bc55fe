package org.evrania.business.main.dto;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import org.evrania.ui.connectivitylayer.Types;

/**
 * Serializable copy of one bank from the bank list: id, name, address and BIK.
 */
public class BanksDTO implements Serializable {

    private int bankId;
    private String bankName;
    private String bankAddress;
    private String bik;

    /**
     * One entry per bank, in response order. An empty response gives an empty list.
     */
    public static ArrayList<BanksDTO> buildBanksList(Context context, Types.ModelBanksList response) {
        ArrayList<BanksDTO> result = new ArrayList<>();
        for (int i = 0; i < response.getItemsCount(); i++) {
            Types.BankInfo bankInfo = response.getItemsList().get(i);
            result.add(build(bankInfo));
        }
        return result;
    }

    private static BanksDTO build(Types.BankInfo bankInfo) {
        BanksDTO dto = new BanksDTO();
        dto.bankId = bankInfo.getId();
        dto.bankName = bankInfo.getName();
        dto.bankAddress = bankInfo.getAddress();
        dto.bik = bankInfo.getBik();
        return dto;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBik() {
        return bik;
    }

    public String getBankAddress() {
        return bankAddress;
    }

    public int getBankId() {
        return bankId;
    }
}
