/*
 * Stand-in for Alipay's client SDK environment switch (com.alipay.sdk.app.EnvUtils). There is no
 * Alipay here, so the choice between its online and sandbox environments has nothing to change.
 */
package com.alipay.sdk.app;

public class EnvUtils {
    public enum EnvEnum { ONLINE, SANDBOX }

    /**
     * Does nothing here; Alipay's setEnv switches its SDK environment.
     */
    public static void setEnv(EnvEnum value) {
    }
}
