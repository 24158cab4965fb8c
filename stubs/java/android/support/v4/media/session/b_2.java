// Stand-in for the Kotlin runtime's range and closing helpers, under the name the code calls.
package android.support.v4.media.session;

import app.ranges.IntRange;

import java.io.Closeable;

public final class b_2 {
    private b_2() {
    }

    /** 0 until n. */
    public static IntRange i0(int n) {
        return new IntRange(0, n - 1);
    }

    /** Closes the stream; a failure to close is added to cause when there is one, else thrown. */
    public static void m(Closeable closeable, Throwable cause) {
        kotlin.io.CloseableKt.closeFinally(closeable, cause);
    }
}
