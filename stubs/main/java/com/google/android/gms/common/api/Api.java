package com.google.android.gms.common.api;

/**
 * Stand-in for a Google Play services API that a GoogleApiClient is built with. The stand-in
 * client connects whatever APIs it is given, so an API holds nothing.
 */
public final class Api {
}
