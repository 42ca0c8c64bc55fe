/*
 * Shows contractors in a RecyclerView, one page at a time, and keeps a copy of them in
 * ContragentsRepository. When online, the fragment registers a Connectivity listener and then
 * requests a page. The listener's onComplete appends that page to allContragentsList, hands the
 * list to the adapter, saves it, and unregisters itself by nulling the shared listener field, so
 * the next request registers a fresh one. When offline, the list saved by the last reply is shown
 * instead. Scrolling to the end adds a temporary loading row and asks for the next page one second
 * later. Returning from ContragentEditActivity restarts from page 1.
 */
package org.evrania.business.main.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;

import org.evrania.business.main.adapters.ContragentsScreenAdapter;
import org.evrania.business.main.app.MDApplication;
import org.evrania.business.main.dto.ContragentsDTO;
import org.evrania.business.main.repository.ContragentsRepository;
import org.evrania.business.main.ui.BLActivity;
import org.evrania.business.main.ui.ContragentEditActivity;
import org.evrania.business.main.ui.R;
import org.evrania.business.main.ui.customviews.EndlessRecyclerOnScrollListener;
import org.evrania.business.main.utils.MainActivityManager;
import org.evrania.business.main.utils.NetHelper;
import org.evrania.ui.connectivitylayer.BLException;
import org.evrania.ui.connectivitylayer.Connectivity;
import org.evrania.ui.connectivitylayer.ProgressReceiver;
import org.evrania.ui.connectivitylayer.Types;

public class ContragentsFragment extends Fragment {

    private RecyclerView recyclerViewContragents;
    private FloatingActionButton floatingActionButton;

    /**
     * Holds the page built from the most recent reply; it stays null until the first reply
     * arrives.
     */
    private ArrayList<ContragentsDTO> listOfContragents;

    private ArrayList<ContragentsDTO> contractorList = new ArrayList<>();

    ContragentsScreenAdapter adapter;

    /**
     * This is the 1-based number of the page last requested; scrolling raises it by one before
     * each further request.
     */
    int page = 1;

    /**
     * The accumulated list that the adapter shows. While a load is pending, its last element is a
     * null that stands for the loading row.
     */
    ArrayList<ContragentsDTO> allContragentsList = new ArrayList<>();

    /**
     * A non-null value means a contractors listener is registered; contragentsListener checks it
     * so that only one is ever added at a time.
     */
    private Connectivity.ConnectivityListener connectivityGetContragents;

    private final int REQUEST_CODE = 1;

    /**
     * Set but not read: a reload empties allContragentsList, so each response just shows it.
     */
    boolean replaceList = true;

    /**
     * The cast means the activity passed in must be a BLActivity, otherwise construction fails
     * with a ClassCastException. A fragment re-created by the system goes through the no-argument
     * constructor and skips both calls.
     */
    @SuppressLint("ValidFragment")
    public ContragentsFragment(Activity activity) {
        Connectivity.getConnectivity().setContext(activity.getApplicationContext());
        ((BLActivity) activity).AddKey(activity.getClass().getSimpleName());

    }

    public ContragentsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.contragents_fragment, container, false);

        // RecyclerView на экране
        recyclerViewContragents = (RecyclerView) view.findViewById(R.id.recyclerView_contr_agents);
        recyclerViewContragents.setLayoutManager(new LinearLayoutManager(getContext()));

        floatingActionButton = (FloatingActionButton) view.findViewById(R.id.floating_action_button);

        MainActivityManager.changeTitle(getActivity(), getString(R.string.contragents_fragment_toolbar_title));

        setHasOptionsMenu(true);

        onClickFloating();

        // Online: request the current page and show an empty list that the response fills.
        // Offline: show the list saved by the last response, held as the full list that paging
        // adds its loading row to.
        if(NetHelper.isOnline()) {
            getContractorPages();
            setAdapter(contractorList);
        } else {
            allContragentsList = new ArrayList<>(ContragentsRepository.getRepo().getData());
            setAdapter(allContragentsList);
            Toast.makeText(MDApplication.getContext(), R.string.connection_error, Toast.LENGTH_LONG).show();
        }

        recyclerViewPaginationListener((LinearLayoutManager) recyclerViewContragents.getLayoutManager());

        return view;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the edit screen returns, with any result code, page 1 is requested again and
        // replaces the shown list; paging starts over from it.
        replaceList = true;
        page = 1;
        contragentsListener();
        sendModelContragents(1);
        setAdapter(listOfContragents);
        allContragentsList.clear();

    }

    //меню поиска
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The toolbar menu is cleared first, so items left by another screen do not remain next to
        // the search menu.
        MainActivityManager.getField(getActivity()).getToolbar().getMenu().clear();
        inflater.inflate(R.menu.menu_search, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void onClickFloating() {
        floatingActionButton.setOnClickListener(v -> startActivityContragent());
    }

    private void startActivityContragent() {

        Intent intent = new Intent(getActivity(), ContragentEditActivity.class);
        startActivityForResult(intent, REQUEST_CODE);

    }


    private void sendModelContragents(int page) {

        String query = "";
        // The query is always empty here, so the search text never narrows this request.
        Connectivity.getConnectivity().sendRequestGetContractors(page, page, query);
    }

    private void contragentsListener() {

        // This guard stops a second receiver from being added while a request is still pending;
        // onComplete clears the field again.
        if(connectivityGetContragents == null) {
            connectivityGetContragents = Connectivity.getConnectivity()
                    .addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelGetContractors,
                            new ProgressReceiver(getActivity()) {

                                @Override
                                protected void onStart(Object model) {
                                    super.onStart(model);
                                }

                                @Override
                                protected void onComplete(Object model) {
                                    super.onComplete(model);

                                    // The cast assumes that this listener type only ever delivers
                                    // a ModelGetContractors.
                                    Types.ModelGetContractors modelContractors = (Types.ModelGetContractors) model;
                                    listOfContragents = ContragentsDTO.buildContragentsList(getContext(), modelContractors);
                                    // The page is appended to the full list (emptied before a
                                    // reload), and the adapter shows that list, paging row too.
                                    allContragentsList.addAll(listOfContragents);
                                    adapter.updateReplaceAll(allContragentsList);
                                    // The list saved here is what an offline start of the screen
                                    // shows.
                                    ContragentsRepository.getRepo().saveData(allContragentsList);
                                    Connectivity.getConnectivity().removeListener(connectivityGetContragents);
                                    connectivityGetContragents = null;
                                }

                                @Override
                                protected void onError(BLException exception) {
                                    super.onError(exception);
                                    // An error only shows a toast; the list on screen is left as
                                    // it was.
                                    Toast.makeText(MDApplication.getContext(), R.string.server_error, Toast.LENGTH_SHORT).show();

                                }
                            });
        }
    }

    /**
     * The listener is registered before the request is sent, and the page sent is whatever the
     * field holds at that moment.
     */
    final void getContractorPages() {
        contragentsListener();
        sendModelContragents(page);
    }

    private void recyclerViewPaginationListener(LinearLayoutManager linearLayoutManager) {

        // The Handler is created on the thread that runs onCreateView, so the delayed runnable
        // later runs on that same thread, where it can touch the adapter.
        final Handler handler = new Handler();
        recyclerViewContragents.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {

            @Override
            public void onLoadMore(int current_page) {
                // Worked example: with 20 contractors the null goes in at index 20 and the size
                // becomes 21. After one second it is removed, the size is back to 20, and
                // notifyItemRemoved(20) runs. Since 20 ≤ 60, page goes from 1 to 2 and page 2 is
                // requested.
                allContragentsList.add(null);
                adapter.notifyItemInserted(allContragentsList.size() - 1);
                Runnable runnable = () -> {
                    //delete progress item
                    allContragentsList.remove(allContragentsList.size() - 1);
                    adapter.notifyItemRemoved(allContragentsList.size());

                    // Once the list has more than 60 entries, no more pages are requested and a
                    // snackbar reports that the list is full.
                    if (allContragentsList.size() <= 60) {
                        page++;
                        replaceList = page <= 1;
                        //load the next page
                        if (page > 1) {
                            getContractorPages();
                        }
                        // The page itself is shown by the reply, through updateReplaceAll.
                        adapter.notifyDataSetChanged();
                    } else {
                       Snackbar.make(getView(), R.string.list_contragents_is_full, Snackbar.LENGTH_LONG).show();
                    }

                };
                handler.postDelayed(runnable, 1*1000);
            }
        });
    }

    /**
     * A new adapter is made on each call, on the layout manager that the paging listener watches;
     * later responses update whichever adapter was set last.
     */
    private void setAdapter(ArrayList<ContragentsDTO> contractorList) {
        adapter = new ContragentsScreenAdapter(contractorList, getActivity(), this);
        recyclerViewContragents.setAdapter(adapter);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the listener here stops a reply that arrives late from updating a fragment that
        // is already gone.
        Connectivity.getConnectivity().removeListener(connectivityGetContragents);
        connectivityGetContragents = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivityManager.getField(getActivity()).textListener();
    }
}
