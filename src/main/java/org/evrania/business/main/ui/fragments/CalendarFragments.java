/*
 * Shows a calendar as tabbed pages: the inflated layout's ViewPager gets a CalenderPagerAdapter
 * and the TabLayout is bound to that pager, so tab selection and swiping stay in step. An options
 * menu is enabled, but every selected item is consumed without any action. Two private helpers
 * talk to the shared Connectivity singleton: one sends a last-documents request, and the other
 * registers a calendar-type receiver that removes itself once a reply completes.
 */
package org.evrania.business.main.ui.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.ArrayList;

import org.evrania.business.main.adapters.CalenderPagerAdapter;
import org.evrania.business.main.dto.CalendarDTO;
import org.evrania.business.main.ui.R;
import org.evrania.ui.connectivitylayer.BLException;
import org.evrania.ui.connectivitylayer.BaseReceiver;
import org.evrania.ui.connectivitylayer.Connectivity;

public class CalendarFragments extends Fragment {

    private View view;
    private ArrayList<CalendarDTO> calendarDTOArrayList;
    private Connectivity.ConnectivityListener connectivityGetLastDocumentsInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_calender, container, false);
        // Without this call the fragment would not receive the onOptionsItemSelected callbacks
        // below.
        setHasOptionsMenu(true);

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.celendar_tab_layout);

        ViewPager mViewPager = (ViewPager) view.findViewById(R.id.container_celendar);
        // The pages are nested fragments, so they live in this fragment's child manager and go with
        // its view.
        CalenderPagerAdapter calender = new CalenderPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(calender);
        // This runs after setAdapter so the TabLayout builds its tabs from the adapter's pages and
        // keeps them in sync with the pager.
        tabLayout.setupWithViewPager(mViewPager);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    private void sendRequestLastDocumentsInfo() {
        try {
            // An IOException from sending is only printed, so the screen gets no sign that the
            // request failed.
            Connectivity.getConnectivity().sendRequestLastDocumentsInfo();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private void addListenerLastDocumentsInfo() {
        if(connectivityGetLastDocumentsInfo == null) {
            connectivityGetLastDocumentsInfo = Connectivity.getConnectivity().addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelCalendar, new BaseReceiver() {
                @Override
                protected void onStart(Object model) {
                    super.onStart(model);
                }

                @Override
                protected void onComplete(Object model) {
                    super.onComplete(model);
                    // The receiver unregisters itself after its first completed reply, so later
                    // replies of this type do not reach it.
                    Connectivity.getConnectivity().removeListener(connectivityGetLastDocumentsInfo);
                }

                @Override
                protected void onError(BLException exception) {
                    super.onError(exception);
                }
            });
        }
    }
}
