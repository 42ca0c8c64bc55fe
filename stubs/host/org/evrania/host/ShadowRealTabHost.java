/*
 * Host stand-in: Robolectric's own TabHost shadow swaps the widget for a plain list of tabs whose
 * setCurrentTab calls the tab-change listener every time, even for the tab already current;
 * Android's TabHost returns at once then. A listener that selects the current tab (BillsFragment)
 * would recurse without end. These shadows implement nothing, so Android's own TabHost and
 * TabSpec code runs.
 */
package org.evrania.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class ShadowRealTabSpec {
    }
}
