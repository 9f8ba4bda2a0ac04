/*
 * Abstract payment callback: subclasses must implement failure and success, while onStartPay is an
 * optional hook whose default body is empty.
 */
package lorvaria.sdk.listen;

/**
 *
 * Describe: 充值回调
 */
public abstract class OnPayListener {
    private static final String TAG = OnPayListener.class.getName();
    public boolean PayFlag = false;

    /**
     * 支付的回调
     */
    public abstract void onPayFail(String code, String msg);

    public abstract void onPaySuccess();

    /**
     * 游戏启动充值时调用的回调
     */
    public void onStartPay() {
    }
}
