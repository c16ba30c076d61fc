/*
 * Exercises the LoginHandler activity through its static entry points. showLogin or init makes the
 * game start LoginHandler, and the test builds that activity from the recorded intent. The
 * activity in turn starts the login screen for a result, which the test answers. Token, id and
 * name are read from LoginHandler.getInstance() or the handler itself.
 */
package com.garbelio.android.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;
import com.garbelio.android.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LoginHandlerTest {

    private final Activity game = Robolectric.setupActivity(MainActivity.class);

    @Before
    public void noActiveSession() {
        // The active session is process-wide, so without this one test's login would carry into
        // the next.
        Session.setActiveSession(null);
    }

    /** Builds the LoginHandler activity that the game's call started, as Android would. */
    private LoginHandler started() {
        // Robolectric only records started activities, so the intent has to be turned into an
        // activity by hand.
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(LoginHandler.class, intent).setup().get();
    }

    /** Shows the login screen and answers it: OK with a token and the user, or cancelled. */
    private LoginHandler login(boolean ok) {
        LoginHandler.showLogin(game);
        LoginHandler handler = started();
        Intent loginScreen = shadowOf(handler).getNextStartedActivityForResult().intent;
        assertEquals(Session.LOGIN_ACTION, loginScreen.getAction());
        Intent answer = new Intent().putExtra(Session.ACCESS_TOKEN, "token-1")
                .putExtra(Session.USER_ID, "42").putExtra(Session.USER_NAME, "Ann");
        // A cancel is sent with a null data intent, so no token extras exist.
        shadowOf(handler).receiveResult(loginScreen, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, ok ? answer : null);
        // Idles so that anything LoginHandler posts after the result has run before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
        return handler;
    }

    @Test
    public void loginScreenAnsweredGivesTokenIdAndName() {
        LoginHandler handler = login(true);

        // The handler finishes itself once the result is handled, and getInstance() is expected to
        // hold the values from the answer's extras.
        assertTrue(handler.isFinishing());
        LoginHandler instance = LoginHandler.getInstance();
        assertTrue(instance.isLoggedIn());
        assertEquals("token-1", instance.getAccessToken());
        assertEquals("42", instance.getFacebookId());
        assertEquals("Ann", instance.getName());
    }

    @Test
    public void cancelledLoginFinishesNotLoggedIn() {
        LoginHandler handler = login(false);

        assertTrue(handler.isFinishing());
        assertFalse(handler.isLoggedIn());
        assertNull(handler.getAccessToken());
    }

    @Test
    public void launchWithoutLoginFinishesWithoutLoginScreen() {
        LoginHandler.init(game, false);
        ActivityController<LoginHandler> launch = Robolectric.buildActivity(LoginHandler.class, shadowOf(game).getNextStartedActivity()).setup();
        LoginHandler handler = launch.get();

        // init with false starts LoginHandler, which finishes without starting the login screen
        // and stays logged out.
        assertTrue(handler.isFinishing());
        assertFalse(handler.isLoggedIn());
        assertNull(shadowOf(handler).getNextStartedActivity());

        launch.destroy();
        // A later login after destroy must leave the destroyed activity's state unchanged.
        login(true);
        assertFalse(handler.isLoggedIn());
    }

    @Test
    public void cachedTokenOpensAtOnce() {
        login(true);
        Session.setActiveSession(null);
        // Clearing the recorded intents makes started() pick up the one from init, not the one
        // from the earlier showLogin.
        shadowOf(game).clearNextStartedActivities();

        LoginHandler.init(game, false);
        LoginHandler handler = started();
        ShadowLooper.idleMainLooper();

        // The token cached by the earlier login opens the session without starting the login
        // screen.
        assertNull(shadowOf(handler).getNextStartedActivity());
        assertTrue(handler.isLoggedIn());
        assertEquals("token-1", handler.getAccessToken());
        assertEquals("Ann", handler.getName());
    }

    @Test
    public void publishPostsTheActionOnlyWithAnOpenSession() {
        LoginHandler handler = login(true);

        assertTrue(handler.publishOpenGraph("obj", "game", "earn"));
        ShadowLooper.idleMainLooper();
        // The publish callback's line is the newest one under android-library, so the last item is
        // read.
        String published = ShadowLog.getLogsForTag("android-library").get(ShadowLog.getLogsForTag("android-library").size() - 1).msg;
        assertTrue(published, published.startsWith("open graph publish callback: "));
        assertTrue(published, published.contains("path=me/game:earn") && published.contains("method=POST") && published.contains("object=obj"));

        // A newly built Session is not open, so publishing is refused and returns false.
        Session.setActiveSession(new Session(game));
        assertFalse(handler.publishOpenGraph("obj", "game", "earn"));
    }
}
