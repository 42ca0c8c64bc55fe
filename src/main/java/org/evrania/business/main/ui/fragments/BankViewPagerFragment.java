package org.evrania.business.main.ui.fragments;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.evrania.business.main.Constants;
import org.evrania.business.main.app.MDApplication;
import org.evrania.business.main.callbacks.UpdateDataFromBank;
import org.evrania.business.main.dto.AccountDTO;
import org.evrania.business.main.repository.BanksOperationsRepository;
import org.evrania.business.main.ui.R;

/**
 * One page of the bank carousel: bank name, account, balance and integration status for a single
 * AccountDTO; a tap on the card may open BankFragment.
 */
public class BankViewPagerFragment extends Fragment {
    private View view;

    private AccountDTO accountDTO;

    private TextView paymentBank;
    private TextView bankName;
    private TextView mainAccountBank;
    private TextView integrationBank;
    private TextView dataBank;

    private Fragment fragment;
    private CardView cardView;
    private UpdateDataFromBank callback;

    //открывает ли нажатие на карточку экран банка
    private boolean isClickable = true;

    /**
     * The account and clickability also go into the arguments Bundle, so a page that the system
     * re-creates through the no-arg constructor gets them back; its callback is then the parent
     * fragment.
     */
    @SuppressLint("ValidFragment")
    public BankViewPagerFragment(AccountDTO accountDTO, UpdateDataFromBank callback, boolean isClickable) {
        this.accountDTO = accountDTO;
        this.callback = callback;
        this.isClickable = isClickable;
        Bundle args = new Bundle();
        args.putSerializable("accountDTO", accountDTO);
        args.putBoolean("isClickable", isClickable);
        setArguments(args);
    }

    /**
     * With accountDTO null the card texts stay as laid out and the status line is set to an empty
     * string.
     */
    public BankViewPagerFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.viewpager_banks_item, container, false);
        if (getArguments() != null) {
            accountDTO = (AccountDTO) getArguments().getSerializable("accountDTO");
            isClickable = getArguments().getBoolean("isClickable", true);
        }
        if (callback == null && getParentFragment() instanceof UpdateDataFromBank) {
            callback = (UpdateDataFromBank) getParentFragment();
        }
        // "dd MMMM" gives the day and full month name in the default locale, e.g. 05 followed by
        // the month word.
        DateFormat formatterBillNumber = new SimpleDateFormat("dd MMMM");

        mainAccountBank = (TextView) view.findViewById(R.id.mainAccount);
        integrationBank = (TextView) view.findViewById(R.id.integrationBank);
        dataBank = (TextView) view.findViewById(R.id.dateBank);
        paymentBank = (TextView) view.findViewById(R.id.paymentByBank);
        bankName = (TextView) view.findViewById(R.id.nameBank);
        cardView = (CardView) view.findViewById(R.id.card);
        cardView.setFocusable(true);

        if (accountDTO != null) {
            dataBank.setText("По данным банка на " + formatterBillNumber.format(accountDTO.getDateBank().getTime()) + ": ");
            bankName.setText(accountDTO.getNameBank() + ",");
            paymentBank.setText("р/c " + accountDTO.getPaymentBank());
            // From Lollipop the ₽ sign is printed; below it the letter Р is used in its place.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // "%,.2f" groups thousands and keeps two decimals with the default locale's
                // separators, e.g. 1234567.5 gives "1,234,567.50 ₽" in an English locale.
                mainAccountBank.setText(String.format("%,.2f ₽", accountDTO.getCardAccount()));
            } else {
                // A zero balance gets fixed "0,00 Р" text whatever the locale.
                if(accountDTO.getCardAccount() == 0) {
                    mainAccountBank.setText("0,00 Р");
                } else {
                    mainAccountBank.setText(String.format("%,.2f Р", accountDTO.getCardAccount()));
                }
            }
        }

        if (isClickable) {
            cardView.setOnClickListener(v -> {

                fragment = new BankFragment();

                // cохранить во временном хранилище текущий фрагмент
                MDApplication.getCache().put(Constants.FRAGMENT_TAG, "Bank");
                // The card is disabled after the first tap so that repeated taps do not push more
                // BankFragment transactions.
                cardView.setClickable(false);

                // кейс для отобр фрагмента во viewpager'e через навигатор
                BanksOperationsRepository.getRepos().setClickNavigation("navigation");
                // The replace is added to the back stack, so Back returns to the screen holding
                // this card.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, fragment)
                        .addToBackStack(null)
                        .commit();
            });
        }


        //отвечает за название и названия цвета шрифта кнопки Обновить
        String integration = "";
        // через accountDTO определяем был ли считан accountDTO или он равен null,
        // если equals null то не вниметь
        if (accountDTO != null) {
            // приходит дто и в зависимости от типа дто происходит обработка, определяем с каким типом прошла выборка
            // и в зависимости от интеграции случаи с интеграцией в своей ветке
            switch (accountDTO.getIntegrationBank().getNumber()) {
                // Статус неизвестен
                case 1:
                    integration = "Статус неизвестен";
                    integrationBank.setTextColor(ContextCompat.getColor(getContext(), R.color.divider_background));
                    break;
                // Обновить из банка
                case 2:
                    // Only this status makes the text clickable; it needs the callback given to
                    // the three-argument constructor, or the parent fragment on re-creation.
                    integration = "Обновить из банка";
                    //callback для запуска функции updateData()
                    integrationBank.setOnClickListener(v -> callback.updateData());
                    integrationBank.setTextColor(ContextCompat.getColor(getContext(), R.color.green90));
                    break;
                case 3:
                    integration = "Интеграция выключена";
                    integrationBank.setTextColor(ContextCompat.getColor(getContext(), R.color.divider_background));
                    // For statuses 3 and 4 the header says the data comes from the service rather
                    // than the bank, with the same date.
                    dataBank.setText("По данным сервиса на " + formatterBillNumber.format(accountDTO.getDateBank().getTime()) + ": ");
                    break;
                case 4:
                    integration = "Интеграция невозможна";
                    integrationBank.setTextColor(ContextCompat.getColor(getContext(), R.color.divider_background));
                    dataBank.setText("По данным сервиса на " + formatterBillNumber.format(accountDTO.getDateBank().getTime()) + ": ");
                    break;
            }
        }

        // Empty when accountDTO is null or the integration number is outside 1–4.
        integrationBank.setText(integration);

        return view;
    }

}
