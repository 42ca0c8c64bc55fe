/*
 * Supplies a two-page calendar pager: page 0 is a CalendarListFragment built with true, page 1 one
 * built with false, and the page titles follow the same positions.
 */
package org.evrania.business.main.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import org.evrania.business.main.ui.fragments.CalendarListFragment;

public class CalenderPagerAdapter extends FragmentPagerAdapter {

    public CalenderPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Stays null for any position other than 0 or 1; getCount keeps the pager to those two
        // pages.
        String title = null;
        switch (position) {
            case 0:
                title = "Актуальные";
                break;
            case 1:
                title = "Завершенные";
                break;
        }
        return title;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        Bundle args = null;

        switch (position) {
            case 0:
                // Each page gets an empty argument Bundle, so the constructor flag is the only
                // thing that tells the two pages apart.
                fragment = new CalendarListFragment(true);
                args = new Bundle();
                fragment.setArguments(args);
                break;

            case 1:
                fragment = new CalendarListFragment(false);
                args = new Bundle();
                fragment.setArguments(args);
                break;

        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

}
