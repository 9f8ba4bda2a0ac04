/*
 * Wraps a game's login listener and forwards success and error only while GDsdk.iscancled is
 * false; check and call share one class-wide lock, so callbacks from all proxies are serialized.
 */
package lorvaria.sdk.manager;

import lorvaria.sdk.bean.InfoBean;
import lorvaria.sdk.listen.OnLoggingListener;

public class ProxyLoggingListen implements OnLoggingListener {
    private OnLoggingListener logginListen;

    public ProxyLoggingListen(OnLoggingListener logginListen) {
        this.logginListen = logginListen;
    }

    @Override
    public void loggingSuccess(InfoBean info) {
        synchronized (ProxyLoggingListen.class) {
            if (!GDsdk.iscancled) logginListen.loggingSuccess(info);
        }
    }

    @Override
    public void loggingError(int code, String msg) {
        synchronized (ProxyLoggingListen.class) {
            if (!GDsdk.iscancled)logginListen.loggingError(code, msg);
        }
    }
}
