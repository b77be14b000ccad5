// Stand-in for what the ad networks' full-screen ads share: show() reports the ad shown and then
// closed, both posted on the main looper.
package standin;

import android.os.Handler;
import android.os.Looper;

public class FullScreenAd {
    private final Runnable onShown;
    private final Runnable onClosed;

    protected FullScreenAd(Runnable onShown, Runnable onClosed) {
        this.onShown = onShown;
        this.onClosed = onClosed;
    }

    public void show() {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(onShown);
        main.post(onClosed);
    }
}
