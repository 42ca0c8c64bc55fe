/*
 * Stand-in for the Mono for Android runtime interface that Java peers of managed objects
 * implement. The runtime itself is not part of this project; this lets the peers compile and load.
 */
package mono.android;

public interface IGCUserPeer {
    void monodroidAddReference(Object obj);

    void monodroidClearReferences();
}
