/*
 * Contract for a positions screen: it provides its position and result lists, its current page,
 * its activity and its AddPositionBillsAdapter, it can read and set a search-mode flag, and it
 * accepts a stock flag.
 */
package org.evrania.business.main.ui.fragments;

import android.app.Activity;

import java.util.ArrayList;

import org.evrania.business.main.adapters.AddPositionBillsAdapter;
import org.evrania.business.main.dto.PositionDTO;

public interface IPositionsFragment {
    ArrayList<PositionDTO> getPositionList();

    boolean isSearchMode();
    void setSearchMode(boolean option);

    void setStockStatus(boolean option);
    int getCurrentPage();

    void showServiceOrGoods();

    ArrayList<PositionDTO> resultList();

    Activity getViewContext();

    AddPositionBillsAdapter getViewAdapter();

}
