/*
 * Declares a contract store: save the whole list, read it back, and search it by text.
 */
package org.evrania.business.main.repository;

import java.util.ArrayList;

import org.evrania.business.main.dto.ContractsDTO;

public interface ContractsRepositoryInterface {
    void saveContracts(ArrayList<ContractsDTO> contractsDTOs);
     ArrayList<ContractsDTO> getContracts();
    ArrayList<ContractsDTO> search(String searchText);
}
