// Stand-in for gomobile's go.Seq runtime class (the Go library behind masterclient is not to be
// had): it loads the native stand-in library "gojni" built from stubs/gojni.c.
package go;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public final class Seq {
    static {
        try {
            System.loadLibrary("gojni");
        } catch (UnsatisfiedLinkError e) {
            // The JVM binds a library file to one class loader; another loader (a second
            // Robolectric sandbox) loads its own copy.
            if (e.getMessage() == null || !e.getMessage().contains("already loaded in another classloader")) throw e;
            loadCopy();
        }
    }

    private static void loadCopy() {
        try {
            for (String dir : System.getProperty("java.library.path").split(File.pathSeparator)) {
                Path lib = Paths.get(dir, System.mapLibraryName("gojni"));
                if (Files.isRegularFile(lib)) {
                    Path copy = Files.createTempFile("gojni-", ".so");
                    copy.toFile().deleteOnExit();
                    Files.copy(lib, copy, StandardCopyOption.REPLACE_EXISTING);
                    System.load(copy.toString());
                    return;
                }
            }
        } catch (java.io.IOException e) {
            throw new UnsatisfiedLinkError("gojni: " + e);
        }
        throw new UnsatisfiedLinkError("gojni not found in java.library.path");
    }

    private Seq() {}

    /** Called by the bindings so that this class, and with it the library, is loaded. */
    public static void touch() {}

    /** A Java handle of a native object, known by its reference number. */
    public interface Proxy {
        int incRefnum();
    }

    // The native side never frees its objects, so it keeps no reference counts to raise or track.
    public static void incGoRef(int refnum, Proxy obj) {}

    public static void trackGoRef(int refnum, Proxy obj) {}
}
