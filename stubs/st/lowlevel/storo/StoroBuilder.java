// Stand-in for the Storo library (st.lowlevel.storo), which is not served: only the members the app calls.
// Working replacement: configures the on-disk key store that Storo reads and writes. The size is taken
// and not enforced: the app stores a few one-byte values.
package st.lowlevel.storo;

import android.content.Context;

import java.io.File;

public final class StoroBuilder {
    private File directory;

    public static StoroBuilder configure(long maxSize) { return new StoroBuilder(); }

    /** Uses &lt;cacheDir&gt;/storo. */
    public StoroBuilder setDefaultCacheDirectory(Context context) {
        directory = new File(context.getCacheDir(), "storo");
        return this;
    }

    public void initialize() {
        Storo.init(directory);
    }
}
