/*
 * Holds one shared in-memory set of bill lists: a working list, a total list, a full list and one
 * selected bill. The paid and not-paid views are rebuilt from the working list on each call, and
 * search also runs over that list. The plain getters return an empty list in place of an unset
 * one. clearRepository empties the saved lists in place.
 */
package org.evrania.business.main.repository;

import java.util.ArrayList;

import org.evrania.business.main.dto.BillsModelDTO;
import org.evrania.ui.connectivitylayer.Types;

public  class BillsRepository implements  BillsRepositoryInterface{

    private BillsModelDTO bill;
    private static BillsRepository repository;
    /**
     * paidBillsList and notPaidBillsList are created once and refilled by their getters; the other
     * lists stay null until they are saved.
     */
    private ArrayList<BillsModelDTO> billsList,paidBillsList = new ArrayList<>(),notPaidBillsList= new ArrayList<>(),totalBills,allBills;


    private BillsRepository()
    {
    }

    public BillsModelDTO getBill() {
        return bill;
    }

    public static BillsRepository getRepos()
    {
        if(repository==null)
        {
            repository = new BillsRepository();
        }
        return repository;
    }


    @Override
    public ArrayList<BillsModelDTO> getFilteredBills() {
        return billsList==null ? new ArrayList<BillsModelDTO>() :billsList;
    }

    @Override
    public ArrayList<BillsModelDTO> getPaidBills() {
        // Clearing first keeps out bills from an earlier call. The same list object is returned
        // each time, so a later call changes the list an earlier caller still holds.
        paidBillsList.clear();
        for (int i = 0; i < billsList.size(); i++) {
            if( billsList.get(i).getPaymentStatus() == Types.BillPaymentStatus.Paid) {
                paidBillsList.add(billsList.get(i));
            }
        }
        return paidBillsList;
    }

    @Override
    public ArrayList<BillsModelDTO> getNotPaidBills() {
        // Reuses its list the same way getPaidBills does; a bill whose status is neither Paid nor
        // NotPaid appears in neither view.
        notPaidBillsList.clear();
        for (int i = 0; i <billsList.size(); i++) {
            if(billsList.get(i).getPaymentStatus() == Types.BillPaymentStatus.NotPaid) {
                notPaidBillsList.add(billsList.get(i));
            }
        }
        return notPaidBillsList;
    }


    @Override
    public ArrayList<BillsModelDTO> getTotalBills() {

        return totalBills != null ? totalBills : new ArrayList<BillsModelDTO>();
    }

    @Override
    public ArrayList<BillsModelDTO> getAllBills() {
        return allBills==null ? new ArrayList<BillsModelDTO>() :allBills;
    }

    @Override
    public ArrayList<BillsModelDTO> search(String searchText) {
        ArrayList<BillsModelDTO> searchBills = new ArrayList<>();

        // A null search text or an unset working list gives an empty result, and null bills are
        // skipped.
        if(searchText!=null)
        {
            if (billsList != null) {
                for (BillsModelDTO bills : billsList) {
                    if (bills != null)
                        try
                        {
                            // Matches the contractor name case-insensitively or the account number
                            // as typed. A bill whose name is null throws here; the exception is
                            // logged and that bill is skipped.
                            if(bills.getContractorName().toLowerCase().contains(searchText.toLowerCase()) && searchBills.size() < 5 ||
                                    bills.getAccountNumber().contains(searchText))
                            {
                                searchBills.add(bills);
                            }
                        }catch (NullPointerException e)
                        {
                            e.printStackTrace();
                        }
                }
            }
        }
        return searchBills;
    }

    @Override
    public void saveBill(BillsModelDTO bill) {
        this.bill=bill;
    }

    @Override
    public void saveSomeBills(ArrayList<BillsModelDTO> billsList) {
        this.billsList=billsList;
    }
    @Override
    public void saveTotalBills(ArrayList<BillsModelDTO> billsList) {
        this.totalBills=billsList;
    }
    @Override
    public void saveAllBills(ArrayList<BillsModelDTO> billsList) {
        this.allBills=billsList;
    }

    /**
     * The single saved bill is left as it is.
     */
    public void  clearRepository(){
        if(totalBills!=null){
            totalBills.clear();
        }
        if(allBills!=null){
            allBills.clear();
        }
        if(billsList!=null){
            billsList.clear();
        }
    }

}
