package com.facebook.ads;

/** Stand-in for Audience Network's ad: what its listeners are told about. */
public interface Ad {
}
