/*
 * Declares one static native method, runme, whose body lives outside Java.
 */
package mono;

public class Helper
{
    public static native void runme(String imageMessage);
}
