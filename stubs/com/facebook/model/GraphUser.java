package com.facebook.model;

/** Stand-in for the Facebook SDK's Graph user: the user's id and name. */
public class GraphUser {

    private final String id;
    private final String name;

    /**
     * Built from an id and a name here; the SDK's GraphUser is an interface.
     */
    public GraphUser(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
