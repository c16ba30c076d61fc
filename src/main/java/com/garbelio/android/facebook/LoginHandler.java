/*
 * Runs a Facebook login as a short-lived activity. init() starts it with a SHOW_LOGIN flag,
 * onCreate restores or builds the active Session, and updateView then finishes, asks for
 * publish_actions, or finishes at once when no login was requested. Every Session state change
 * goes through SessionStatusCallback into onSessionStateChange. On an opened session, that method
 * stores the token, starts an async user request and finishes. A static field keeps the last
 * constructed instance, so other code can read the token and user details and call
 * publishOpenGraph after the activity has closed.
 */
package com.garbelio.android.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphUser;
import com.garbelio.android.util.UnityMessage;

import java.util.Arrays;

public class LoginHandler extends Activity {
    /**
     * Each constructor call overwrites this, so it always points at the most recently created
     * handler and is null before the first one. The async user request writes its result into
     * whichever instance is stored here.
     */
    private static LoginHandler instance;

    private String accessToken;
    private boolean loggedIn;
    private GraphUser user;

    private Session.StatusCallback statusCallback = new SessionStatusCallback();
    private Bundle loginBundle;

    private static final String SHOW_LOGIN = "SHOW_LOGIN";


    public LoginHandler() {
        instance = this;
        Log.d("android-library", "login handler construct");
    }

    public static LoginHandler getInstance() {
        return instance;
    }

    /**
     * Starts this class as its own activity. In updateView the flag decides whether an unopened
     * session leads to a login or the activity simply finishes.
     */
    public static void init(Activity launchActivity, boolean showLoginDialog) {
        Intent intent = new Intent(launchActivity, LoginHandler.class);
        intent.putExtra(SHOW_LOGIN, showLoginDialog);
        launchActivity.startActivity(intent);
    }

    public static void showLogin(Activity launchActivity) {
        init(launchActivity,true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("android-library", "login handler onCreate");

        UnityMessage.sendMessage("facebook_create");

        super.onCreate(savedInstanceState);

        Settings.addLoggingBehavior(LoggingBehavior.CACHE);
        Settings.addLoggingBehavior(LoggingBehavior.DEVELOPER_ERRORS);
        Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_RAW_RESPONSES);
        Settings.addLoggingBehavior(LoggingBehavior.REQUESTS);


        // A session is restored or built only when none is active yet; an existing active session
        // goes straight to updateView unchanged.
        Session session = Session.getActiveSession();
        if (session == null) {
            Log.d("android-library", "login handler onCreate#no active session");
            // Restoring is attempted only when saved state exists. If that gives null, a fresh
            // Session carrying the status callback is created instead.
            if (savedInstanceState != null) {
                Log.d("android-library", "login handler onCreate#restore session");
                session = Session.restoreSession(this, null, statusCallback, savedInstanceState);
            }
            if (session == null) {
                Log.d("android-library", "login handler onCreate#construct new session");
                session = new Session(this);
                session.addCallback(statusCallback);
            }
            Session.setActiveSession(session);
            // A session that loaded a cached token is opened for publish immediately, whatever the
            // SHOW_LOGIN flag says.
            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                Log.d("android-library", "login handler onCreate#loaded from data");
                Session.OpenRequest req = new Session.OpenRequest(this);
                req.setPermissions(Arrays.asList("publish_actions"));
                req.setCallback(statusCallback);
                session.openForPublish(req);
            }
        }
        updateView();
    }

    private void readSessionInfo(Session session) {
    	this.accessToken = session.getAccessToken();
    	this.loginBundle = session.getAuthorizationBundle();
    	Log.i("android-library", "users access token has been read");
    	Log.i("android-library", "login bundle " + this.loginBundle);
    }

    private void updateView() {
        Session session = Session.getActiveSession();
        if (session.isOpened()) {
            Log.d("android-library", "session has been started");
            readSessionInfo(session);
            loggedIn = true;

            finish();
        } else {
            // Stays false when the intent has no extras, so a launch without the flag just
            // finishes.
            Boolean showLogin = false;

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                showLogin = extras.getBoolean(SHOW_LOGIN);
            }
            Log.d("android-library", "checking to see if we are authorised");

            if (showLogin) {
                // At this point the session is known not to be open. A created or opening session
                // receives a publish open request, while a closed one is replaced through
                // openActiveSession with the login UI allowed.
                if (!(session.isOpened() || session.isClosed())) {
                    Log.d("android-library", "session state indeterminate");
                    Session.OpenRequest req = new Session.OpenRequest(this);
                    req.setPermissions(Arrays.asList("publish_actions"));
                    req.setCallback(statusCallback);
                    session.openForPublish(req);
                } else {
                    Log.d("android-library", "session state active");
                    Session.openActiveSession(this, true, statusCallback);
                }
            } else {
                //login not necessary
                finish();
            }
        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getFacebookId() {
        return (user != null) ? user.getId() : null;
    }

    public String getName() {
        return (user != null) ? user.getName() : null;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// The active session needs the login activity's result to complete an open that it started
    	// from here.
    	Session session = Session.getActiveSession();
    	if (session != null) {
    		session.onActivityResult(this, requestCode, resultCode, data);
    	}
	}

    @Override
    protected void onDestroy() {
        Session session = Session.getActiveSession();
        if (session != null) {
            // The callback is detached because the session can outlive this activity, and it must
            // stop reporting to a destroyed one.
            session.removeCallback(statusCallback);
        }
        super.onDestroy();
    }
                     
    
    private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            Log.d("android-library", "login handler status callback " + session  + " : " + state + " : " + exception);
            onSessionStateChange(session, state, exception);
        }
    }


    private void onSessionStateChange(Session session, SessionState state, Exception exception) {

        // Only the opened states and the two closed states end the activity. The created and
        // opening states are just logged, so the activity stays up while login proceeds.
        switch (state) {
            case CREATED:
                Log.i("android-library", "session created");
                break;
            case CREATED_TOKEN_LOADED:
                Log.i("android-library", "session token loaded");
                break;
            case OPENING:
                Log.i("android-library", "opening new session");
                break;
            case OPENED:
            case OPENED_TOKEN_UPDATED:
                Log.i("android-library", "session opened");
                loggedIn = true;
                readSessionInfo(session);


                // get the user's data
                requestUserInfo(session);

                // The activity finishes right after the user request starts, so user can still be
                // null when callers read it.
                finish();

                break;
            case CLOSED_LOGIN_FAILED:
                Log.i("android-library", "session login failed. finishing activity");
                finish();
                break;
            case CLOSED:
                Log.i("android-library", "session closed. finishing activity");
                finish();
                break;
            default:
                Log.i("android-library", "unknown session state");
                break;

        }
    }


    /**
     * Returns true once the request is queued, not once Facebook accepts it; the result is only
     * logged. With namespace "game" and action "beat", the post goes to "me/game:beat" with the
     * object name in "object".
     */
    public boolean publishOpenGraph(String objectName, String ogNameSpace, String actionName) {
        boolean success = true;

        Session session = Session.getActiveSession();

        if (session.isOpened()) {


            Bundle openGraphAction = new Bundle();
            openGraphAction.putString("object", objectName);

            Request publishAction = new Request(session, "me/" + ogNameSpace + ":" + actionName, openGraphAction, HttpMethod.POST);
            publishAction.setCallback(new Request.Callback() {
                @Override
                public void onCompleted(Response response) {
                    Log.i("android-library", "open graph publish callback: " + response.getGraphObject() + ", " + response.getError());
                }
            });

            Request.executeBatchAsync(publishAction);
        } else {
            Log.w("android-library", "cannot publish to open graph as session is not open");
            success = false;
        }
        return success;
    }


    private void requestUserInfo(Session session) {
        Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user, Response response) {
                // The user is assigned through getInstance() because this code runs inside the
                // anonymous callback, so it lands on whichever handler the static field holds when
                // the response arrives.
                LoginHandler.getInstance().user = user;
            }
        });

    }
}
