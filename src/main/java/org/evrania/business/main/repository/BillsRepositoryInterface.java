/*
 * Declares a bill store with several lists that are saved separately, one saved bill, paid and
 * not-paid views, and a text search. In BillsRepository the filters and search read the list given
 * to saveSomeBills.
 */
package org.evrania.business.main.repository;

import java.util.ArrayList;

import org.evrania.business.main.dto.BillsModelDTO;

public interface BillsRepositoryInterface {

    ArrayList<BillsModelDTO> getFilteredBills();
    ArrayList<BillsModelDTO> getPaidBills();
    ArrayList<BillsModelDTO> getNotPaidBills();
    ArrayList<BillsModelDTO> getTotalBills();
    ArrayList<BillsModelDTO> getAllBills();
    ArrayList<BillsModelDTO> search(String searchText);
    void saveSomeBills(ArrayList<BillsModelDTO> billsList);
    void saveBill(BillsModelDTO billsModelDTO);
    void saveTotalBills(ArrayList<BillsModelDTO> billsList);
    void saveAllBills(ArrayList<BillsModelDTO> allBills);
}
