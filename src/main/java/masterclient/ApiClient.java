/*
 * Wraps an object living on the Go side of a go.Seq binding, identified by an integer reference
 * number. Each constructor registers that number with Seq so the Go object stays reachable while
 * this wrapper lives. The native methods forward calls to that object.
 */
package masterclient;

import go.Seq;

import java.util.Arrays;

public final class ApiClient implements Seq.Proxy {
    static {
        // Running Masterclient's static initializer here loads the binding before any native
        // method below is called.
        Masterclient.touch();
    }

    private final int refnum;

    @Override
    public final int incRefnum() { Seq.incGoRef(refnum, this); return refnum; }

    public ApiClient() {
        this.refnum = __NewApiClient();
        Seq.trackGoRef(refnum, this);
    }

    ApiClient(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof ApiClient)) {
            return false;
        }
        ApiClient that = (ApiClient)o;
        return true;
    }

    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {  });
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("ApiClient").append("{");
        return b.append("}").toString();
    }

    private static native int __NewApiClient();
    public native String getResponse(String endpoint) throws Exception;
    public native String getWeather(String lat, String lon) throws Exception;
    public native String getZipWeather(String zip) throws Exception;
    public native boolean setApplicationId(String id);
}
