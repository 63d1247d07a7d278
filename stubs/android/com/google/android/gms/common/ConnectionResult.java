/*
 * Stand-in for Google Play services' ConnectionResult (Play services is a program on the phone).
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
