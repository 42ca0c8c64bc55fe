/*
 * Stand-in for the Mono for Android runtime's registration entry. The real runtime binds each
 * peer's native methods to managed handlers; here the managed side is played by the business
 * logic stand-in in stubs/host (see README), whose Robolectric shadows implement those methods.
 */
package mono.android;

public final class Runtime {

    private Runtime() {
    }

    public static void register(String managedType, Class<?> peer, String methods) {
    }
}
