// Stand-in for the web hosts that the app reads its promo config and icon from, which can't be
// reached here. Once a test installs it, http and https URLs are answered from the files of a local
// folder, <folder>/<host>/<path>; a host without a folder there does not exist.
package stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.net.UnknownHostException;

public class FolderWebHost implements URLStreamHandlerFactory {

    // A system property, so that a copy of this class loaded by another class loader serves it too.
    private static final String FOLDER_PROPERTY = "stubs.web.folder";
    private static boolean installed;

    /** From now on, the whole JVM's http and https requests are answered from this folder. */
    public static synchronized void serve(File folder) {
        System.setProperty(FOLDER_PROPERTY, folder.getPath());
        if (!installed) {
            try {
                URL.setURLStreamHandlerFactory(new FolderWebHost());
            } catch (Error alreadyInstalledByAnotherCopy) {
                // That copy reads the same folder.
            }
            installed = true;
        }
    }

    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        if (!protocol.equals("http") && !protocol.equals("https")) {
            return null;
        }
        return new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) {
                return new Connection(url);
            }
        };
    }

    /**
     * No headers are set, so getResponseCode() gives -1 for a found file instead of 200, and
     * throws FileNotFoundException for a missing one instead of returning 404.
     */
    private static class Connection extends HttpURLConnection {

        Connection(URL url) {
            super(url);
        }

        private File file() throws IOException {
            File host = new File(System.getProperty(FOLDER_PROPERTY), url.getHost());
            if (!host.isDirectory()) {
                throw new UnknownHostException(url.getHost());
            }
            // Query strings are dropped, so URLs that differ only in their query read the same
            // file.
            return new File(host, url.getPath());
        }

        @Override
        public void connect() throws IOException {
            file();
            connected = true;
        }

        /** A missing file throws FileNotFoundException, as a 404 does. */
        @Override
        public InputStream getInputStream() throws IOException {
            return new FileInputStream(file());
        }

        @Override
        public Object getContent() throws IOException {
            return getInputStream();
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }
}
