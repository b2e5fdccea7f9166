/* Stand-in for Google Play services' DriveFile: a file that can be opened for reading. */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public interface DriveFile extends DriveResource {
    int MODE_READ_ONLY = 268435456;

    PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode,
                                                     DownloadProgressListener listener);

    interface DownloadProgressListener {
        void onProgress(long bytesDownloaded, long bytesExpected);
    }
}
