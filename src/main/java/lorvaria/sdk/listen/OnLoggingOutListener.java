package lorvaria.sdk.listen;

/**
 *
 * Describe: 退出登录监听
 */
public interface OnLoggingOutListener {
    /**
     * 退出登录回调
     */
    void onLoggingOut();
}
