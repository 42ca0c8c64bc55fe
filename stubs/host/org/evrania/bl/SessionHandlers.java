/*
 * Business-logic stand-in: start and session requests (see BusinessLogic): the session check,
 * log-in, registration, the PIN, the signed-in firm and log-out.
 */
package org.evrania.bl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.evrania.ui.connectivitylayer.Types;
import org.robolectric.RuntimeEnvironment;

final class SessionHandlers {

    static final int WRONG_LOGIN = 30100;
    static final int ALREADY_REGISTERED = 10101;
    static final int NO_CONNECTION = 10200;

    private SessionHandlers() {
    }

    static void register(BusinessLogic bl) {
        // The managed side asks the firm's server about the session: not without a network.
        bl.on(Types.ModelInit.class, (request, store) -> !online()
                ? BusinessLogic.error(request.toBuilder(), NO_CONNECTION, "Нет соединения с сервером")
                : request.toBuilder().setIsUserAuthenticated(store.session != null).build());

        bl.on(Types.ModelAuthenticate.class, (request, store) -> {
            Store.Account account = store.account(request.getUserName().trim());
            if (account == null || !account.password.equals(request.getPassword())) {
                return BusinessLogic.error(request.toBuilder().clearPassword(), WRONG_LOGIN,
                        "Неверный логин или пароль");
            }
            store.session = account;
            return request.toBuilder().clearPassword().build();
        });

        bl.on(Types.ModelRegisterAccount.class, (request, store) -> {
            if (request.getLegalType() == Types.LegalType.UnknownLegalType
                    || request.getTaxetionSystem() == Types.TaxetionSystem.UnknownTaxetionSystem) {
                return BusinessLogic.error(request.toBuilder().clearPassword(), BusinessLogic.NOT_FOUND,
                        "Укажите форму собственности и систему налогообложения");
            }
            if (store.account(request.getEmail().trim()) != null) {
                return BusinessLogic.error(request.toBuilder().clearPassword(), ALREADY_REGISTERED,
                        "Пользователь с таким e-mail уже зарегистрирован");
            }
            Store.Account account = new Store.Account();
            account.login = request.getEmail().trim();
            account.password = request.getPassword();
            account.firm = store.newFirm(Types.FirmRequisitesInfo.newBuilder()
                    .setLegalType(request.getLegalType())
                    .setShortName(request.getUserName())
                    .setPhone(request.getPhone()));
            account.firm.taxSystem = request.getTaxetionSystem();
            account.firm.envd = request.getIsENVD();
            account.firm.professionalEdition = request.getProfessionalEdition();
            store.accounts.add(account);
            store.session = account;
            return request.toBuilder().clearPassword().build();
        });

        bl.on(Types.ModelSetPin.class, (request, store) -> {
            if (store.session == null) {
                return BusinessLogic.notSignedIn(request);
            }
            if (!request.getPin().matches("\\d{4}")) {
                return BusinessLogic.error(request.toBuilder(), BusinessLogic.NOT_FOUND, "ПИН-код — четыре цифры");
            }
            store.session.pin = request.getPin();
            return request;
        });

        bl.on(Types.ModelFirmAccountInfo.class, (request, store) -> {
            Store.Firm firm = store.firm();
            if (firm == null) {
                return BusinessLogic.notSignedIn(request);
            }
            return request.toBuilder().setFirmAccountInfo(Types.FirmAccountInfo.newBuilder()
                    .setFirmId(firm.requisites.getFirmId())
                    .setShortName(firm.requisites.getShortName())
                    .setLegalType(firm.requisites.getLegalType())
                    .setStockEnabled(firm.stockEnabled)).build();
        });

        bl.on(Types.ModelLogout.class, (request, store) -> {
            store.session = null;
            return request;
        });
    }

    /** Whether the device has a connected network, as the managed side sees it. */
    private static boolean online() {
        NetworkInfo network = ((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
