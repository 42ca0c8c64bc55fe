/*
 * Stand-in for the Mono for Android type manager, which creates the managed object behind a Java
 * peer. There is no managed side here, so activation does nothing.
 */
package mono.android;

public final class TypeManager {

    private TypeManager() {
    }

    public static void Activate(String managedType, String signature, Object peer, Object[] args) {
    }
}
