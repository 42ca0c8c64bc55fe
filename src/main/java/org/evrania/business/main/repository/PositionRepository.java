/*
 * Keeps one shared in-memory list of positions that grows by merging each saved list rather than
 * replacing it, with a search by position name.
 */
package org.evrania.business.main.repository;

import java.util.ArrayList;

import org.evrania.business.main.dto.PositionDTO;

public class PositionRepository implements PositionRepositoryInterface {

  private static PositionRepository repository;
  private ArrayList<PositionDTO> positionList = new ArrayList<>();

  private PositionRepository() {
  }

  public static PositionRepository getRepos() {

    if (repository == null) {
      repository = new PositionRepository();
    }
    return repository;
  }

  @Override
  public ArrayList<PositionDTO> getPosition() {
    return positionList == null ? new ArrayList<PositionDTO>() : positionList;
  }

  @Override
  public void savePosition(ArrayList<PositionDTO> positionDTOs) {

    // Pairs new and stored items by index and compares their ids. For stored ids [1,2] and new ids
    // [5,1], index 0 differs, so 5 is inserted at 0, giving [5,1,2]. Index 1 then finds equal ids
    // and sets the flag, which stays set, so nothing more is inserted.
    boolean isDuplicate = false;
    if (!positionList.isEmpty()) {
      for (int i = 0; i < positionDTOs.size(); i++) {
        try {
          if (positionList.get(i).getId() == positionDTOs.get(i).getId()) {
            isDuplicate = true;
          }
        } catch (IndexOutOfBoundsException e) {
          e.printStackTrace();
        }
        if (!isDuplicate) {
          positionList.add(i, positionDTOs.get(i));
        }
      }
    } else {
      // An empty store takes every new item in its given order.
      positionList.addAll(positionDTOs);
    }
  }

  /**
   * After this, the next save takes the plain addAll path.
   */
  public void clearAll() {
    positionList.clear();
  }

  @Override
  public ArrayList<PositionDTO> search(String searchText) {
    ArrayList<PositionDTO> searchResult = new ArrayList<>();

    for (PositionDTO positions : positionList) {
      // Null entries are skipped.
      if (positions != null) {
        if (positions.getNamePosition().toLowerCase().contains(
            searchText.toLowerCase()) || positions.getNamePosition().toUpperCase().contains(
            searchText.toUpperCase()) && searchResult.size() < 5) {
          searchResult.add(positions);
        }
      }
    }

    return searchResult;
  }
}
