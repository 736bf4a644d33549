package com.obdavex.app.download;

import java.io.Serializable;

/**
 * Holds a url and a file path for onSuccess. Both stay null until set.
 */
public class DownloadFile implements Serializable{
    
    private String url;
    private String filePath;
    
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
