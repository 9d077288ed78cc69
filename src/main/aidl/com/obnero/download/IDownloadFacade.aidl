package com.obnero.download;

interface IDownloadFacade {
    void add(String uniqueId, String url, String fileName, String resourceId, int appVersionCode, long fileSize, String extend, String iconDownloadUrl);
    void pause(String url, String packageName);
    void resume(String url, String packageName);
    void cancel(String url, String packageName);
}
