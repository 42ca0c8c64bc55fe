/*
 * Loads pages of the goods, stock goods and services catalogues and the firm account info for a
 * positions screen, and runs text searches over the same catalogues. Each public get method sends
 * a request through the position model and makes sure a connectivity receiver of the matching type
 * is registered. That receiver's onComplete builds a PositionDTO list and either replaces the
 * view's search results or appends to its position list. The three catalogue receivers share one
 * routing rule, and each keeps a pending-request counter that decides when the receiver is
 * removed. The presenter registers itself on the event bus and posts search-answer events to it,
 * both through the main looper.
 */
package org.evrania.business.main.presenters;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import org.evrania.business.main.dto.PositionDTO;
import org.evrania.business.main.enums.EventTypes;
import org.evrania.business.main.events.EventBus;
import org.evrania.business.main.models.IPositionModel;
import org.evrania.business.main.models.PositionsModel;
import org.evrania.business.main.ui.fragments.IPositionsFragment;
import org.evrania.ui.connectivitylayer.BLException;
import org.evrania.ui.connectivitylayer.BaseReceiver;
import org.evrania.ui.connectivitylayer.Connectivity;
import org.evrania.ui.connectivitylayer.ProgressReceiver;
import org.evrania.ui.connectivitylayer.Types;

public class PositionsPresenter implements IPositionPresenter {

    /**
     * Built in the constructor; every catalogue and account request in this class is sent through
     * it.
     */
    private IPositionModel modelPosition;
    private IPositionsFragment view;
    /**
     * Each listener field is non-null only between registering its receiver and the onComplete of
     * the last request still pending for it. The add*Listener methods check it, so each type has
     * at most one receiver from this presenter.
     */
    private Connectivity.ConnectivityListener connectivityModelGoodsCatalog, connectivityModelStockGoodsCatalog, connectivityGetServicesCatalog, connectivityGetFirmAccount;
    /** Catalogue requests not answered yet, counted by the add*Listener methods. */
    private int goodsCatalogRequests, stockGoodsCatalogRequests, servicesCatalogRequests;

    public PositionsPresenter(IPositionsFragment view) {
        this.view = view;
        this.modelPosition = new PositionsModel();
        // The bus registration is posted to the main looper, so it runs on the main thread only
        // after the constructor has returned, even when the constructor itself runs there.
        new Handler(Looper.getMainLooper()).post(() -> EventBus.getBus().register(PositionsPresenter.this));
    }

    /**
     * Counts one more pending services request, and registers the services receiver only when none
     * is held. Example: two page loads before any answer leave the count at 2 with one receiver,
     * and only the second onComplete brings the count to 0 and removes it.
     */
    private void addServicesCatalogListener() {
        servicesCatalogRequests++;
        if (connectivityGetServicesCatalog == null) {
            connectivityGetServicesCatalog = Connectivity.getConnectivity().
                    addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelServicesCatalog,
                            new ProgressReceiver(view.getViewContext()) {

                                @Override
                                protected void onComplete(Object model) {
                                    super.onComplete(model);
                                    Types.ModelServicesCatalog modelServicesCatalog = (Types.ModelServicesCatalog) model;
                                    ArrayList<PositionDTO> responseList = PositionDTO.buildPositionList(modelServicesCatalog);
                                    // The answer counts as a search result when the request
                                    // carried a filter, when the view is in search mode, or when
                                    // the view has no adapter to append to. Otherwise it is a page
                                    // of the normal list. Search mode is reset in the first branch
                                    // whatever the answer holds.
                                    if (!modelServicesCatalog.getTextFilter().isEmpty() || view.isSearchMode() || view.getViewAdapter() == null) {
                                        // An empty search answer leaves the previous results in
                                        // place and posts no answerInSearchPositions event.
                                        if (!responseList.isEmpty()) {
                                            addSearchResult(responseList);
                                            sendSuccessEvent(EventTypes.answerInSearchPositions);
                                        }
                                        view.setSearchMode(false);
                                    } else {
                                        // Page answers are appended, so the list grows: 20 new
                                        // items on top of 40 already shown gives 60, and the
                                        // adapter is handed the whole list, not only the new page.
                                        view.getPositionList().addAll(responseList);
                                        if (!view.getPositionList().isEmpty())
                                            view.getViewAdapter().update(view.getPositionList());
                                    }
                                    // Only onComplete removes the receiver and clears the field,
                                    // once no other request is pending. After an error the field
                                    // stays set, so the next request registers no new receiver.
                                    if (--servicesCatalogRequests == 0) {
                                        Connectivity.getConnectivity().removeListener(connectivityGetServicesCatalog);
                                        connectivityGetServicesCatalog = null;
                                    }
                                }

                                @Override
                                protected void onError(BLException exception) {
                                    super.onError(exception);
                                    // Lowers the pending count so that a later onComplete can
                                    // still bring it to 0; the receiver itself is left registered.
                                    servicesCatalogRequests--;
                                }

                                @Override
                                protected void onStart(Object model) {
                                    super.onStart(model);
                                }
                            });
        }
    }

    /**
     * Uses the same counting and single-receiver scheme as the services listener, for the stock
     * goods catalogue type.
     */
    private void addStockGoodsCatalogListener() {
        stockGoodsCatalogRequests++;
        if (connectivityModelStockGoodsCatalog == null) {
            connectivityModelStockGoodsCatalog = Connectivity.getConnectivity().
                    addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelStockGoodsCatalog,
                            new ProgressReceiver(view.getViewContext()) {

                                @Override
                                protected void onComplete(Object model) {
                                    super.onComplete(model);
                                    Types.ModelStockGoodsCatalog modelStockGoodsCatalog = (Types.ModelStockGoodsCatalog) model;
                                    // Unlike the other two catalogue builders, this one is also
                                    // given the view context.
                                    ArrayList<PositionDTO> responseList = PositionDTO.buildStockGoodsCatalog(view.getViewContext(), modelStockGoodsCatalog);
                                    if (!modelStockGoodsCatalog.getTextFilter().isEmpty() || view.isSearchMode() || view.getViewAdapter() == null) {
                                        if (!responseList.isEmpty()) {
                                            addSearchResult(responseList);
                                            sendSuccessEvent(EventTypes.answerInSearchPositions);
                                        }
                                        view.setSearchMode(false);
                                    } else {
                                        view.getPositionList().addAll(responseList);
                                        if (!view.getPositionList().isEmpty())
                                            view.getViewAdapter().update(view.getPositionList());
                                    }
                                    // Removal waits until this decrement reaches 0; an earlier
                                    // answer keeps the receiver for the requests still pending.
                                    if (--stockGoodsCatalogRequests == 0) {
                                        Connectivity.getConnectivity().removeListener(connectivityModelStockGoodsCatalog);
                                        connectivityModelStockGoodsCatalog = null;
                                    }
                                }

                                @Override
                                protected void onError(BLException exception) {
                                    super.onError(exception);
                                    stockGoodsCatalogRequests--;
                                }

                                @Override
                                protected void onStart(Object model) {
                                    super.onStart(model);
                                }
                            });
        }
    }

    /**
     * Uses the same scheme again for the plain goods catalogue, which getGoodsCatalog uses and
     * getSearchResult uses when stockEnabled is false.
     */
    private void addGoodsCatalogListener() {
        goodsCatalogRequests++;
        if (connectivityModelGoodsCatalog == null) {
            connectivityModelGoodsCatalog = Connectivity.getConnectivity().
                    addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelGoodsCatalog,
                            new ProgressReceiver(view.getViewContext()) {

                                @Override
                                protected void onComplete(Object model) {
                                    super.onComplete(model);
                                    Types.ModelGoodsCatalog modelGoodsCatalog = (Types.ModelGoodsCatalog) model;
                                    ArrayList<PositionDTO> responseList = PositionDTO.buildGoodsCatalog(modelGoodsCatalog);
                                    if (!modelGoodsCatalog.getTextFilter().isEmpty() || view.isSearchMode() || view.getViewAdapter() == null) {
                                        if (!responseList.isEmpty()) {
                                            addSearchResult(responseList);
                                            sendSuccessEvent(EventTypes.answerInSearchPositions);
                                        }
                                        view.setSearchMode(false);
                                    } else {
                                        view.getPositionList().addAll(responseList);
                                        if (!view.getPositionList().isEmpty())
                                            view.getViewAdapter().update(view.getPositionList());
                                    }
                                    if (--goodsCatalogRequests == 0) {
                                        Connectivity.getConnectivity().removeListener(connectivityModelGoodsCatalog);
                                        connectivityModelGoodsCatalog = null;
                                    }
                                }

                                @Override
                                protected void onError(BLException exception) {
                                    super.onError(exception);
                                    // As in the other receivers, only the count drops on error,
                                    // and the receiver stays for the next request.
                                    goodsCatalogRequests--;
                                }

                                @Override
                                protected void onStart(Object model) {
                                    super.onStart(model);
                                }
                            });
        }
    }

    /**
     * Replaces the contents of the view's result list, so it holds only the latest search answer.
     * If the view returns no list, nothing is stored, but the callers still post the success
     * event.
     */
    private void addSearchResult(ArrayList<PositionDTO> result) {
        if (view.resultList() != null) {
            view.resultList().clear();
            view.resultList().addAll(result);
        }
    }

    /**
     * Keeps one account-info receiver with no counter, so several calls before the answer share
     * it, and the first onComplete removes it. After an error it stays registered and the next
     * call reuses it.
     */
    private void addFirmAccountInfoListener() {
        if (connectivityGetFirmAccount == null) {
            connectivityGetFirmAccount = Connectivity.getConnectivity()
                    .addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelFirmAccountInfo,
                            new BaseReceiver() {

                                @Override
                                protected void onStart(Object model) {
                                    super.onStart(model);
                                }

                                @Override
                                protected void onComplete(Object model) {
                                    super.onComplete(model);
                                    Types.ModelFirmAccountInfo accountInfo = (Types.ModelFirmAccountInfo) model;
                                    // The stock flag is set before showServiceOrGoods, so the view
                                    // already has it when that call runs.
                                    view.setStockStatus(accountInfo.getFirmAccountInfo().getStockEnabled());
                                    view.showServiceOrGoods();
                                    Connectivity.getConnectivity().removeListener(connectivityGetFirmAccount);
                                    connectivityGetFirmAccount = null;
                                }

                                @Override
                                protected void onError(BLException exception) {
                                    super.onError(exception);
                                }
                            });
        }
    }

    @Override
    public void getStockGoodsCatalog(int page) {
        // The empty filter marks this as a page load, so unless the view is in search mode or has
        // no adapter, the answer is appended to the position list. The request goes out before the
        // receiver is ensured, the reverse of the order in getSearchResult.
        modelPosition.sendRequestModelStockGoodsCatalog(page, "");
        addStockGoodsCatalogListener();
    }

    @Override
    public void getGoodsCatalog(int page) {
        // Page load for the plain goods catalogue, with the same empty filter and order as the
        // stock page load.
        modelPosition.sendRequestModelGoodsCatalog(page, "");
        addGoodsCatalogListener();
    }

    @Override
    public void getServiceCatalog(int page) {
        // Page load for the services catalogue, with the same empty filter and order as the other
        // page loads.
        modelPosition.sendRequestServicesCatalog(page, "");
        addServicesCatalogListener();
    }

    @Override
    public void getFirmAccountInfo() {
        // The answer arrives at the account-info receiver, which stores the stock flag on the view
        // and then calls showServiceOrGoods.
        modelPosition.sendFirmAccountInfo();
        addFirmAccountInfoListener();
    }

    /**
     * Position 0 searches goods, using the stock catalogue when stockEnabled is true. Any other
     * position searches services. page is sent on as the catalogue page. The
     * receiver is registered before the request is sent.
     */
    @Override
    public void getSearchResult(String textFiler, int position, boolean stockEnabled, int page) {
        // Example: position 0 with stockEnabled false and filter "milk" sends a goods request for
        // that page; position 1, or any other value, sends a services request.
        if (position == 0) {
            if (stockEnabled) {
                addStockGoodsCatalogListener();
                modelPosition.sendRequestModelStockGoodsCatalog(page, textFiler);
            } else {
                addGoodsCatalogListener();
                modelPosition.sendRequestModelGoodsCatalog(page, textFiler);
            }
        } else {
            addServicesCatalogListener();
            modelPosition.sendRequestServicesCatalog(page, textFiler);
        }
    }

    private void sendSuccessEvent(final EventTypes event) {
        // Posting through the main looper delivers the event to bus subscribers on the main
        // thread, whichever thread the receiver callback calling this runs on.
        new Handler(Looper.getMainLooper()).post(() -> EventBus.getBus().post(event));
    }

}
