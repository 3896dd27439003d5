// Stand-in for the Storo library (st.lowlevel.storo), which is not served: only the members the app calls.
// Working replacement: a small on-disk key store, one file per key (name URL-encoded, ".v" suffix) in the
// directory set by StoroBuilder, so entries outlive the activity. Values are UTF-8 text; when the
// stored values exceed the configured size, the least recently written entries are deleted.
package st.lowlevel.storo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class Storo {
    private static final String SUFFIX = ".v";
    private static File directory;
    private static long maxSize;

    private Storo() {}

    static synchronized void init(File dir, long size) {
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IllegalStateException("Storo: cannot create " + dir);
        directory = dir;
        maxSize = size;
    }

    /** The value is written when execute() is called on the result. */
    public static Put put(String key, String value) { return new Put(file(key), value); }

    public static synchronized boolean contains(String key) { return file(key).isFile(); }

    public static synchronized void delete(String key) { file(key).delete(); }

    private static synchronized File file(String key) {
        if (directory == null) throw new IllegalStateException("Storo is not initialized");
        try {
            String name = URLEncoder.encode(key, "UTF-8").replace(".", "%2E").replace("*", "%2A");
            return new File(directory, name + SUFFIX);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Drops the oldest entries, never keep, until the stored values fit in maxSize. */
    private static void trim(File keep) {
        File[] files = directory.listFiles();
        if (files == null) return;
        long total = 0;
        for (File f : files) if (f.getName().endsWith(SUFFIX)) total += f.length();
        while (total > maxSize) {
            File oldest = null;
            for (File f : files)
                if (f.getName().endsWith(SUFFIX) && !f.equals(keep) && f.isFile()
                        && (oldest == null || f.lastModified() < oldest.lastModified())) oldest = f;
            if (oldest == null) return;
            total -= oldest.length();
            oldest.delete();
        }
    }

    public static final class Put {
        private final File target;
        private final String value;

        private Put(File target, String value) {
            this.target = target;
            this.value = value;
        }

        /** Writes the value (through a temporary file); false if it could not be written. */
        public boolean execute() {
            synchronized (Storo.class) {
                File tmp = new File(target.getPath() + ".tmp");
                try (OutputStream out = new FileOutputStream(tmp)) {
                    out.write(value.getBytes("UTF-8"));
                } catch (IOException e) {
                    tmp.delete();
                    return false;
                }
                if (!tmp.renameTo(target)) {
                    tmp.delete();
                    return false;
                }
                trim(target);
                return true;
            }
        }
    }
}
