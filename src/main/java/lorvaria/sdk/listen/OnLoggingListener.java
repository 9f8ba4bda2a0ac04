package lorvaria.sdk.listen;

import lorvaria.sdk.bean.InfoBean;

/**
 *
 * Describe: 登录回调监听
 */
public interface OnLoggingListener {
    /**
     * 登录成功,返回InfoBean对象
     *
     * @param info InfoBean对象
     */
    void loggingSuccess(InfoBean info);


    /**
     * 登录失败监听
     *
     * @param code 异常码
     * @param msg  异常信息
     */
    void loggingError(int code, String msg);
}
