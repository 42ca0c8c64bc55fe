package org.evrania.business.main.repository;

import java.util.ArrayList;

import org.evrania.business.main.dto.CityInfoDTO;

public class CityInfoRepository implements CityInfoInterface{


    private  static CityInfoRepository infoRepository;

    /**
     * Cities and streets share this one field. Saving either replaces the other, and both getters
     * return the last list saved, or null before any save.
     */
    ArrayList<CityInfoDTO> cityInfoDTOs;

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
        this.cityInfoDTOs=cityInfoDTOs;
    }

    @Override
    public ArrayList<CityInfoDTO> getListStreet() {
        return cityInfoDTOs;
    }

    @Override
    public ArrayList<CityInfoDTO> getListCity() {
        return  cityInfoDTOs;
    }
}
