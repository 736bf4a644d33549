// Stand-in for Google Play services' Api: one Google API a client may use.
package com.google.android.gms.common.api;

/**
 * Not generic, unlike Play services' Api<O>.
 */
public class Api {
}
