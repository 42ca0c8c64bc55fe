/*
 * Keeps one shared holder for the last city list and the last street list that were saved.
 */
package org.evrania.business.main.repository;

import java.util.ArrayList;

import org.evrania.business.main.dto.CityInfoDTO;

public class CityInfoRepository implements CityInfoInterface{


    private  static CityInfoRepository infoRepository;

    /**
     * The last city list and the last street list saved, each null before its first save.
     */
    ArrayList<CityInfoDTO> cityInfoDTOs, streetInfoDTOs;

    /**
     * Returns one shared instance, created on the first call.
     */
    public static CityInfoRepository getInfoRepository() {
        if(infoRepository==null)
        {
            infoRepository= new CityInfoRepository();
        }
        return infoRepository;
    }


    @Override
    public void saveCity(ArrayList<CityInfoDTO> cityInfoDTOs) {
        this.cityInfoDTOs=cityInfoDTOs;
    }

    @Override
    public void saveStreet(ArrayList<CityInfoDTO> cityInfoDTOs) {
        // The parameter carries the city name but is stored as the street list.
        this.streetInfoDTOs=cityInfoDTOs;
    }

    @Override
    public ArrayList<CityInfoDTO> getListStreet() {
        // Returns the stored reference directly, so this is null rather than empty if saveStreet
        // was never called.
        return streetInfoDTOs;
    }

    @Override
    public ArrayList<CityInfoDTO> getListCity() {
        // Same as getListStreet: null until saveCity runs, so callers must check before they
        // iterate.
        return  cityInfoDTOs;
    }
}
