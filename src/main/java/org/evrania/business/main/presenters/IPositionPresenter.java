/*
 * Declares paged search and catalog requests plus a firm account info request.
 */
package org.evrania.business.main.presenters;

public interface IPositionPresenter {

    void getSearchResult(String query, int position, boolean isStockGoods, int page);

    void getServiceCatalog(int page);

    void getGoodsCatalog(int page);

    void getStockGoodsCatalog(int page);

    void getFirmAccountInfo();
}
