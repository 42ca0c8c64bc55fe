package org.evrania.business.main.ui.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.evrania.business.main.adapters.CalendarListAdapter;
import org.evrania.business.main.dto.CalendarDTO;
import org.evrania.business.main.ui.R;

/**
 * One page of the calendar: the list of current (isActual = true) or completed (false) events.
 * The flag is handed to CalendarListAdapter, which lets only current events be ticked off.
 */
@SuppressLint("ValidFragment")
public class CalendarListFragment extends Fragment {

    private static final String IS_ACTUAL = "isActual";

    private boolean isActual = true;
    private ArrayList<CalendarDTO> calendarList = new ArrayList<>();

    public CalendarListFragment() {
    }

    public CalendarListFragment(boolean isActual) {
        this.isActual = isActual;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pager overwrites the arguments with an empty Bundle, so the page kind survives
        // re-creation through the saved state instead.
        if (savedInstanceState != null) {
            isActual = savedInstanceState.getBoolean(IS_ACTUAL, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar_list, container, false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_calendar);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new CalendarListAdapter(calendarList, getActivity(), isActual));

        TextView noEvents = (TextView) view.findViewById(R.id.no_events_calendar);
        noEvents.setVisibility(calendarList.isEmpty() ? View.VISIBLE : View.GONE);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(IS_ACTUAL, isActual);
    }
}
