/*
 * Keeps one shared in-memory list of contracts that callers replace whole and search by project
 * number.
 */
package org.evrania.business.main.repository;

import java.util.ArrayList;

import org.evrania.business.main.dto.ContractsDTO;

public class ContractsRepository implements ContractsRepositoryInterface {

  private  static ContractsRepository repository;
  private ArrayList<ContractsDTO> contractsList = new ArrayList<>();

  private ContractsRepository() {
  }

  public static ContractsRepository getRepos() {
    if (repository == null) {
      repository = new ContractsRepository();
    }
    return repository;
  }

  @Override
  public ArrayList<ContractsDTO> getContracts() {
    return contractsList == null ? new ArrayList<ContractsDTO>() : contractsList;
  }

  @Override
  public void saveContracts(ArrayList<ContractsDTO> contractsDTOs) {
    // Stores the caller's list by reference without copying it.
    contractsList = contractsDTOs;
  }

  @Override
  public ArrayList<ContractsDTO> search(String searchText) {

    ArrayList<ContractsDTO> searchResult = new ArrayList<>();

    // Unlike the name searches in the other repositories, every match is returned, with no limit
    // of five.
    for (ContractsDTO contracts : contractsList) {
      if (isContainsContractor(contracts, searchText)) {
        searchResult.add(contracts);
      }
    }
    return searchResult;
  }

  private boolean isContainsContractor(ContractsDTO contractor, String text) {
    // Case-sensitive substring test on the project number. An empty search text matches nothing,
    // even though every string contains the empty string.
    return contractor.getProjectNumberContract().contains(text) && !text.isEmpty();
  }
}
