/*
 * Loads the Go binding once, when the class loads, and exposes a native ApiClient factory.
 */
package masterclient;

import go.Seq;

public abstract class Masterclient {
    static {
        Seq.touch();
        _init();
    }

    private Masterclient() {} // uninstantiable

    public static void touch() {}

    private static native void _init();

    public static native ApiClient newApiClient();
}
