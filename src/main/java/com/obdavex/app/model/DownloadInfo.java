/*
 * Plain record for one row of download_info: url, file name, suffix, last-modified time, total
 * size and a finished flag, with getters, setters and a toString for logging.
 */
package com.obdavex.app.model;

public class DownloadInfo {

    private String url = "";// 下载文件的url
    private String fileName = "";// 下载的文件名
    private String suffix = "";// 文件后缀名
    private long lastModified; // 文件最后修改时间
    private long totalSize; // 文件总大小
    private boolean finished; // 是否完成

    /**
     * Leaves the strings empty, the numbers at 0 and finished false; DownloadDao returns an object
     * like this when no row is found.
     */
    public DownloadInfo() {
        super();
    }

    /**
     * Copies each argument as given with no checks, so a null column value read from the cursor
     * stays null here.
     */
    public DownloadInfo(String url, String fileName, long lastModified,
            long totalSize, boolean finished, String suffix) {
        super();
        this.url = url;
        this.fileName = fileName;
        this.lastModified = lastModified;
        this.totalSize = totalSize;
        this.finished = finished;
        this.suffix = suffix;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    @Override
    public String toString() {
        // Labels each field with a download-prefixed name close to its table column name.
        return "DownloadInfo [downloadUrl=" + url + ", downloadFileName="
                + fileName + ", downloadFileLastModified=" + lastModified
                + ", downloadFileTotalSize=" + totalSize
                + ", downloadFileFinish=" + finished + ",downloadFileSuffix="
                + suffix + "]";
    }

}
