/*
 * Declares a units store: a whole-list save and read, plus a text search.
 */
package org.evrania.business.main.repository;

import java.util.ArrayList;

import org.evrania.business.main.dto.UnitsDTO;

public interface UnitsRepositoryInterface {

    ArrayList<UnitsDTO> getUnits();
    void saveUnits(ArrayList<UnitsDTO> unitsList);
    ArrayList<UnitsDTO> search(String searchText);

}
