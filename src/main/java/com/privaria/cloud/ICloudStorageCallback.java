package com.privaria.cloud;

/**
 * Result of one cloud file transfer (CloudStorage.getFile/putFile, CloudMsgInfo.downloadImage).
 * The native transfer code calls onFile by this name and signature, so neither may change.
 */
public interface ICloudStorageCallback {
    /**
     * @param result   0 on success, otherwise the HTTP status code or -1
     * @param fileName the local file that was written or read
     */
    void onFile(int result, String fileName);
}
