/*
 * Contract for a registration screen. It exposes mail, phone, name and password, the Envd, Usn,
 * Osno, Ip, Ooo and Professional controls and the registration button, plus hooks for listeners,
 * enabling the button and success.
 */
package org.evrania.business.main.ui.interfaces;

import android.app.Activity;
import android.support.v7.widget.SwitchCompat;
import android.widget.Button;
import android.widget.RadioButton;

public interface IRegistrationStepView {
    void registrationSuccess();
    Button getRegistrationButton();
    /**
     * Returns a SwitchCompat despite its name, as getProfessionalRadioButton does too.
     */
    SwitchCompat getEnvdRadioButton();
    RadioButton getUsnRadioButton();
    RadioButton getOsnoRadioButton();
    RadioButton getIpCheck();
    RadioButton getOooCheck();
    String getMail();
    String getPhone();
    String getName();
    String getPassword();
    SwitchCompat getProfessionalRadioButton();
    void getExtras();
    void listenerForRequiredFields();
    void enabledButton();
    void submitRegisterListener();
    Activity getActivity();
}
