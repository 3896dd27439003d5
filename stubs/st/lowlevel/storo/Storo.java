// Stand-in for the Storo library (st.lowlevel.storo), which is not served: only the members the app calls.
// Working replacement: a small on-disk key store, one file per key (name URL-encoded) in the directory
// set by StoroBuilder, so entries outlive the activity. Values are UTF-8 text.
package st.lowlevel.storo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class Storo {
    private static File directory;

    private Storo() {}

    static synchronized void init(File dir) {
        dir.mkdirs();
        directory = dir;
    }

    /** The value is written when execute() is called on the result. */
    public static Put put(String key, String value) { return new Put(file(key), value); }

    public static synchronized boolean contains(String key) { return file(key).isFile(); }

    public static synchronized void delete(String key) { file(key).delete(); }

    private static synchronized File file(String key) {
        if (directory == null) throw new IllegalStateException("Storo is not initialized");
        try {
            return new File(directory, URLEncoder.encode(key, "UTF-8").replace(".", "%2E") + ".v");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Put {
        private final File target;
        private final String value;

        private Put(File target, String value) {
            this.target = target;
            this.value = value;
        }

        /** Writes the value; false if it could not be written. */
        public boolean execute() {
            synchronized (Storo.class) {
                try (OutputStream out = new FileOutputStream(target)) {
                    out.write(value.getBytes("UTF-8"));
                    return true;
                } catch (IOException e) {
                    return false;
                }
            }
        }
    }
}
