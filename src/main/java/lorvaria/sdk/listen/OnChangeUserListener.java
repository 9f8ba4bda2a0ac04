/*
 * Single-method callback that GDsdk stores via setChangeUserListen and returns from
 * getChangeUerListen.
 */
package lorvaria.sdk.listen;

/**
 *
 * Describe: 切换角色监听
 */
public interface OnChangeUserListener {
    void OnChangeUser();
}
