/*
 * Holds either a city or a street lookup result in one serializable type. City builders fill only
 * fullNameCity, formalnameCity and cityCode; street builders fill only fullNameStreet,
 * formalNameStreet and streetCode, so the other half stays null. Each list builder converts
 * response items in order and returns an empty list for an empty response.
 */
package org.evrania.business.main.dto;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import org.evrania.ui.connectivitylayer.Types;

public class CityInfoDTO implements Serializable {

    /**
     * Public, so it can be read or written directly as well as through getStreetCode and
     * setStreetCode; both reach the same value.
     */
    public String streetCode;
	private String fullNameCity;
	private String formalnameCity;
	private String fullNameStreet;
    private String formalNameStreet;
	private String cityCode;

    /**
     * ctx is only passed on to buildCity, which does not read it.
     */
    public static ArrayList<CityInfoDTO> buildCityList(Context ctx, Types.ModelGetCityList response) {
		ArrayList<CityInfoDTO> result = new ArrayList<>();
		CityInfoDTO dto;
		Types.CityInfo cityInfo;

		for (int i = 0; i < response.getItemsCount(); i++) {
			cityInfo = response.getItemsList().get(i);
			dto = CityInfoDTO.buildCity(ctx, cityInfo);

			result.add(dto);
		}

		return result;
	}

	/**
	 * Copies the full name, formal name and code from the city record; the street fields stay
	 * null.
	 */
	public static CityInfoDTO buildCity(Context ctx, Types.CityInfo cityInfo) {
		CityInfoDTO dto = new CityInfoDTO();
		dto.setFullNameCity(cityInfo.getFullName());
		dto.setFormalnameCity(cityInfo.getFormalName());
		dto.setCityCode(cityInfo.getCode());
		return dto;
	}

	/**
	 * Same shape as buildCityList, but each item becomes a street-only DTO.
	 */
	public static ArrayList<CityInfoDTO> buildStreetList(Context ctx, Types.ModelGetStreetList response) {
		ArrayList<CityInfoDTO> result = new ArrayList<>();
		CityInfoDTO dto;
		Types.StreetInfo streetInfo;

		for (int i = 0; i < response.getItemsCount(); i++) {
			streetInfo = response.getItemsList().get(i);
			dto = CityInfoDTO.buildStreet(ctx, streetInfo);

			result.add(dto);
		}

		return result;
	}

	/**
	 * Copies the full name, formal name and code from the street record; the city fields stay
	 * null.
	 */
	public static CityInfoDTO buildStreet(Context ctx, Types.StreetInfo streetInfo) {
		CityInfoDTO dto = new CityInfoDTO();
		dto.setFullNameStreet(streetInfo.getFullName());
        dto.setFormalNameStreet(streetInfo.getFormalName());
		dto.setStreetCode(streetInfo.getCode());
		return dto;
	}

	public String getFullNameCity() {
		return fullNameCity;
	}

	public void setFullNameCity(String fullNameCity) {
		this.fullNameCity = fullNameCity;
	}

	public String getFormalnameCity() {
		return formalnameCity;
	}

	public void setFormalnameCity(String formalnameCity) {
		this.formalnameCity = formalnameCity;
	}

	public String getFullNameStreet() {
		return fullNameStreet;
	}

	public void setFullNameStreet(String fullNameStreet) {
		this.fullNameStreet = fullNameStreet;
	}

	public String getFormalNameStreet() {
		return formalNameStreet;
	}

    public void setFormalNameStreet(String formalNameStreet) {
        this.formalNameStreet = formalNameStreet;
    }

	public String getCityCode() {
		return cityCode;
	}

	public String getStreetCode() {
		return streetCode;
	}

	public void setStreetCode(String streetCode) {
		this.streetCode = streetCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

}
