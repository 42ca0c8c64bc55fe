package org.evrania.business.main;

import static org.junit.Assert.assertEquals;

import org.evrania.business.main.ui.MainActivity;
import org.evrania.host.AndroidHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void logInFromTheIntroAndCreateAPinOpensTheMainScreen() {
        AndroidHost host = Ui.signIn();

        assertEquals(MainActivity.class, host.front().getClass());
    }
}
