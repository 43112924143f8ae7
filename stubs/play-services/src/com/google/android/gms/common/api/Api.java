// Stand-in for Google Play services' Api: the token naming a service a GoogleApiClient is built
// for. Every service is at hand in the stand-in, so the token carries nothing.
package com.google.android.gms.common.api;

public final class Api {
}
