/*
 * Keeps one shared in-memory list of units that callers replace whole and search by unit name.
 */
package org.evrania.business.main.repository;

import java.util.ArrayList;

import org.evrania.business.main.dto.UnitsDTO;

public class UnitsRepository implements UnitsRepositoryInterface {

    private  static UnitsRepository repository;
    private ArrayList<UnitsDTO> unitsList = new ArrayList<>();

    private UnitsRepository() {
    }

    public static UnitsRepository getRepos() {
        if (repository == null) {
            repository = new UnitsRepository();
        }
        return repository;
    }

    @Override
    public ArrayList<UnitsDTO> getUnits() {
        return unitsList == null ? new ArrayList<UnitsDTO>() :unitsList;
    }

    @Override
    public void saveUnits(ArrayList<UnitsDTO> unitsList) {
        // Keeps the caller's reference; saving null makes getUnits return a fresh empty list.
        this.unitsList = unitsList;
    }

    @Override
    public ArrayList<UnitsDTO> search(String searchText) {
        ArrayList<UnitsDTO> searchResult = new ArrayList<>();

        for (UnitsDTO units : unitsList) {
            // Case-insensitive substring test. Matches after the fifth are skipped, so the result
            // keeps list order.
            if (units.getNameUnit().toLowerCase().contains(searchText.toLowerCase()) && searchResult.size() < 5) {
                searchResult.add(units);
            }
        }

        return searchResult;
    }
}
