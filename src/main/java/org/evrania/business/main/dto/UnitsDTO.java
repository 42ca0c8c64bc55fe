package org.evrania.business.main.dto;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import org.evrania.ui.connectivitylayer.Types;

/**
 * Serializable with only String fields, so default serialization covers every field.
 */
public class UnitsDTO implements Serializable {

    private String nameUnit;
    private String codeUnit;
    private String nationalSymbol;

    /**
     * Билдим объекты этого класса по паретцу полученному из протобафа
     * @param context Контекст аппликейшн
     * @param response Парсет полученный из протобафа
     * @return Список единиц измерения
     */
    public static ArrayList<UnitsDTO> buildUnitsList(Context context, Types.ModelMeasureUnitsList response) {

        // An empty response gives an empty list, never null; item order is kept.
        ArrayList<UnitsDTO> result = new ArrayList<>();

        for (int i = 0; i < response.getItemsCount(); i++) {
            Types.MeasureUnitInfo c = response.getItemsList().get(i);
            UnitsDTO unitsDTO = buildUnits(c);
            result.add(unitsDTO);
        }
        return result;
    }

    /**
     * Билдим объеты этого класса по объекту полученому от протобафа
     *
     * @return Объект, полученный из протобафа
     */
    public static UnitsDTO buildUnits(Types.MeasureUnitInfo c) {
        // Each field is copied straight from the protobuf message, with no checks or defaults.
        UnitsDTO unitsDTO = new UnitsDTO();
        unitsDTO.setNameUnit(c.getName());
        unitsDTO.setNationalSymbol(c.getNationalSymbol());
        unitsDTO.setCodeUnit(c.getCode());
        return unitsDTO;
    }


    public String getNationalSymbol() {
        return nationalSymbol;
    }

    public void setNationalSymbol(String nationalSymbol) {
        this.nationalSymbol = nationalSymbol;
    }

    public String getNameUnit() {
        return nameUnit;
    }

    public void setNameUnit(String nameUnit) {
        this.nameUnit = nameUnit;
    }

    public String getCodeUnit() {
        return codeUnit;
    }

    public void setCodeUnit(String codeUnit) {
        this.codeUnit = codeUnit;
    }

}
