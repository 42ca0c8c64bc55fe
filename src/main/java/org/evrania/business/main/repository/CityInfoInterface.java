/*
 * Declares a store that saves and returns a list of cities and a list of streets, both holding the
 * same element type.
 */
package org.evrania.business.main.repository;

import java.util.ArrayList;

import org.evrania.business.main.dto.CityInfoDTO;

public interface CityInfoInterface {

    void saveCity(ArrayList<CityInfoDTO> cityInfoDTOs);
    void saveStreet(ArrayList<CityInfoDTO> cityInfoDTOs);
    ArrayList<CityInfoDTO> getListStreet();
    ArrayList<CityInfoDTO> getListCity();
}
