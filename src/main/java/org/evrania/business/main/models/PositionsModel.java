/*
 * Forwards position requests to the Connectivity singleton and passes the page and filter text
 * through unchanged. Only the firm-account and services calls catch IOException, which they print
 * and drop. The two goods calls have no try block, because they declare no checked exception, so
 * any unchecked exception they throw reaches the caller.
 */
package org.evrania.business.main.models;

import java.io.IOException;

import org.evrania.ui.connectivitylayer.Connectivity;

public class PositionsModel implements IPositionModel {

    @Override
    public void sendFirmAccountInfo() {
        try {
            Connectivity.getConnectivity().sendRequestGetModelFirmAccountInfo();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendRequestServicesCatalog(int page, String textFiler) {
        try {
            Connectivity.getConnectivity().sendRequestServicesCatalog(page,textFiler);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void sendRequestModelStockGoodsCatalog(int page, String textFiler) {
        Connectivity.getConnectivity().sendRequestModelStockGoodsCatalog(page,textFiler);
    }

    @Override
    public void sendRequestModelGoodsCatalog(int page, String textFiler) {
        // Same shape as the stock-goods call, but it requests the general goods catalog.
        Connectivity.getConnectivity().sendRequestModelGoodsCatalog(page,textFiler);
    }

}
