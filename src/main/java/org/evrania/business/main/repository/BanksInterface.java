/*
 * Declares a store for a list of banks: callers save the whole list, read it back and search it by
 * text.
 */
package org.evrania.business.main.repository;

import java.util.ArrayList;

import org.evrania.business.main.dto.BanksDTO;

public interface BanksInterface {


    ArrayList<BanksDTO> getBanks();
    void saveBanks(ArrayList<BanksDTO> banksList);
    ArrayList<BanksDTO> search(String searchText);
}
