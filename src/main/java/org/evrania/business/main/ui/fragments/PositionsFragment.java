/*
 * Shows a paged list of positions in a RecyclerView, where the list is positionList drawn through
 * an AddPositionBillsAdapter. onCreateView reads the arguments set by getInstance, builds the
 * adapter and a PositionsPresenter that is given this fragment, and asks it for firm account info.
 * showServiceOrGoods then loads the first catalog page and adds an endless-scroll listener that
 * asks for each further page. The presenter can reach the shared lists, adapter and page counter
 * through the interface getters. search switches the fragment into search mode with a fresh result
 * list and presenter.
 */
package org.evrania.business.main.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.evrania.business.main.adapters.AddPositionBillsAdapter;
import org.evrania.business.main.callbacks.SearchCallback;
import org.evrania.business.main.dto.PositionDTO;
import org.evrania.business.main.presenters.IPositionPresenter;
import org.evrania.business.main.presenters.PositionsPresenter;
import org.evrania.business.main.ui.AddPositionBillsActivity;
import org.evrania.business.main.ui.BLActivity;
import org.evrania.business.main.ui.R;
import org.evrania.business.main.ui.customviews.EndlessRecyclerOnScrollListener;
import org.evrania.ui.connectivitylayer.Connectivity;
import org.evrania.ui.connectivitylayer.Types;

public class PositionsFragment extends Fragment implements IPositionsFragment, SearchCallback {

    private RecyclerView recyclerViewPositions;
    private ArrayList<PositionDTO> resultList;
    AddPositionBillsAdapter positionBillsAdapter;
    ArrayList<PositionDTO> positionList = new ArrayList<>();
    IPositionPresenter presenter;
    /**
     * One-based page counter. It goes up by one on each load-more; search always asks for page 1.
     */
    int page = 1;
    private int position;
    private boolean searchMode = false;
    /**
     * Static, so setStockStatus on any instance changes which goods catalog every
     * PositionsFragment in the process loads.
     */
    static boolean stockStatus;

    public PositionsFragment() {

    }

    /**
     * Points Connectivity at the application context and passes the activity's simple class name
     * to AddKey; the cast throws unless the activity is a BLActivity. No arguments are set here,
     * yet onCreateView reads them.
     */
    @SuppressLint("ValidFragment")
    public PositionsFragment(Activity activity) {
        Connectivity.getConnectivity().setContext(activity.getApplicationContext());
        ((BLActivity) activity).AddKey(activity.getClass().getSimpleName());
    }

    /**
     * Each parameter goes into the argument Bundle under the key onCreateView reads back; position
     * is stored as "key".
     */
    public static PositionsFragment getInstance(int position, int billId, boolean nds, Types.DocItemType docItem, String callerActivity) {
        PositionsFragment positionsFragment = new PositionsFragment();
        Bundle args = new Bundle();
        args.putInt("key", position);
        args.putInt("billId", billId);
        args.putBoolean("nds", nds);
        args.putSerializable("docItem", docItem);
        args.putString("callerActivity", callerActivity);
        positionsFragment.setArguments(args);
        return positionsFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_position, container, false);
        // Position 0 selects goods in showServiceOrGoods; any other value selects services.
        position = getArguments().getInt("key");

        int billId = getArguments().getInt("billId");
        boolean nds = getArguments().getBoolean("nds");
        Types.DocItemType docItem = (Types.DocItemType) getArguments().getSerializable("docItem");
        String callerActivity = getArguments().getString("callerActivity");

        resultList = new ArrayList<>();
        recyclerViewPositions = view.findViewById(R.id.recyclerView_positions);
        recyclerViewPositions.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A null callerActivity falls back to the simple name of AddPositionBillsActivity. The
        // adapter gets positionList itself, so rows change by editing that list and then notifying
        // the adapter.
        positionBillsAdapter = new AddPositionBillsAdapter(getViewContext(), positionList, callerActivity == null ? AddPositionBillsActivity.class.getSimpleName() : callerActivity, billId, nds, docItem, position);
        recyclerViewPositions.setAdapter(positionBillsAdapter);
        presenter = new PositionsPresenter(this);
        // Only account info is requested here; catalog loading starts in showServiceOrGoods.
        presenter.getFirmAccountInfo();

        return view;
    }

    @Override
    public void showServiceOrGoods() {
        if (position == 0) {
            changeServiceListDependsStock();
        } else {
            presenter.getServiceCatalog(page);
            // Each call adds another scroll listener and none is removed, so repeated calls leave
            // several listeners firing on load-more.
            updateServiceCatalog((LinearLayoutManager) recyclerViewPositions.getLayoutManager());
        }
    }

    @Override
    public ArrayList<PositionDTO> resultList() {
        return resultList;
    }

    @Override
    public boolean isSearchMode() {
        return searchMode;
    }

    @Override
    public void setSearchMode(boolean mode) {
        this.searchMode = mode;
    }

    private void changeServiceListDependsStock() {
        if (stockStatus) {
            presenter.getStockGoodsCatalog(page);
        } else {
            presenter.getGoodsCatalog(page);
        }
        updateStocksGoodCatalog((LinearLayoutManager) recyclerViewPositions.getLayoutManager());
    }

    /**
     * On load-more a null placeholder row is appended, and one second later it is removed and the
     * next page is requested. Example: with page at 1, the first load-more asks for page 2 and the
     * next one for page 3.
     */
    private void updateServiceCatalog(final LinearLayoutManager linearLayoutManager) {
        final Handler handler = new Handler();
        recyclerViewPositions.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // This locks the anonymous listener, not the fragment. The delayed runnable runs
                // later on the handler's looper, outside the lock.
                synchronized (this) {
                    positionList.add(null);
                    positionBillsAdapter.notifyItemInserted(positionList.size() - 1);
                    handler.postDelayed(() -> {
                        positionList.remove(positionList.size() - 1);
                        // After the removal, size equals the placeholder's old index. Example:
                        // five items plus the null make six, with the null at index 5; once it is
                        // removed, size is 5.
                        positionBillsAdapter.notifyItemRemoved(positionList.size());
                        page++;
                        presenter.getServiceCatalog(page);
                        positionBillsAdapter.notifyDataSetChanged();
                    }, 1000L);
                }
            }
        });
    }

    /**
     * Stock or plain goods is chosen again when the delayed runnable runs, so a stockStatus change
     * between scrolls switches the catalog for later pages.
     */
    private void updateStocksGoodCatalog(final LinearLayoutManager linearLayoutManager) {
        final Handler handler = new Handler();
        recyclerViewPositions.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                synchronized (this) {
                    positionList.add(null);
                    positionBillsAdapter.notifyItemInserted(positionList.size() - 1);
                    handler.postDelayed(() -> {
                        positionList.remove(positionList.size() - 1);
                        positionBillsAdapter.notifyItemRemoved(positionList.size());
                        page++;

                        if (stockStatus) {
                            presenter.getStockGoodsCatalog(page);
                        } else {
                            presenter.getGoodsCatalog(page);
                        }

                        positionBillsAdapter.notifyDataSetChanged();
                    }, 1000L);
                }
            }
        });
    }

    @Override
    public Activity getViewContext() {
        return getActivity();
    }

    @Override
    public ArrayList<PositionDTO> getPositionList() {
        return positionList;
    }

    @Override
    public void setStockStatus(boolean stockEnabled) {
        stockStatus = stockEnabled;
    }

    @Override
    public AddPositionBillsAdapter getViewAdapter() {
        return positionBillsAdapter;
    }

    /**
     * Only load-more increments page. search asks for page 1 but leaves this counter as it was.
     */
    @Override
    public int getCurrentPage() {
        return page;
    }

    /**
     * Here position is the method parameter, which hides the field.
     */
    @Override
    public void search(String query, int position) {
        // A search starts a fresh resultList and presenter. It passes the first page and
        // stockStatus along with the query.
        searchMode = true;
        resultList = new ArrayList<>();
        presenter = new PositionsPresenter(this);
        presenter.getSearchResult(query, position, stockStatus, 1);
    }
}
