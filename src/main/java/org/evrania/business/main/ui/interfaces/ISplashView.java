/*
 * Contract for a splash screen. It starts the intro or PIN entry, shows async progress with a
 * SelectionIndicator and is told whether model init succeeded.
 */
package org.evrania.business.main.ui.interfaces;

import android.content.Context;

import com.matthewtamlin.sliding_intro_screen_library.SelectionIndicator;

public interface ISplashView {
    void startIntroScreen();
    SelectionIndicator getProgress();
    Context getContext();
    void startEnterPin();
    void startAsyncProgress();
    void onModelInitComplete(boolean success);
}
