/*
 * Holds one counterparty's details as plain fields, copied out of the server's
 * Types.ContractorInfo messages. buildContragentsList walks a ModelGetContractors response and
 * turns each item into a DTO through build, keeping the response's order. build fills only part of
 * the fields, and the rest keep their defaults until a caller uses the setters. Implementing
 * Serializable lets instances go through Java serialization, which also needs any non-null Types
 * values they hold to be serializable.
 */
package org.evrania.business.main.dto;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import org.evrania.ui.connectivitylayer.Types;

public class ContragentsDTO implements Serializable {
    /**
     * For contractors made by build this holds the contractor's bank name, not its name; the name
     * goes to the name field.
     */
    private String nameContragents;
    /**
     * type and DeafaultInstanceForType are never filled by build, so they stay null unless a
     * caller sets them.
     */
    private Types.ContractorType type;
    private Types.ContractorInfo DeafaultInstanceForType;
    private String setelementAccountNumber;
    private String phone;
    /**
     * bik, together with icq, jabber, contatctName, okpo and notes below, is not filled by build,
     * so it stays null for server-built contractors unless set later.
     */
    private String bik;

    private String icq;
    private String email;
    private String jabber;
    private String contatctName;
    private String infoInFace;
    private String infoInReason;
    private String infoClientSign;
    private String otherContacts;
    private String kpp;
    private String inn;
    private String adress;
    private  String okpo;
    private String notes;
    private String name;
    /**
     * Copied from the contractor's id in build; a DTO made with new and never given an id reads 0.
     */
    private int id;

    /**
     * Makes one DTO per response item, index by index, so the list has exactly getItemsCount()
     * entries in response order. An empty response gives an empty list, never null. The context is
     * only handed on to build.
     */
    public static ArrayList<ContragentsDTO>buildContragentsList(Context context,Types.ModelGetContractors response){
        ArrayList<ContragentsDTO>result = new ArrayList<>();
        for (int i = 0;i<response.getItemsCount();i++) {
            Types.ContractorInfo c = response.getItemsList().get(i);
            ContragentsDTO dto = build(context, c);
            result.add(dto);
        }
        return result;
    }
    /**
     * Copies thirteen values from c into a new DTO, so c must be non-null. Fields it does not
     * touch keep null, or 0 for id.
     */
    public  static ContragentsDTO build(Context ctx, Types.ContractorInfo c){
        ContragentsDTO dto = new ContragentsDTO();
       dto.setNameContragents(c.getBankName());
        dto.setInn(c.getInn());
        dto.setName(c.getName());
        dto.setPhone(c.getPhone());
        dto.setEmail(c.getEmail());
        dto.setAdress(c.getAddress());
        dto.setKpp(c.getKpp());
        dto.setSetelementAccountNumber(c.getSettlementAccountNumber());
        dto.setInfoInFace(c.getInfoInFace());
        dto.setInfoInReason(c.getInfoInReason());
        dto.setInfoClientSign(c.getInfoClientSign());
        dto.setOtherContacts(c.getOtherContacts());
        dto.setId(c.getId());
        return dto;
    }


    public String getNameContragents() {
        return nameContragents;
    }

    public void setNameContragents(String nameContrAgents) {
        this.nameContragents = nameContrAgents;
    }

    public Types.ContractorType getType() {
        return type;
    }

    public void setType(Types.ContractorType type) {
        this.type = type;
    }

    public Types.ContractorInfo getDeafaultInstanceForType() {
        return DeafaultInstanceForType;
    }

    public void setDeafaultInstanceForType(Types.ContractorInfo deafaultInstanceForType) {
        DeafaultInstanceForType = deafaultInstanceForType;
    }

    public String getSetelementAccountNumber() {
        return setelementAccountNumber;
    }

    public void setSetelementAccountNumber(String setelementAccountNumber) {
        this.setelementAccountNumber = setelementAccountNumber;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getOtherContacts() {
        return otherContacts;
    }

    public void setOtherContacts(String otherContacts) {
        this.otherContacts = otherContacts;
    }

    public String getOkpo() {
        return okpo;
    }

    public void setOkpo(String okpo) {
        this.okpo = okpo;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getKpp() {
        return kpp;
    }

    public void setKpp(String kpp) {
        this.kpp = kpp;
    }


    public String getJabber() {
        return jabber;
    }

    public void setJabber(String jabber) {
        this.jabber = jabber;
    }

    public String getInn() {
        return inn;
    }

    public void setInn(String inn) {
        this.inn = inn;
    }

    public String getInfoInReason() {
        return infoInReason;
    }

    public void setInfoInReason(String infoInReason) {
        this.infoInReason = infoInReason;
    }

    public String getInfoInFace() {
        return infoInFace;
    }

    public void setInfoInFace(String infoInFace) {
        this.infoInFace = infoInFace;
    }

    public String getInfoClientSign() {
        return infoClientSign;
    }

    public void setInfoClientSign(String infoClientSign) {
        this.infoClientSign = infoClientSign;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIcq() {
        return icq;
    }

    public void setIcq(String icq) {
        this.icq = icq;
    }

    public String getBik() {
        return bik;
    }

    public void setBik(String bik) {
        this.bik = bik;
    }

    public String getAdress() {
        return adress;
    }

    public void setAdress(String adress) {
        this.adress = adress;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContatctName() {
        return contatctName;
    }

    public void setContatctName(String contatctName) {
        this.contatctName = contatctName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
