package org.evrania.business.main.presenters;

public interface IPositionPresenter {

    void getSearchResult(String query, int page, boolean isStockGoods, int count);

    void getServiceCatalog(int parentItemId);

    void getGoodsCatalog(int parentItemId);

    void getStockGoodsCatalogL(int parentItemId);

    void getFirmAccountInfo();
}
