/*
 * Checks both floating-ball paths through GDsdk. Without the overlay permission, the ball is a
 * view tagged "gamedogsdk" in the game's content, shown only after login and after a delay of
 * about three seconds. With the permission, it is one overlay window. Both tests check that a
 * click starts GDuserCenterActivity and that hideFloatingView() sets the ball to GONE. The game
 * activity, floatService and the helper methods come from SdkTestBase.
 */
package lorvaria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import lorvaria.sdk.activity.GDuserCenterActivity;
import lorvaria.sdk.manager.GDsdk;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class FloatingBallTest extends SdkTestBase {

    private static ViewGroup content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    /** The ball is added after three seconds on its own thread. */
    private void afterTheBallsDelay() {
        long end = System.currentTimeMillis() + 3500;
        // Waits until 3.5 s have passed, half a second beyond the three-second delay.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void ballInTheContentOnlyWhenLoggedIn() {
        initSdk();
        GDsdk.showFloatingView(game);
        afterTheBallsDelay();
        // Before login, no ball appears at all.
        assertNull(content(game).findViewWithTag("gamedogsdk"));

        loggedInAccount("player11", "");
        GDsdk.showFloatingView(game);
        // Calling show twice must still yield exactly one tagged child, which the loop below
        // counts.
        GDsdk.showFloatingView(game);
        afterTheBallsDelay();
        View ball = content(game).findViewWithTag("gamedogsdk");
        int balls = 0;
        for (int i = 0; i < content(game).getChildCount(); i++) {
            balls += "gamedogsdk".equals(content(game).getChildAt(i).getTag()) ? 1 : 0;
        }
        assertEquals(1, balls);
        assertEquals(View.VISIBLE, ball.getVisibility());

        ball.performClick();
        started(GDuserCenterActivity.class);

        GDsdk.hideFloatingView();
        assertEquals(View.GONE, ball.getVisibility());
        // Destroying the ball for a different activity must leave it attached to the game's
        // content.
        GDsdk.destroyFloatingView(Robolectric.buildActivity(Activity.class).setup().get());
        assertSame(content(game), ball.getParent());
        GDsdk.destroyFloatingView(game);
        assertNull(ball.getParent());
    }

    @Test
    public void ballAsAnOverlayWithThePermission() {
        loggedInAccount("player12", "");
        ShadowSettings.setCanDrawOverlays(true);
        GDsdk.showFloatingView(game);
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf(
                (WindowManager) floatService.getSystemService(Context.WINDOW_SERVICE));
        View ball = null;
        for (View window : windows.getViews()) {
            if (((WindowManager.LayoutParams) window.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                // A second overlay fails here; finding none leaves ball null, so the visibility
                // check below throws.
                assertNull(ball);
                ball = window;
            }
        }
        assertEquals(View.VISIBLE, ball.getVisibility());
        ball.performClick();
        started(GDuserCenterActivity.class);

        GDsdk.hideFloatingView();
        assertEquals(View.GONE, ball.getVisibility());
    }
}
