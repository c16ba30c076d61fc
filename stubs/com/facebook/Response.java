package com.facebook;

/**
 * Stand-in for the Facebook SDK's Graph response. The stand-in reaches no server, so no response
 * carries an error.
 */
public class Response {

    private final Object graphObject;

    Response(Object graphObject) {
        this.graphObject = graphObject;
    }

    /**
     * Returns a plain Object here, not the SDK's GraphObject.
     */
    public Object getGraphObject() {
        return graphObject;
    }

    public Object getError() {
        return null;
    }
}
