/* Stand-in for Google Play services' Drive entry point: the API, its scope and Drive.DriveApi (LocalDrive). */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Drive {
    public static final Api API = new Api();
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
    public static final DriveApi DriveApi = new LocalDrive();

    private Drive() {
    }
}
