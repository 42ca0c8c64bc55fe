/*
 * Declares a position store with a list read, a save, and a search by position name.
 */
package org.evrania.business.main.repository;

import java.util.ArrayList;

import org.evrania.business.main.dto.PositionDTO;

public interface PositionRepositoryInterface {

  ArrayList<PositionDTO> getPosition();

  void savePosition(ArrayList<PositionDTO> positionDTOs);

  ArrayList<PositionDTO> search(String positionNameSearch);

}
