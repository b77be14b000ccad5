// Stand-in for android.support.multidex.MultiDexApplication (support library, not served as a
// jar): an Application that installs MultiDex when its base context is attached.
package android.support.multidex;

import android.app.Application;
import android.content.Context;

public class MultiDexApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
