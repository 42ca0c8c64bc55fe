/*
 * Declares a store for bank operations and for a list of accounts, with a selected account index
 * that is saved and read back, and a text search over the operations.
 */
package org.evrania.business.main.repository;

import java.util.ArrayList;

import org.evrania.business.main.dto.AccountDTO;
import org.evrania.business.main.dto.BanksOperationsDTO;

public interface BanksOperationsInterface {


    void saveBanksOperations(ArrayList<BanksOperationsDTO> banksOperationsList);

    ArrayList<BanksOperationsDTO> getBanksOperations();

    void saveAccountList(ArrayList<AccountDTO> accountList);
    ArrayList<BanksOperationsDTO> search(String searchText);
    ArrayList<AccountDTO> getListAccount();
    void saveAccountPosition(int position);
    int getAccountPosition();

}
