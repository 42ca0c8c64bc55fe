/*
 * Supplies a pager with exactly two pages, each a PositionsFragment built from the same bill id,
 * flag, document item type and caller string, so the pages differ only by their index. Page 1 gets
 * one fixed title and page 0 the other.
 */
package org.evrania.business.main.adapters.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import org.evrania.business.main.ui.fragments.PositionsFragment;
import org.evrania.ui.connectivitylayer.Types;

public class PositionsViewPagerAdapter extends FragmentStatePagerAdapter {
    private boolean isNdsFlag;
    private int billId;
    private Types.DocItemType docItemType;
    private String callerActivity;
    private int position;
    /**
     * All arguments except the manager are stored and passed unchanged to every page built in
     * getItem.
     */
    public PositionsViewPagerAdapter(FragmentManager fm, int billId, boolean isNdsFlag, Types.DocItemType docItemType, String callerActivity) {
        super(fm);
        this.billId = billId;
        this.isNdsFlag = isNdsFlag;
        this.docItemType = docItemType;
        this.callerActivity = callerActivity;
    }
    @Override
    public Fragment getItem(int position) {
        // The pager's index becomes the fragment's first argument, which is the only thing that
        // tells the two pages apart.
        return PositionsFragment.getInstance(position,billId,isNdsFlag,docItemType,callerActivity);
    }

    @Override
    public int getCount() {
        return 2;
    }
    @Override
    public CharSequence getPageTitle(int position) {
        // Since getCount is 2, only 0 and 1 reach here; any index other than 1 falls to the second
        // title.
        return position==1?"УСЛУГИ":"ТОВАРЫ";
    }
}
