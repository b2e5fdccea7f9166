/* Stand-in for Google Play services' Api: names a service for GoogleApiClient.Builder.addApi (only Drive here). */
package com.google.android.gms.common.api;

public final class Api {
}
