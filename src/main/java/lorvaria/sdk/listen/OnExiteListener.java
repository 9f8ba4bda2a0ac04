/*
 * Single-method callback that GDsdk.ExiteGame stores and getExitlisten later returns.
 */
package lorvaria.sdk.listen;

/**
 *
 * Describe: 退出Activity监听
 */
public interface OnExiteListener {
    void onExite();
}
