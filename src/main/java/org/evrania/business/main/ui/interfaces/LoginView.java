/*
 * Contract for a login screen. It supplies name, login, password and getMd5Password, enables the
 * button, toggles password visibility and opens PIN or registration steps.
 */
package org.evrania.business.main.ui.interfaces;

import android.widget.Button;

public interface LoginView {
    void setLoginButtonEnable();
    void submitListener();
    String getName();
    String getLogin();
    String getPassword();
    Button getLoginButton();
    void startEnterPin();
    void startCreatePin();
    String getMd5Password();
    void registrationStepOne();
    void onClickVisiblePassword();
}
