package org.evrania.business.main.ui;

import static org.junit.Assert.assertEquals;

import org.evrania.host.AndroidHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void freshStartFromTheLauncherEndsOnTheIntro() {
        AndroidHost host = AndroidHost.launch();

        assertEquals(IntroActivity.class, host.front().getClass());
    }
}
