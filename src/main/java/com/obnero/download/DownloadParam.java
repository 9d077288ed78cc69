/*
 * Carries one queued download request from DownloadFacade to the service's queue manager, which
 * reads its url, names, local path, type, id and icon url to build a DownloaderTask. Equality and
 * hash use only url and service, so a bare param built from just a url matches the full one in
 * queue contains and remove calls.
 */
package com.obnero.download;

import java.io.Serializable;

public class DownloadParam implements Serializable {

    private static final long serialVersionUID = 1L;
    private String url;
    private String fileName;
    /**
     * One of DownloadFacade.Param.REQ_TYPE_VALUE; ADD makes the queue manager generate a new file
     * name.
     */
    private int reqType;
    private String resourceId;
    private DownloadService service;
    private String extend;
    /**
     * Unique id of the download row; set after construction, not by either constructor.
     */
    private String ID;
    private String iconUrl;
    /**
     * Target path chosen by DownloadFacade.add, or taken from the stored row on resume.
     */
    private String mLocalPath;

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getID() {
        return ID;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * @return the mLocalPath
     */
    public String getmLocalPath() {
        return mLocalPath;
    }

    /**
     * @param mLocalPath the mLocalPath to set
     */
    public void setmLocalPath(String mLocalPath) {
        this.mLocalPath = mLocalPath;
    }

    /**
     * Builds a lookup key: with just url and service filled, it equals any full param for the same
     * url.
     */
    public DownloadParam(String url, int reqType, DownloadService service) {
        super();
        this.url = url;
        this.reqType = reqType;
        this.service = service;
    }

    public DownloadParam(String url, String fileName, String localPath, int reqType, String resourceId, String extend, DownloadService service) {
        super();
        this.url = url;
        this.fileName = fileName;
        this.reqType = reqType;
        this.resourceId = resourceId;
        this.service = service;
        this.mLocalPath = localPath;
        this.extend = extend;
    }

    /**
     * service must be non-null here and in equals, since its hashCode and equals are called
     * directly.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + service.hashCode();
        result = prime * result + ((url == null) ? 0 : url.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match, so no subclass instance ever equals a DownloadParam.
        if (getClass() != obj.getClass())
            return false;
        DownloadParam other = (DownloadParam) obj;
        if (!service.equals(other.service))
            return false;
        if (url == null) {
            if (other.url != null)
                return false;
        } else if (!url.equals(other.url))
            return false;
        return true;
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

    public int getReqType() {
        return reqType;
    }

    public void setReqType(int reqType) {
        this.reqType = reqType;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String id) {
        this.resourceId = id;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

}
