/*
 * Keeps update callbacks keyed by string in a concurrent map and stores the Connectivity and
 * Context passed to Update. An anonymous BaseReceiver calls clearListeners after both completed
 * and failed responses and overrides onStart with an empty body.
 */
package org.evrania.ui.data;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

import org.evrania.ui.IAction;
import org.evrania.ui.connectivitylayer.BLException;
import org.evrania.ui.connectivitylayer.BaseReceiver;
import org.evrania.ui.connectivitylayer.Connectivity;

public class CampaignDetailsData {

    private Connectivity.ConnectivityListener CampaignListener;
    private Connectivity.ConnectivityListener UserInfoListener;
    private Connectivity.ConnectivityListener CampaignParticipantsListener;
    private Context context;
    private Connectivity connectivity;

    /**
     * Keys are chosen by callers; adding under an existing key replaces the earlier action, and
     * ConcurrentHashMap rejects null keys and values.
     */
    ConcurrentHashMap<String, IAction> listeners = new ConcurrentHashMap<String, IAction>();

    private BaseReceiver receiver = new BaseReceiver() {
        @Override
        protected void onComplete(Object model) {
            super.onComplete(model);
            clearListeners();
        }

        @Override
        protected void onError(BLException exception) {
            clearListeners();
        }

        @Override
        protected void onStart(Object model) {
        }
    };


    private void clearListeners() {

    }

    public void addOnUpdate(String key, IAction listener) {
        listeners.put(key, listener);
    }

    public void removeOnUpdate(String key) {
        // Removing a key that is not present leaves the map unchanged.
        if (listeners.containsKey(key)) listeners.remove(key);
    }

    public void Update(Connectivity connectivity, String CampaignId, Context context) {

        this.connectivity = connectivity;
        this.context = context;

    }


}
