/*
 * Declares a contragent store with a whole-list save and read, and a text search.
 */
package org.evrania.business.main.repository;

import java.util.ArrayList;

import org.evrania.business.main.dto.ContragentsDTO;

public interface IContragentsRepository {

  ArrayList<ContragentsDTO> getData();

  void saveData(ArrayList<ContragentsDTO> data);

  ArrayList<ContragentsDTO> search(String searchText);
}
