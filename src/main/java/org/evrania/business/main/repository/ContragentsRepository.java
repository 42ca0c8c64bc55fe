/*
 * Keeps one shared in-memory list of contragents that callers replace whole and search by name.
 */
package org.evrania.business.main.repository;

import java.util.ArrayList;

import org.evrania.business.main.dto.ContragentsDTO;

public class ContragentsRepository implements IContragentsRepository {

  private static ContragentsRepository contragentsRepository;
  /**
   * Null until saveData is called; getData and search both treat null as an empty list.
   */
  private ArrayList<ContragentsDTO> contragents;

  private ContragentsRepository() {}

  public static ContragentsRepository getRepo() {
    if (contragentsRepository == null) {
      contragentsRepository = new ContragentsRepository();
    }
    return contragentsRepository;
  }

  @Override
  public ArrayList<ContragentsDTO> getData() {
    return contragents != null ? contragents : new ArrayList<ContragentsDTO>();
  }

  @Override
  public ArrayList<ContragentsDTO> search(String searchText) {
    ArrayList<ContragentsDTO> searchResult = new ArrayList<>();

    if (contragents == null) {
      return searchResult;
    }

    for (ContragentsDTO contragent : contragents) {
      // Case-insensitive match on the name. The loop runs over the whole list but adds at most
      // five, so "co" over seven matching names returns the first five in list order.
      if (contragent.getName().toLowerCase().contains(searchText.toLowerCase())
          && searchResult.size() < 5) {
        searchResult.add(contragent);
      }
    }

    return searchResult;
  }

  @Override
  public void saveData(ArrayList<ContragentsDTO> data) {
    contragents = data;
  }
}
