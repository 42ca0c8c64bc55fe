/*
 * The start command (see README): runs the app as Android would, under Robolectric, prints each
 * activity started and the visible texts of the screen in front, and writes a PNG of that screen
 * to target/.
 */
package org.evrania.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AndroidHost.verbose = true;
        AndroidHost host = AndroidHost.launch();
        System.out.println("Screen in front: " + host.front().getClass().getName());
        for (String text : host.texts()) {
            System.out.println("  " + text);
        }
        File png = host.screenshot(new File("target/" + host.front().getClass().getSimpleName() + ".png"));
        System.out.println("Screenshot: " + png.getPath());
    }
}
