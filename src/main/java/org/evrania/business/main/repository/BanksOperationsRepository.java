/*
 * Holds one shared in-memory copy of bank operations, accounts and a few navigation values.
 * Callers save each list whole and read it back, and reads return an empty list instead of null.
 * Search scans the saved operations. The lists are kept by reference, so clearRepository also
 * empties the lists the callers passed in.
 */
package org.evrania.business.main.repository;

import java.util.ArrayList;

import org.evrania.business.main.dto.AccountDTO;
import org.evrania.business.main.dto.BanksOperationsDTO;

public class BanksOperationsRepository implements BanksOperationsInterface{


    private  static  BanksOperationsRepository repository;
    private String tagFragment,flag;
    private ArrayList<BanksOperationsDTO> banksOperationsList = new ArrayList<>();
    private ArrayList<AccountDTO> accountList;
    private int position;


    /**
     * Private, so getRepos is the only way to get the instance.
     */
    private BanksOperationsRepository()
    {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static BanksOperationsRepository getRepos()
    {
        if(repository==null)
        {
            repository = new BanksOperationsRepository();
        }
        return repository;
    }

    @Override
    public void saveBanksOperations(ArrayList<BanksOperationsDTO> banksOperationsList) {
        this.banksOperationsList = banksOperationsList;
    }

    @Override
    public ArrayList<BanksOperationsDTO> getBanksOperations() {
        // The field is null only after null was saved; a fresh empty list is returned then and is
        // not stored.
        return banksOperationsList==null ? new ArrayList<BanksOperationsDTO>() :banksOperationsList;
    }

    @Override
    public void saveAccountList(ArrayList<AccountDTO> accountList)
    {
        this.accountList=accountList;
    }
    @Override
    public ArrayList<BanksOperationsDTO> search(String searchText) {
        ArrayList<BanksOperationsDTO> searchResult = new ArrayList<>();

        if (banksOperationsList == null) {
            return searchResult;
        }

        for (BanksOperationsDTO banksOperation : banksOperationsList) {
            // Case-insensitive substring match on the operation name. The loop still runs over the
            // whole list but keeps at most five matches, in list order.
            if (banksOperation.getOperationName().toLowerCase().contains(searchText.toLowerCase()) && searchResult.size() < 5) {
                searchResult.add(banksOperation);
            }
        }

        return searchResult;
    }

    @Override
    public ArrayList<AccountDTO> getListAccount()
    {
        return accountList!=null ? accountList : new ArrayList<AccountDTO>();
    }

    @Override
    public void saveAccountPosition(int position)
    {
        this.position=position;
    }
    @Override
    public int getAccountPosition()
    {
        return position;
    }

    public void setTagFragment(String tagFragment) {
        this.tagFragment=tagFragment;
    }

    public String getTagFragment()
    {
        return tagFragment;
    }
    public void setClickNavigation(String flag){
        this.flag=flag;
    }

    public String getClickNavigation(){
        return flag;
    }

    /**
     * Empties the lists in place rather than dropping them; the position, tag and flag keep their
     * values.
     */
    public void clearRepository(){
        if(banksOperationsList!=null){
            banksOperationsList.clear();
        }
        if(accountList!=null){
            accountList.clear();
        }
    }

}
