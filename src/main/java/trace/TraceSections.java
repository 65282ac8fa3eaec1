/*
 * Static wrappers over Android Trace; each beginSection must be matched by an endSection on the
 * same thread.
 */
package trace;

import android.os.Trace;

public abstract class TraceSections {
    public static void endSection() {
        Trace.endSection();
    }

    public static void beginSection(String name) {
        Trace.beginSection(name);
    }
}
