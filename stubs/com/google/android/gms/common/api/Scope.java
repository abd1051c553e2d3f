// Stand-in for Google Sign-In (Play services): an OAuth scope that the sign-in asks for.
package com.google.android.gms.common.api;

public class Scope {
    public Scope(String scopeUri) {
    }
}
