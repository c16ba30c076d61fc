package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

/**
 * Stand-in for the Facebook SDK's Graph requests. No server is reached: each request is answered
 * on the main looper from what the session and the request hold.
 */
public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Bundle parameters;
    private Callback callback;

    /**
     * The session is ignored here; the SDK's request takes its access token from it.
     */
    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod) {
        this.parameters = new Bundle(parameters);
        // Path and method go into the parameters only so the stub's answer can echo them back.
        this.parameters.putString("path", graphPath);
        this.parameters.putString("method", httpMethod.name());
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Answers each request with a graph object that holds its path, method and parameters. */
    public static void executeBatchAsync(final Request... requests) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                for (Request request : requests) {
                    if (request.callback != null) {
                        request.callback.onCompleted(new Response(request.parameters));
                    }
                }
            }
        });
    }

    /** Answers with the user that the session's login gave. */
    public static void executeMeRequestAsync(Session session, final GraphUserCallback callback) {
        Bundle authorization = session.getAuthorizationBundle();
        final GraphUser user = new GraphUser(authorization.getString(Session.USER_ID), authorization.getString(Session.USER_NAME));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onCompleted(user, new Response(user));
            }
        });
    }
}
