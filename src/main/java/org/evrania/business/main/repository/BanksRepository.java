/*
 * Keeps one shared in-memory list of banks that callers replace whole and search by name.
 */
package org.evrania.business.main.repository;

import java.util.ArrayList;

import org.evrania.business.main.dto.BanksDTO;

public class BanksRepository implements  BanksInterface{


    private  static BanksRepository repository;
    private ArrayList<BanksDTO> banksList = new ArrayList<>();

    private BanksRepository() {
    }

    /**
     * Creates the single instance on the first call; later calls return the same object.
     */
    public static BanksRepository getRepos() {
        if (repository == null) {
            repository = new BanksRepository();
        }
        return repository;
    }

    @Override
    public ArrayList<BanksDTO> getBanks() {
        return banksList == null ? new ArrayList<BanksDTO>() :banksList;
    }

    @Override
    public void saveBanks(ArrayList<BanksDTO> banksList) {
        // Stores the reference itself, so later edits to the caller's list show up here.
        this.banksList = banksList;
    }

    @Override
    public ArrayList<BanksDTO> search(String searchText) {
        ArrayList<BanksDTO> searchResult = new ArrayList<>();

        for (BanksDTO bank : banksList) {
            // Case-insensitive, so "BAN" matches "Alpha Bank"; only the first five matches in list
            // order are kept.
            if (bank.getBankName().toLowerCase().contains(searchText.toLowerCase()) && searchResult.size() < 5) {
                searchResult.add(bank);
            }
        }

        return searchResult;

    }

}
