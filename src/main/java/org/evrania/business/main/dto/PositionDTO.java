/*
 * Models a catalog position, a service or a good, built from three kinds of server response. Each
 * list builder walks its response in order and hands each item to a matching single-item builder.
 * The builders fill different subsets: buildPosition sets id, name and doc item type;
 * positionDTOBuildGoodsCatalog sets only the name; positionDTOBuildStockGoodsCatalog sets id,
 * stock id, name, count and unit name. Fields a builder skips keep their defaults (null, 0 or
 * 0.0). Being Serializable lets a whole position go through Java serialization.
 */
package org.evrania.business.main.dto;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import org.evrania.ui.connectivitylayer.Types;

public class PositionDTO implements Serializable{
    private String namePosition;
    private Types.DocItemType docItemType;
    private long id;
    /**
     * A fractional quantity, filled only from stock catalog items.
     */
    private  double count;
    private String unitName;
    private int stockId;


    /**
     * Makes one DTO per service item, in response order. An empty response gives an empty list.
     */
    public static ArrayList<PositionDTO> buildPositionList(Types.ModelServicesCatalog response){
        ArrayList<PositionDTO>result = new ArrayList<>();
        for (int i = 0;i<response.getItemsCount();i++) {
            Types.ServiceGoodInfo c = response.getItemsList().get(i);
            PositionDTO positionDTO = buildPosition(c);
            result.add(positionDTO);
        }
        return result;
    }
    /**
     * Items here get only their name copied, so id stays 0 and docItemType stays null. This
     * differs from buildPositionList, which handles the same ServiceGoodInfo type.
     */
    public  static ArrayList<PositionDTO> buildGoodsCatalog(Types.ModelGoodsCatalog response) {
        ArrayList<PositionDTO>result = new ArrayList<>();
        for (int i = 0;i<response.getItemsCount();i++) {
            Types.ServiceGoodInfo c = response.getItemsList().get(i);
            PositionDTO positionDTO  = positionDTOBuildGoodsCatalog(c);
            result.add(positionDTO);
        }
        return result;
    }
    /**
     * Makes one DTO per stock item, in response order. The context is not passed on to the item
     * builder.
     */
    public static ArrayList<PositionDTO> buildStockGoodsCatalog(Context context, Types.ModelStockGoodsCatalog response){
        ArrayList<PositionDTO>result = new ArrayList<>();
        for (int i = 0;i<response.getItemsCount();i++) {
            Types.StockGoodInfo c = response.getItemsList().get(i);
            PositionDTO positionDTO  = positionDTOBuildStockGoodsCatalog(c);
            result.add(positionDTO);
        }
        return result;
    }

    public  static PositionDTO buildPosition(Types.ServiceGoodInfo c) {
        PositionDTO positionDTO = new PositionDTO();
        positionDTO.setId(c.getId());
        positionDTO.setNamePosition(c.getName());
        positionDTO.setDocItemType(c.getType());
        return positionDTO;
    }
    public static PositionDTO positionDTOBuildGoodsCatalog(Types.ServiceGoodInfo c) {
        PositionDTO positionDTO = new PositionDTO();
        positionDTO.setNamePosition(c.getName());
        return positionDTO;
    }
    public static PositionDTO positionDTOBuildStockGoodsCatalog(Types.StockGoodInfo c) {
        PositionDTO positionDTO = new PositionDTO();
        positionDTO.setId(c.getId());
        positionDTO.setStockId(c.getStockId());
        positionDTO.setNamePosition(c.getName());
        positionDTO.setCount(c.getCount());
        positionDTO.setUnitName(c.getUnitName());
        return positionDTO;
    }


    /**
     * Returns a single space instead of null, so callers that display or join the name never get
     * null. An empty string that was set is returned unchanged.
     */
    public String getNamePosition() {
        return namePosition != null ? namePosition : " ";
    }

    public void setNamePosition(String namePosition) {
        this.namePosition = namePosition;
    }

    public Types.DocItemType getDocItemType() {
        return docItemType;
    }

    public void setDocItemType(Types.DocItemType docItemType) {
        this.docItemType = docItemType;
    }

    public double getCount() {
        return count;
    }

    public void setCount(double count) {
        this.count = count;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public int getStockId() {
        return stockId;
    }

    public void setStockId(int stockId) {
        this.stockId = stockId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
