/* Stand-in for Google Play services' DriveApi: root folder, new contents and queries (done by LocalDrive). */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.drive.query.Query;

public interface DriveApi {
    DriveFolder getRootFolder(GoogleApiClient client);

    PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client);

    PendingResult<MetadataBufferResult> query(GoogleApiClient client, Query query);

    interface MetadataBufferResult extends Result {
        MetadataBuffer getMetadataBuffer();
    }

    interface DriveContentsResult extends Result {
        DriveContents getDriveContents();
    }
}
