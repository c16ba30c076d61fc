package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's session. A token from an earlier login is cached in
 * SharedPreferences. Opening with a cached token opens at once; otherwise the login screen is
 * started for a result, and the answer handed to onActivityResult opens the session (RESULT_OK
 * with the access token, user id and name as extras) or fails it. Callbacks hear every state.
 */
public class Session {

    public static final String LOGIN_ACTION = "com.facebook.LOGIN";
    public static final int LOGIN_REQUEST_CODE = 0xface;
    public static final String ACCESS_TOKEN = "access_token";
    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "name";

    private static final String CACHE = "com.facebook.Session";
    private static final String[] CACHED_KEYS = {ACCESS_TOKEN, USER_ID, USER_NAME};

    private static Session activeSession;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private final Activity activity;
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
            this.activity = activity;
        }

        /** The stand-in's login grants what is asked without showing it. */
        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    private final SharedPreferences cache;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state;
    private Bundle authorizationBundle;

    public Session(Context context) {
        cache = context.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
        // A cached token never expires in this stub. The SDK clears an expired cached token and
        // leaves the session CREATED.
        if (cache.contains(ACCESS_TOKEN)) {
            authorizationBundle = new Bundle();
            for (String key : CACHED_KEYS) {
                authorizationBundle.putString(key, cache.getString(key, null));
            }
            state = SessionState.CREATED_TOKEN_LOADED;
        } else {
            state = SessionState.CREATED;
        }
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /** Sessions are never saved into a Bundle here, so there is none to restore. */
    public static Session restoreSession(Context context, Object cachingStrategy, StatusCallback callback, Bundle bundle) {
        return null;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        // This stub makes the new session active and returns it even when nothing is opened. The
        // SDK does that only when it opens the session, and returns null otherwise.
        setActiveSession(session);
        if (allowLoginUI || session.state == SessionState.CREATED_TOKEN_LOADED) {
            // The session is opened for publishing here; the SDK's openActiveSession opens it for
            // reading.
            session.openForPublish(new OpenRequest(activity).setCallback(callback));
        }
        return session;
    }

    public void addCallback(StatusCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    public void openForPublish(OpenRequest request) {
        if (request.callback != null) {
            addCallback(request.callback);
        }
        // There is no check on the current state here. The SDK throws when a session that is
        // already opening or opened is opened again.
        if (state == SessionState.CREATED_TOKEN_LOADED) {
            setState(SessionState.OPENED);
        } else {
            setState(SessionState.OPENING);
            request.activity.startActivityForResult(new Intent(LOGIN_ACTION), LOGIN_REQUEST_CODE);
        }
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || state != SessionState.OPENING) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(ACCESS_TOKEN) != null) {
            authorizationBundle = data.getExtras();
            SharedPreferences.Editor editor = cache.edit();
            for (String key : CACHED_KEYS) {
                editor.putString(key, authorizationBundle.getString(key));
            }
            editor.apply();
            setState(SessionState.OPENED);
        } else {
            setState(SessionState.CLOSED_LOGIN_FAILED);
        }
        return true;
    }

    private void setState(SessionState newState) {
        state = newState;
        for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            // Callbacks run at once on the caller's thread here; the SDK posts them to a handler.
            callback.call(this, newState, null);
        }
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
    }

    public String getAccessToken() {
        return authorizationBundle != null ? authorizationBundle.getString(ACCESS_TOKEN) : null;
    }

    public Bundle getAuthorizationBundle() {
        return authorizationBundle;
    }
}
