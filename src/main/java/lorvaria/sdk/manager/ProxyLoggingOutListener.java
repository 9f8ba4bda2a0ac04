/*
 * Logout wrapper that clears the SDK login flag and auto-login preference and hides the floating
 * icon, and only then notifies the wrapped listener.
 */
package lorvaria.sdk.manager;

import lorvaria.sdk.listen.OnLoggingOutListener;

public class ProxyLoggingOutListener implements OnLoggingOutListener {
    private OnLoggingOutListener onLoggingOutListener;

    public ProxyLoggingOutListener(OnLoggingOutListener onLoggingOutListener) {
        this.onLoggingOutListener = onLoggingOutListener;
    }

    @Override
    public void onLoggingOut() {
        GDsdk.setLogined(false);
        GDsdk.setIsAutoLogin(false);
        GDsdk.hideFloatingView();
        onLoggingOutListener.onLoggingOut();
    }
}
