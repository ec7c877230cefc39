// Stand-in for the monitoring SDK's HTTP instrumentation, which wraps the app's connections to
// measure them; it passes through: the connection is the URL's own.
package com.mato.sdk.instrumentation;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public final class HttpInstrumentation {

    private HttpInstrumentation() {
    }

    public static URLConnection openConnection(URL url) throws IOException {
        return url.openConnection();
    }
}
