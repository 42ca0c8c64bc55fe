/*
 * Feeds the main screen's RecyclerView with a header of navigation tiles and a bill count, one row
 * per bill from listBills, and a footer row that leads to the full bills screen. Position 0 is
 * always the header, so bill rows are looked up at position minus one, and getItemViewType,
 * getItemCount and isPositionFooter must agree on where the footer lands. Header tiles record the
 * chosen fragment's tag in the activity, the application cache and the operations repository, then
 * swap the fragment in through RemoveReplaceFragmentUtils unless the main fragment reports its
 * swipe refresh as focused; the footer makes that check first. Taps on a bill row or its email
 * area start BillsOpenActivity or SendEmailActivity for a result, casting the context to an
 * Activity.
 */
package org.evrania.business.main.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.evrania.business.main.Constants;
import org.evrania.business.main.app.MDApplication;
import org.evrania.business.main.dto.BillsModelDTO;
import org.evrania.business.main.repository.BanksOperationsRepository;
import org.evrania.business.main.ui.BillsOpenActivity;
import org.evrania.business.main.ui.MainActivity;
import org.evrania.business.main.ui.R;
import org.evrania.business.main.ui.SendEmailActivity;
import org.evrania.business.main.ui.fragments.BankFragment;
import org.evrania.business.main.ui.fragments.BillsFragment;
import org.evrania.business.main.ui.fragments.CalendarFragments;
import org.evrania.business.main.ui.fragments.ContragentsFragment;
import org.evrania.business.main.ui.fragments.MainFragment;
import org.evrania.business.main.utils.RemoveReplaceFragmentUtils;
import org.evrania.ui.connectivitylayer.Types;

public class MainScreenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Bills shown as rows; the bill at list index i sits at adapter position i + 1 because of the
     * header.
     */
    private ArrayList<BillsModelDTO> listBills;
    /**
     * Only its size is read, as the count in the header; whether listBills is empty alone decides
     * the no-operations banner.
     */
    private ArrayList<BillsModelDTO> totalBills;
    private Context context;
    private MainFragment mainFragment;
    private MainActivity mainActivity;
    /**
     * Tag of the last screen chosen from this adapter, written by the click handlers and stored
     * under Constants.FRAGMENT_TAG in the application cache.
     */
    private String tag;


    /**
     * View type values returned by getItemViewType and matched in onCreateViewHolder.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    /**
     * Passed with both startActivityForResult calls, so results from the bill screen and the email
     * screen arrive with the same request code.
     */
    private final int REQUEST_CODE = 1;
    /**
     * Sent as the callerActivity extra to SendEmailActivity.
     */
    private final String BILLS_LIST = "BillsList";



    /**
     * The context must be an Activity, because the row click handlers cast it to start activities
     * for a result. Both lists are kept by reference, not copied.
     */
    public MainScreenAdapter(Context context, ArrayList<BillsModelDTO> listBills, MainFragment mainFragment, MainActivity mainActivity, ArrayList<BillsModelDTO> totalBills) {
        this.listBills = listBills;
        this.context = context;
        this.mainFragment = mainFragment;
        this.mainActivity = mainActivity;
        this.totalBills = totalBills;
    }


    /**
     * Any view type other than the three constants raises a RuntimeException wrapping a plain
     * Exception.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        View view;

        if(viewType==TYPE_ITEM){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_account_layout, parent, false);
            holder = new ViewHolder(view);
        }else if(viewType==TYPE_HEADER){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_main_screen, parent, false);
            holder = new ViewHolderHeader(view);
        }else if(viewType==TYPE_FOOTER){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_all_accounts_fragment, parent, false);
            holder = new ViewHolderFooter(view);
        }else{
            throw new RuntimeException(new Exception("MainScreenAdapter onCreateViewHolder error"));
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof ViewHolder){
            // Subtract one for the header: adapter position 1 maps to list index 0, position 3 to
            // index 2.
            BillsModelDTO billsListPosition = listBills.get(position-1);


//        If position between 1(first item after header) and List.size()(last item), null-check
            ViewHolder viewHolder = (ViewHolder) holder;
            if(billsListPosition!=null){
                viewHolder.account.setText(String.format(context.getResources().getString(R.string.bill_format_sum),billsListPosition.getBillSum()));
                viewHolder.nameAccount.setText(billsListPosition.getContractorName());
                // Sets numberDate with the long date pattern; when the bill has a deadline, the
                // next call overwrites it using the numeric pattern, so the order of these two
                // calls decides which date text is shown.
                setAccountNumberToTextViewForBill(billsListPosition, (ViewHolder) holder);
                setPayStatusTextViewStyleForBill(billsListPosition, (ViewHolder) holder);
                // The handlers capture the adapter position, not the list index, so the
                // positionBill extra is one higher than the bill's index in listBills.
                layoutListeners(billsListPosition, position, (ViewHolder) holder);
            }

        }else if(holder instanceof ViewHolderHeader){
            ViewHolderHeader viewHolderHeader = (ViewHolderHeader)holder;
            viewHolderHeader.totalAccount.setText(String.valueOf(totalBills.size()));

            // All four tiles share one listener, which tells them apart by view id.
            viewHolderHeader.bankLayout.setOnClickListener(clickListener);
            viewHolderHeader.contragentsLayout.setOnClickListener(clickListener);
            viewHolderHeader.accountLayout.setOnClickListener(clickListener);
            viewHolderHeader.calenderLayout.setOnClickListener(clickListener);

            if(listBills.isEmpty()){viewHolderHeader.noOperationsLinear.setVisibility(View.VISIBLE);}else{viewHolderHeader.noOperationsLinear.setVisibility(View.GONE);}

        }else if(holder instanceof ViewHolderFooter){
            ((ViewHolderFooter) holder).footerLayout.setOnClickListener(v -> {
                // While the swipe refresh has focus the tap does nothing at all, not even the
                // cache update.
                if (!mainFragment.isSwipeRefreshFocused()) {
                    Fragment fragment = new BillsFragment(mainActivity);
                    tag = "Bills";
                    MDApplication.getCache().put(Constants.FRAGMENT_TAG,tag);
                    RemoveReplaceFragmentUtils.replaceRemove(mainActivity, fragment, tag);
                }

            });

        }

    }

    /**
     * Navigation handler for the header tiles. The tag is assigned inside each setFragmentTag
     * call, so the activity, the cache and the repository all receive the same string.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Fragment fragment = null;
            switch (v.getId()){
                case R.id.bank_layout:
                    fragment = new BankFragment();
                    mainActivity.setFragmentTag(tag = "Bank");
                    break;
                case R.id.contragents_layout:
                    fragment = new ContragentsFragment(mainActivity);
                    mainActivity.setFragmentTag(tag = "Contragents");
                    break;
                case R.id.accounts_layout:
                    fragment = new BillsFragment(mainActivity);
                    mainActivity.setFragmentTag(tag = "Bills");
                    break;
                case R.id.calendar_layout:
                    fragment = new CalendarFragments();
                    mainActivity.setFragmentTag(tag = "Calendar");
            }
            MDApplication.getCache().put(Constants.FRAGMENT_TAG,tag);
            BanksOperationsRepository.getRepos().setTagFragment(tag);
            BanksOperationsRepository.getRepos().setClickNavigation("main");
            // The cache and repository updates above run even when the swipe refresh has focus;
            // only the fragment replacement is skipped.
            if(!mainFragment.isSwipeRefreshFocused()){ RemoveReplaceFragmentUtils.replaceRemove(mainActivity, fragment, tag);}


        }
    };


    @Override
    public int getItemViewType(int position) {
        // With three bills: position 0 is the header, 1 to 3 are items and 4 is the footer,
        // matching a getItemCount of 5.
        return isPositionHeader(position) ? TYPE_HEADER : isPositionFooter(position) ? TYPE_FOOTER : TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * With more than one bill, the footer follows the last bill, at position size + 1. With exactly
     * one bill the footer position is 3, past getItemCount() of 2, so only the header and the bill
     * appear.
     */
    private boolean isPositionFooter(int position){
        // With an empty list the else branch puts the footer at position 1, but getItemCount is
        // then 1, so only the header is bound.
        if(listBills.size() == 1){
            if(position == (listBills.size()+2)){
                return true;
            }else{return false;}

        }else{
            if(position == listBills.size() + 1){
                return true;
            }else{return false;}
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, and one for the footer when there is more than one bill.
        return listBills.size() + (listBills.size() > 1 ? 2 : 1);
    }


    /**
     * The first matching case wins: a set deadline takes priority over any payment status, then
     * Paid, NotPaid, PayPartly and UnknownBillStatus are checked in turn. Without a deadline,
     * numberDate keeps the text set by setAccountNumberToTextViewForBill.
     */
    private void setPayStatusTextViewStyleForBill(BillsModelDTO billsListPosition, ViewHolder viewHolder) {
        DateFormat formatterBillsStatus;
        // A new formatter per bind, giving two-digit day and month and a four-digit year separated
        // by dots.
        formatterBillsStatus = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

        // If BillModel.deadTimeForBill != null

        if (billsListPosition.getDeadTimeForBill() != null) {

            viewHolder.numberDate.setText(String.format(context.getString(R.string.bill_open_number), billsListPosition.getAccountNumber(), formatterBillsStatus.format(billsListPosition.getBillDate().getTime())));

            viewHolder.deadLine.setText(String.format(context.getString(R.string.bill_open_pay_before), formatterBillsStatus.format(billsListPosition.getDeadTimeForBill().getTime())));

            viewHolder.numberDate.setTextColor(context.getResources().getColor(R.color.pay_status_paid_color));
            viewHolder.deadLine.setTextColor(ContextCompat.getColor(context, R.color.pay_status_notpaid_color));

            // If billPaymentStatus == Paid

        } else if (billsListPosition.getBillStatus() == Types.BillPaymentStatus.Paid) {

            viewHolder.deadLine.setText(R.string.bills_check_open_activity_pay_status_paid);

            viewHolder.deadLine.setTextColor(context.getResources().getColor(R.color.pay_status_paid_color));

            // If billPaymentStatus == NotPaid

        } else if (billsListPosition.getBillStatus() == Types.BillPaymentStatus.NotPaid) {

            viewHolder.deadLine.setText(R.string.bills_check_open_activity_pay_status_notpaid);

            viewHolder.deadLine.setTextColor(context.getResources().getColor(R.color.pay_status_notpaid_color));

            // If billPaymentStatus == PayPartly

        } else if (billsListPosition.getBillStatus() == Types.BillPaymentStatus.PayPartly) {

            viewHolder.deadLine.setText(R.string.bills_check_open_activity_pay_status_paypartly);

            viewHolder.deadLine.setTextColor(context.getResources().getColor(R.color.pay_status_notpaid_color));

        } else if (billsListPosition.getBillStatus() == Types.BillPaymentStatus.UnknownBillStatus) {

            viewHolder.deadLine.setText(R.string.bills_check_open_activity_pay_status_unknownbillstatus);

            // UnknownBillStatus shares the paid colour, while PayPartly above shares the not-paid
            // colour.
            viewHolder.deadLine.setTextColor(context.getResources().getColor(R.color.pay_status_paid_color));

        }
    }

    // Setting AccountNumber to textView in adapter(for bill)

    private void setAccountNumberToTextViewForBill(BillsModelDTO billsListPosition, ViewHolder viewHolder) {
        DateFormat formatterBillNumber;
        // Full month name, spelled in the device's default locale.
        formatterBillNumber = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        viewHolder.numberDate.setText(String.format(context.getString(R.string.bill_open_number), billsListPosition.getAccountNumber(), formatterBillNumber.format(billsListPosition.getBillDate().getTime())));
    }

    /**
     * Sets fresh listeners on every bind, replacing those of whichever bill a recycled row showed
     * before.
     */
    private void layoutListeners(BillsModelDTO billsListPosition, int position, ViewHolder viewHolder) {
        // layout listener for every bill in list.

        viewHolder.operationView.setOnClickListener(view -> {

            // Marks the main screen as the origin in the cache before the bill screen opens.
            tag = "Main";
            MDApplication.getCache().put(Constants.FRAGMENT_TAG,tag);
            Intent intent = new Intent(context, BillsOpenActivity.class);

            // Send the clicked bill, its position and id to BillsOpenActivity.

            intent.putExtra("bill", billsListPosition);
            intent.putExtra("positionBill", position);
            intent.putExtra("billId", billsListPosition.getId());
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);

        });

        // send email layout listener for bill

        viewHolder.email.setOnClickListener(view -> {
            Intent intent = new Intent(context, SendEmailActivity.class);
            // Send the bill id and the caller name to SendEmailActivity.

            intent.putExtra("billId", billsListPosition.getId());
            intent.putExtra("callerActivity", BILLS_LIST);
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);

        });

    }

    /**
     * Row holder; operationView is the bottom_wrapper layout that opens the bill, and email is the
     * frame that opens the email screen.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        TextView nameAccount;
        TextView account;
        TextView numberDate;
        TextView deadLine;
        LinearLayout operationView;
        FrameLayout email;

        public ViewHolder(View itemView) {
            super(itemView);
            nameAccount = (TextView) itemView.findViewById(R.id.nameAccount);
            account = (TextView) itemView.findViewById(R.id.account);
            numberDate = (TextView) itemView.findViewById(R.id.numberDate);
            deadLine = (TextView) itemView.findViewById(R.id.deadLine);
            operationView = (LinearLayout) itemView.findViewById(R.id.bottom_wrapper);
            email = (FrameLayout) itemView.findViewById(R.id.send_email_layout);
        }
    }

    /**
     * Header holder; the four tile layouts carry the ids that the shared clickListener switches
     * on.
     */
    public static class ViewHolderHeader extends RecyclerView.ViewHolder{
        TextView mainAccountBank;
        TextView totalAccount;
        TextView account;
        TextView nameBank;
        TextView integrationBank;
        TextView dataBank;
        TextView paymentBank;
        TextView pushItRightCornerAddBill;

        LinearLayout salesAccounts;
        LinearLayout bankLayout;
        LinearLayout contragentsLayout;
        LinearLayout accountLayout;
        LinearLayout calenderLayout;
        LinearLayout noOperationsLinear;
        LinearLayout salesActs;
        LinearLayout salesOverhead;

        TextView acts;
        TextView nakladnie;


        public ViewHolderHeader(View itemView) {
            super(itemView);
            totalAccount = (TextView) itemView.findViewById(R.id.total_account);
            mainAccountBank = (TextView) itemView.findViewById(R.id.mainAccount);
            account = (TextView) itemView.findViewById(R.id.account);
            nameBank = (TextView) itemView.findViewById(R.id.nameBank);
            integrationBank = (TextView) itemView.findViewById(R.id.integrationBank);
            dataBank = (TextView) itemView.findViewById(R.id.dateBank);
            paymentBank = (TextView) itemView.findViewById(R.id.paymentByBank);
            pushItRightCornerAddBill = (TextView) itemView.findViewById(R.id.push_it_right_corner_for_add_bill);
            salesAccounts = (LinearLayout) itemView.findViewById(R.id.salesAccounts);
            bankLayout = (LinearLayout) itemView.findViewById(R.id.bank_layout);
            calenderLayout = (LinearLayout) itemView.findViewById(R.id.calendar_layout);
            accountLayout = (LinearLayout) itemView.findViewById(R.id.accounts_layout);
            contragentsLayout = (LinearLayout) itemView.findViewById(R.id.contragents_layout);
            noOperationsLinear = (LinearLayout) itemView.findViewById(R.id.no_bills_main_screen);
            mainAccountBank = (TextView) itemView.findViewById(R.id.mainAccount);



        }
    }

    /**
     * Footer holder; the allAccounts layout is the tap target that opens the bills fragment.
     */
    public static class ViewHolderFooter extends RecyclerView.ViewHolder{
        RelativeLayout footerLayout;

        public ViewHolderFooter(View itemView) {
            super(itemView);
            footerLayout = (RelativeLayout) itemView.findViewById(R.id.allAccounts);
        }
    }
}
