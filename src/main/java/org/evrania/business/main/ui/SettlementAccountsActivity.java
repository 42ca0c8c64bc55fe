/*
 * Shows the settlement accounts, with their balances, for the bill whose id arrives in the
 * launching Intent. onCreate binds the views, registers a one-shot listener on the shared
 * Connectivity singleton and then sends the request. On completion the listener builds the list
 * and the adapter, attaches them to the RecyclerView and then removes itself. The add menu item
 * opens NewSettlementAccountActivity for a result. A RESULT_OK reply repeats the
 * listener-then-request pair, so the list reloads.
 */
package org.evrania.business.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;

import org.evrania.business.main.adapters.SettlementAccountsAdapter;
import org.evrania.business.main.dto.BillsModelDTO;
import org.evrania.ui.connectivitylayer.BLException;
import org.evrania.ui.connectivitylayer.Connectivity;
import org.evrania.ui.connectivitylayer.ProgressReceiver;
import org.evrania.ui.connectivitylayer.Types;

public class SettlementAccountsActivity extends BLActivity {

    private Toolbar toolbar;
    private RecyclerView recyclerViewSettlementAccounts;
    private RecyclerView.Adapter settlementAccountsAdapter;
    /**
     * Non-null only while a request is waiting for its answer; the null check in
     * addSettlementAccountsWithBalanceListener depends on onComplete clearing it.
     */
    private Connectivity.ConnectivityListener connectivityGetSettlementAccountsWithBalance;
    private ArrayList<BillsModelDTO> settlementAccountsWithBalanceList;
    /**
     * Passed to startActivityForResult, but onActivityResult tests only resultCode, so this value
     * is never compared.
     */
    private int REQUEST_CODE = 1;
    private int billId;
    private String contractNumber;

    /**
     * Points the shared Connectivity at this instance before onCreate runs, and passes the simple
     * class name to AddKey.
     */
    public SettlementAccountsActivity() {
        Connectivity.getConnectivity().setContext(this);
        AddKey(getClass().getSimpleName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settlemen_accounts);

        Intent intent = getIntent();
        // billId falls back to 0 when the extra is absent, and contractNumber is then null; both
        // go unchanged to the adapter.
        billId = intent.getIntExtra("billId", 0);
        contractNumber = intent.getStringExtra("contractNumber");

        initViews();
        setToolbar();
        // The listener is added before the request is sent, so the response that the request
        // produces has a receiver registered for its listener type.
        addSettlementAccountsWithBalanceListener();
        sendRequestSettlementAccountsWithBalance();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerViewSettlementAccounts = (RecyclerView) findViewById(R.id.recyclerView_settlement_accounts);
    }

    private void setToolbar(){
        toolbar.setNavigationIcon(R.mipmap.arrow);
        toolbar.setTitle(R.string.settlement_accounts_activity_toolbar_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setSupportActionBar(toolbar);
    }

    //Обновляем список расчетных счетов, если вызванное окно вернуло RESULT_OK
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any child returning RESULT_OK triggers a reload. The listener must be added again
        // because onComplete removed it after the previous load.
        if (resultCode == RESULT_OK) {
            addSettlementAccountsWithBalanceListener();
            sendRequestSettlementAccountsWithBalance();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        int id = item.getItemId();
        // action_add comes from menu_settlement_accounts_activity; the toolbar home id and every
        // other id fall through to the switch.
        if (id == R.id.action_add) {
            startActivity(NewSettlementAccountActivity.class);
            result = true;
        } else {
            switch (item.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    result = true;
                    break;

                default:
                    result = super.onOptionsItemSelected(item);
            }
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settlement_accounts_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Overloads startActivity with a class argument, forwarding billId and the caller's simple
     * name, and starts for a result so a RESULT_OK reply reloads the list.
     */
    private void startActivity(Class<?> activity) {
        Intent intent = new Intent(this, activity);
        intent.putExtra("billId", billId);
        intent.putExtra("callerActivity", getClass().getSimpleName());
        startActivityForResult(intent, REQUEST_CODE);
    }

    private void addSettlementAccountsWithBalanceListener() {
        // While a request is pending, repeated calls reuse the existing listener, so at most one
        // is registered.
        if (connectivityGetSettlementAccountsWithBalance == null) {
            connectivityGetSettlementAccountsWithBalance = Connectivity.getConnectivity().addListenerWithType(
                    Connectivity.ConnectivityListenerType.ListenerForModelGetSettlementAccountsWithBalance,
                    new ProgressReceiver(SettlementAccountsActivity.this) {
                        @Override

                        protected void onStart(Object model) {
                            super.onStart(model);
                        }

                        @Override
                        protected void onComplete(Object model) {
                            super.onComplete(model);
                            // The cast relies on this listener type always delivering a
                            // ModelGetSettlementAccounts.
                            Types.ModelGetSettlementAccounts modelSettlementAccounts = (Types.ModelGetSettlementAccounts) model;
                            settlementAccountsWithBalanceList = BillsModelDTO.buildSettlementAccountsWithBalanceList(getApplicationContext(), modelSettlementAccounts);
                            // Each load builds a new adapter from the fresh list rather than
                            // updating the old one.
                            settlementAccountsAdapter = new SettlementAccountsAdapter(getApplicationContext(), settlementAccountsWithBalanceList, billId, contractNumber);

                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
                            linearLayoutManager.setOrientation(linearLayoutManager.VERTICAL);
                            recyclerViewSettlementAccounts.setLayoutManager(linearLayoutManager);
                            recyclerViewSettlementAccounts.setAdapter(settlementAccountsAdapter);

                            // Removing and nulling the listener makes it one-shot, so every later
                            // load has to call addSettlementAccountsWithBalanceListener first.
                            Connectivity.getConnectivity().removeListener(connectivityGetSettlementAccountsWithBalance);
                            connectivityGetSettlementAccountsWithBalance = null;
                        }

                        @Override
                        protected void onError(BLException exception) {
                            // After an error the listener stays registered and the field stays
                            // non-null, so a later add call keeps this same receiver.
                            super.onError(exception);
                        }
                    });
        }
    }

    private void sendRequestSettlementAccountsWithBalance(){
        try {
            Connectivity.getConnectivity().sendRequestSettlementAccountsWithBalance();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
