/*
 * Holds a firm's requisites: the person's first, last and middle names, the full and short firm
 * names, inn and kpp, the address, phone, firm id and legal type. build copies these from a
 * Types.FirmRequisitesInfo. sdmBankFirm and asvFirm have no source in build, so they read 0 until
 * a caller sets them. getAdressFirm never returns null, so callers can read the address without a
 * null check.
 */
package org.evrania.business.main.dto;

import android.content.Context;

import org.evrania.ui.connectivitylayer.Types;

public class FirmRequisitesDTO {

      private String phone;
      private String firstName;
      private String lastName;
      private String middleName;
      private String fullNameFirm;
      private String shortNameFirm;
      private String innFirm;
      private String kppFirm;
      private Types.AddressInfo adressFirm;
      /**
       * Not set by build; it stays 0 unless setSdmBankFirm is called, and the same holds for
       * asvFirm below.
       */
      private int sdmBankFirm;
      private int asvFirm;
      private int firmId;
      private Types.LegalType legalType;



    /**
     * c must be non-null. The firm's name goes to fullNameFirm and its short name to
     * shortNameFirm. The address object returned by c is stored as is.
     */
    public static FirmRequisitesDTO build(Context ctx, Types.FirmRequisitesInfo c){
        FirmRequisitesDTO dto = new FirmRequisitesDTO();
        dto.setAdressFirm(c.getAddressInfo());
        dto.setInnFirm(c.getInn());
        dto.setKppFirm(c.getKpp());
        dto.setFullNameFirm((c.getName()));
        dto.setShortNameFirm(c.getShortName());
        dto.setFirstName(c.getFirstName());
        dto.setLastName(c.getLastName());
        dto.setMiddleName(c.getMiddleName());
        dto.setPhone(c.getPhone());
        dto.setFirmId(c.getFirmId());
        dto.setLegalType(c.getLegalType());
       return dto;
    }
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getFullNameFirm() {
        return fullNameFirm;
    }

    public void setFullNameFirm(String fullNameFirm) {
        this.fullNameFirm = fullNameFirm;
    }

    public String getShortNameFirm() {
        return shortNameFirm;
    }

    public void setShortNameFirm(String shortNameFirm) {
        this.shortNameFirm = shortNameFirm;
    }

    public String getInnFirm() {
        return innFirm;
    }

    public void setInnFirm(String innFirm) {
        this.innFirm = innFirm;
    }

    public String getKppFirm() {
        return kppFirm;
    }

    public void setKppFirm(String kppFirm) {
        this.kppFirm = kppFirm;
    }


    /**
     * While the field is null, for example on a DTO made with new and never given an address, this
     * returns Types.AddressInfo.getDefaultInstance(). The stored field itself stays null.
     */
    public Types.AddressInfo getAdressFirm() {
        return adressFirm != null ? adressFirm :  Types.AddressInfo.getDefaultInstance();
    }

    public void setAdressFirm(Types.AddressInfo adressFirm) {
        this.adressFirm = adressFirm;
    }

    public int getSdmBankFirm() {
        return sdmBankFirm;
    }

    public void setSdmBankFirm(int sdmBankFirm) {
        this.sdmBankFirm = sdmBankFirm;
    }

    public int getAsvFirm() {
        return asvFirm;
    }

    public void setAsvFirm(int asvFirm) {
        this.asvFirm = asvFirm;
    }

    public int getFirmId() {
        return firmId;
    }

    public void setFirmId(int firmId) {
        this.firmId = firmId;
    }

    public Types.LegalType getLegalType() {
        return legalType;
    }

    public void setLegalType(Types.LegalType legalType) {
        this.legalType = legalType;
    }
}
