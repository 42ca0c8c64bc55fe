/*
 * Supplies the pages of a bank-account pager: one BankViewPagerFragment per AccountDTO, or a
 * single NoBankItemsFragment placeholder when the account list is empty. getCount and getItem
 * branch on the same isEmpty check, so an empty list gives a count of one, and position 0 maps to
 * the placeholder.
 */
package org.evrania.business.main.adapters;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import org.evrania.business.main.callbacks.UpdateDataFromBank;
import org.evrania.business.main.dto.AccountDTO;
import org.evrania.business.main.ui.fragments.BankViewPagerFragment;
import org.evrania.business.main.ui.fragments.NoBankItemsFragment;

public class BankViewPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<AccountDTO> accountList;
    private UpdateDataFromBank callback;
    private ArrayList<Fragment> emptyBanks;
    private boolean isClickable;

    public BankViewPagerAdapter(FragmentManager fm, @NonNull ArrayList<AccountDTO> accountList,
                                UpdateDataFromBank callback, boolean isClickable) {
        super(fm);
        this.accountList = accountList;
        this.callback = callback;
        this.isClickable = isClickable;
        // Built in the constructor, so the placeholder exists before the pager first asks for
        // pages.
        initEmptyViewPager();
    }

    @Override
    public Fragment getItem(int position) {
        // Each call makes a fresh account fragment with the same callback and clickable flag,
        // while the placeholder is one shared instance.
        return accountList.isEmpty() ? emptyBanks.get(position) : new BankViewPagerFragment(accountList.get(position), callback, isClickable);
    }

    @Override
    public int getCount() {
        return accountList.isEmpty() ? emptyBanks.size() : accountList.size();
    }

    private void initEmptyViewPager() {
        emptyBanks = new ArrayList<>();
        emptyBanks.add(new NoBankItemsFragment());
    }
}
