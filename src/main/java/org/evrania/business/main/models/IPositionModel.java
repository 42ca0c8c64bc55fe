/*
 * Requests firm account info, and paged, text-filtered catalogs of services, stock goods and
 * goods.
 */
package org.evrania.business.main.models;

public interface IPositionModel {

    void sendFirmAccountInfo();
    void sendRequestServicesCatalog(int page, String textFiler);
    void sendRequestModelStockGoodsCatalog(int page, String textFiler);
    void sendRequestModelGoodsCatalog(int page, String textFiler);
}
