/*
 * Stand-in for Google Play services' Api (stubs/, not the real library).
 */
package com.google.android.gms.common.api;

public final class Api {
}
