/*
 * Supplies the rows of the navigation drawer, pairing each title from the navigation_items
 * resource array with the icon at the same index in icons. Every row gets a click handler that
 * does one of two things: it swaps the main content fragment and updates the toolbar, or it asks
 * MainActivity to open a screen or dialog. The drawer closes afterwards either way. The selected
 * fragment tag is kept in this adapter and pushed to MainActivity. For fragment switches it is
 * also stored in the application cache.
 */
package org.evrania.business.main.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.evrania.business.main.Constants;
import org.evrania.business.main.app.MDApplication;
import org.evrania.business.main.ui.MainActivity;
import org.evrania.business.main.ui.R;
import org.evrania.business.main.ui.RateActivity;
import org.evrania.business.main.ui.fragments.BankFragment;
import org.evrania.business.main.ui.fragments.BillsFragment;
import org.evrania.business.main.ui.fragments.ContragentsFragment;
import org.evrania.business.main.ui.fragments.MainFragment;
import org.evrania.business.main.utils.RemoveReplaceFragmentUtils;

public class NavigationMenuAdapter extends BaseAdapter {
    /**
     * Indexed by the same position as navigation_items, so that array must have at most eight
     * entries or getView throws ArrayIndexOutOfBoundsException.
     */
    private int[] icons = {R.mipmap.ic_home_black,
            R.mipmap.ic_account_balance_wallet_black, R.mipmap.ic_receipt_black, R.mipmap.ic_supervisor_account_black,
            R.mipmap.ic_portrait_black, R.mipmap.ic_local_phone_black, R.mipmap.ic_grade_black, R.mipmap.ic_exit_to_app_black};

    private Activity activity;
    private DrawerLayout drawerLayout;
    private TypedArray navigationItems;
    private FragmentManager fragmentManager;
    private MainActivity mainActivity;
    private Toolbar toolbar;
    /**
     * Starts as MainActivity's current tag and changes only when a fragment item is chosen, so
     * positions 4 to 7 re-report the last fragment tag.
     */
    private String fragmentTag;

    /**
     * The activity must be a MainActivity that is also an AppCompatActivity, otherwise these casts
     * throw ClassCastException. The toolbar and starting tag are read once here.
     */
    public NavigationMenuAdapter(Activity activity, DrawerLayout drawer) {
        this.activity = activity;
        this.drawerLayout = drawer;
        navigationItems = activity.getResources().obtainTypedArray(R.array.navigation_items);
        fragmentManager = ((AppCompatActivity) activity).getSupportFragmentManager();
        mainActivity = ((MainActivity) activity);
        toolbar = mainActivity.toolbar;
        fragmentTag = mainActivity.getFragmentTag();
    }

    @Override
    public int getCount() {
        return navigationItems.length();
    }

    @Override
    public String getItem(int position) {
        return navigationItems.getString(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows cannot be told apart by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when no recycled view is offered; recycled views carry their
        // holder in the tag set below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.items_navigation_menu, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.image = convertView.findViewById(R.id.image);
            viewHolder.name = convertView.findViewById(R.id.title);
            viewHolder.divider = convertView.findViewById(R.id.divider);
            viewHolder.layout = convertView.findViewById(R.id.view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.image.setImageDrawable(ContextCompat.getDrawable(activity, icons[position]));
        viewHolder.name.setText(getItem(position));
        // A new listener is attached on every bind so a recycled row acts for its current
        // position.
        viewHolder.layout.setOnClickListener(onClickListenerForItem(position));
        return convertView;
    }

    static class ViewHolder {
        ImageView image;
        TextView name;
        View divider;
        LinearLayout layout;
    }

    private View.OnClickListener onClickListenerForItem(int position) {
        // Positions 0 to 3 build a fragment and set the toolbar logo or title and the tag.
        // Positions 4 to 7 only call into MainActivity and leave fragment null.
        return v -> {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new MainFragment();
                    toolbar.setLogo(R.mipmap.logo_main_screen);
                    toolbar.setTitle("");
                    fragmentTag = "Main";
                    break;
                case 1:
                    fragment = new BankFragment();
                    toolbar.setLogo(null);
                    toolbar.setTitle("Банк");
                    fragmentTag = "Bank";
                    break;
                case 2:
                    fragment = new BillsFragment(activity);
                    toolbar.setLogo(null);
                    toolbar.setTitle(R.string.bills_fragment_toolbar_title);
                    fragmentTag = "Bills";
                    break;
                case 3:
                    fragment = new ContragentsFragment(activity);
                    toolbar.setTitle(R.string.contragents_fragment_toolbar_title);
                    toolbar.setLogo(null);
                    fragmentTag = "Contragents";
                    break;
                case 4:
                    mainActivity.startDetailsActivity();
                    break;
                case 5:
                    mainActivity.showCallDialog();
                    break;
                case 6:
                    Intent intent = new Intent(activity, RateActivity.class);
                    mainActivity.startActivity(intent);
                    break;
                case 7:
                    mainActivity.showDialogByLogOut();
                    break;
            }
            // Runs for every position, so for non-fragment items MainActivity receives the
            // unchanged previous tag.
            mainActivity.setFragmentTag(fragmentTag);
            // Only fragment switches store the tag under Constants.FRAGMENT_TAG and replace the
            // displayed content.
            if (fragment != null) {
                MDApplication.getCache().put(Constants.FRAGMENT_TAG, fragmentTag);
                RemoveReplaceFragmentUtils.replaceRemove((MainActivity) activity, fragment, fragmentTag);
            }
            // The drawer closes after any item, including the ones that open dialogs.
            drawerLayout.closeDrawer(Gravity.START);
        };
    }
}
