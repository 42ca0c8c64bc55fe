/*
 * Inflates the viewpager_no_banks_item layout without attaching it to the container. No other
 * behaviour is defined here.
 */
package org.evrania.business.main.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.evrania.business.main.ui.R;

public class NoBankItemsFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        return inflater.inflate(R.layout.viewpager_no_banks_item, container, false);
    }
}
