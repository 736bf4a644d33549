package com.obdavex.app.download;

import java.io.Serializable;

/**
 * Holds a path and a name for onSuccess. Both stay null until set.
 */
public class DownloadFile implements Serializable{
    
    private String path;
    private String name;
    
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
