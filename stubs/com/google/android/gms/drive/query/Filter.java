/* Stand-in for Google Play services' Drive query Filter: a condition of a Query. */
package com.google.android.gms.drive.query;

public interface Filter {
}
