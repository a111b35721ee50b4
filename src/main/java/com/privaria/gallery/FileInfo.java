/*
 * Holds one gallery entry, local or remote, as public mutable fields. The scanner fills them in,
 * and the grid adapter reads them and updates the cached size text and the selected flag. It
 * implements Serializable, so every field type here must stay serializable. getFullPath rebuilds
 * the on-disk location from the camera directory and the name rather than from path.
 */
package com.privaria.gallery;

import com.privaria.AppSettings;

import java.io.Serializable;

public class FileInfo implements Serializable {
    public String name = null;
    public String path = null;
    public String thumbnailPath = null;
    public String sizeText;
    public String durationText;
    public boolean selected;
    /**
     * Holds the FileTypes.getFileType code set during a scan; it stays 0 until then.
     */
    public int fileType = 0;
    public boolean directory ;
    public long modifyTime;
    public long fileLength = 0;

    public int width;
    public int height;
    public int durationSec;
    public boolean downloading = false;
    public int downloadProgress = 0;
    /**
     * Number of entries inside a directory entry; it stays 0 for files.
     */
    public int subCount = 0;
    public String url = null;
    public String thumbnailUrl = null;
    public String shareUrl;
    public String serverFileName;
    public String serverThumbnailFileName;
    public boolean downloaded = false;
    /**
     * Entries with the same headerId are shown under one date header. FileScanner numbers groups
     * from 1, so 0 means the list has not been grouped yet.
     */
    public int headerId;

    public FileInfo(){}
    public String getFullPath() {
        // Only cameraDir and name are used, so the path field never affects the result: name
        // "a.mp4" yields cameraDir + "/a.mp4".
        return AppSettings.cameraDir + "/" + name;
    }

    public int getHeaderId() {
        return headerId;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("FileInfo{");
        sb.append("name='").append(name).        append("', ");
        sb.append("path='").append(path).        append("', ");
        sb.append("thumbnailPath='").append(thumbnailPath).        append("', ");
        sb.append("size='").append(sizeText).        append("', ");
        sb.append("sduration='").append(durationText).        append("', ");
        sb.append("selected=").append(selected).         append(", ");
        sb.append("fileType=").append(fileType).         append(", ");
        sb.append("isDirectory=").append(directory).         append(", ");
        sb.append("modifytime=").append(modifyTime).         append(", ");
        sb.append("lsize=").append(fileLength).         append(", ");
        sb.append("width=").append(width).         append(", ");
        sb.append("height=").append(height).         append(", ");
        sb.append("duration=").append(durationSec).         append(", ");
        sb.append("downloading=").append(downloading).         append(", ");
        sb.append("downloadProgress=").append(downloadProgress).         append(", ");
        sb.append("sub=").append(subCount).         append(", ");
        sb.append("url='").append(url).         append("', ");
        sb.append("thunbnailUrl='").append(thumbnailUrl).         append("', ");
        sb.append("shareUrl='").append(shareUrl).        append("', ");
        sb.append("serverFileName='").append(serverFileName).        append("', ");
        sb.append("serverThumbnailFileName='").append(serverThumbnailFileName).        append("', ");
        sb.append("downloaded=").append(downloaded).         append(", ");
        sb.append("headerId=").append(headerId).         append("}");
        return sb.toString();
    }

    public void setHeaderId(int headerId) {
        this.headerId = headerId;
    }

    public FileInfo (String name, boolean directory) {
        this.name = name;
        this.directory = directory;
        selected  = false;
    }
}
