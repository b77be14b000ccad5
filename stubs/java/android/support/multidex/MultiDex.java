// Stand-in for android.support.multidex.MultiDex (support library, not served as a jar): on the
// JVM every class is on one class path, so there are no secondary dex files to install.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

    public static void install(Context context) {
    }
}
