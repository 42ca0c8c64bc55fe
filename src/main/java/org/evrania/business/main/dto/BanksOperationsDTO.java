/*
 * Converts each operation in a settlement account operations response into a serializable
 * BanksOperationsDTO. The list builder maps items one by one through buildBanksOperations and
 * keeps them in response order without sorting. Each DTO copies the id, document number, name,
 * sum, destination, type and imported flag directly, and converts the operation date to a
 * Calendar.
 */
package org.evrania.business.main.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import org.evrania.business.main.utils.DateTimeUtils;
import org.evrania.ui.connectivitylayer.Types;

public class BanksOperationsDTO implements Serializable {
    /**
     * A shared key name for callers; nothing in this class reads it.
     */
    public static String KEY = "isCreateAccountFromDetails";

    /**
     * Keeps response order, so index i in the result matches item i in the response; a response
     * with no items gives an empty list.
     */
    public static ArrayList<BanksOperationsDTO>  buildBanksOperationsList(Types.ModelGetSettlementAccountOperations response) {
        ArrayList<BanksOperationsDTO> banksOperationsDTOList = new ArrayList<BanksOperationsDTO>();
        for(int i =0; i< response.getItemsCount(); i++) {
            Types.OperationInfo c = response.getItemsList().get(i);
            BanksOperationsDTO banksOperationsDTO = buildBanksOperations(c);
            banksOperationsDTOList.add(banksOperationsDTO);
        }
        return banksOperationsDTOList;
    }

    /**
     * Maps one OperationInfo to a new DTO, copying each field with no checks or defaults.
     */
    public static BanksOperationsDTO buildBanksOperations(Types.OperationInfo c) {
        BanksOperationsDTO result = new BanksOperationsDTO();
        result.setOperationName(c.getOperationName());
        result.setBankOperationId(c.getId());
        result.setDocumentNumber(c.getDocumentNumber());
        // The only conversion step: the server date-time becomes a Calendar before it is stored.
        result.setOperationDate(DateTimeUtils.buildCalendarFromDateTime(c.getOperationDate()));
        result.setOperationSum(c.getSum());
        result.setDestinationDescription(c.getDestinationDescription());
        result.setOperationType(c.getType());
        // The server's imported flag is copied as is; the setter below sets the isImported field.
        result.setImported(c.getIsImported());

        return result;
    }

    private int bankOperationId;
    private String documentNumber;
    /**
     * Holds the converted Calendar, not the raw server date-time.
     */
    private Calendar operationDate;
    private double operationSum;
    private String operationName;
    private String destinationDescription;
    /**
     * Holds the server's operation type enum without any mapping.
     */
    private Types.OperationType operationType;
    private boolean isImported;

    public int getBankOperationId() {
        return bankOperationId;
    }

    public void setBankOperationId(int bankOperationId) {
        this.bankOperationId = bankOperationId;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public void setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
    }

    public Calendar getOperationDate() {
        return operationDate;
    }

    public void setOperationDate(Calendar operationDate) {
        this.operationDate = operationDate;
    }

    public double getOperationSum() {
        return operationSum;
    }

    public void setOperationSum(double operationSum) {
        this.operationSum = operationSum;
    }

    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }


    public String getDestinationDescription() {
        return destinationDescription;
    }

    public void setDestinationDescription(String destinationDescription) {
        this.destinationDescription = destinationDescription;
    }

    public Types.OperationType getOperationType() {
        return operationType;
    }

    public void setOperationType(Types.OperationType operationType) {
        this.operationType = operationType;
    }

    public boolean isImported() {
        return isImported;
    }

    /**
     * The setter's parameter drops the "is" prefix, but it still assigns the isImported field read
     * by isImported().
     */
    public void setImported(boolean imported) {
        isImported = imported;
    }
}
