/*
 * Receives package broadcasts and checks the intent action against three action strings, passing
 * the context to GDsdk.PAD only when a package was replaced.
 */
package lorvaria.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lorvaria.sdk.manager.GDsdk;

public class GameAddReceiver extends BroadcastReceiver {

    private static final String PACKAGADDED = "android.intent.action.PACKAGE_ADDED";

    private static final String PACKAGEREMOVE = "android.intent.action.PACKAGE_REMOVED";

    private static final String PACKAGE_REPLACED = "android.intent.action.PACKAGE_REPLACED";

    /**
     * The three strings differ, so an action matches at most one branch; a null action matches
     * none, because equals on a non-null string returns false for null.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        if (PACKAGADDED.equals(intent.getAction())) {
            String dataString = intent.getDataString();
        }
        if (PACKAGE_REPLACED.equals(intent.getAction())) {
            GDsdk.PAD(context);
        }
        if (PACKAGEREMOVE.equals(intent.getAction())) {
            String dataString = intent.getDataString();
        }
    }
}
