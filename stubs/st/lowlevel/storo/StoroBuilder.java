// Stand-in for the Storo library (st.lowlevel.storo), which is not served: only the members the app calls.
// Working replacement: configures the on-disk key store that Storo reads and writes.
package st.lowlevel.storo;

import android.content.Context;

import java.io.File;

public final class StoroBuilder {
    private final long maxSize;
    private File directory;

    private StoroBuilder(long maxSize) { this.maxSize = maxSize; }

    /** maxSize: the most bytes of stored values kept; older entries are dropped beyond it. */
    public static StoroBuilder configure(long maxSize) { return new StoroBuilder(maxSize); }

    /** Uses &lt;cacheDir&gt;/storo. */
    public StoroBuilder setDefaultCacheDirectory(Context context) {
        directory = new File(context.getCacheDir(), "storo");
        return this;
    }

    public void initialize() {
        if (directory == null) throw new IllegalStateException("Storo: no directory set");
        Storo.init(directory, maxSize);
    }
}
