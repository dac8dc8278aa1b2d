/*
 * Records a download by posting downloadId, downloadType and downloadPerson as strings to
 * addDownloadRecordInfo, and tags the request push_download_info.
 */
package com.valrivik.request;

import org.json.JSONException;

public class PushDownLoadInfoRequest extends BaseRequest {
    String downloadId;
    String downloadType;
    String downloadPerson;

    /**
     * All three are Strings taken as given; a null one is left out of the body, since org.json put
     * removes a key when given null.
     */
    public PushDownLoadInfoRequest(String downloadId, String downloadType, String downloadPerson) {
        this.downloadId = downloadId;
        this.downloadType = downloadType;
        this.downloadPerson = downloadPerson;
    }

    @Override
    public void setParams() {
        try {
            requestJson.put("downloadId", downloadId);
            requestJson.put("downloadType", downloadType);
            requestJson.put("downloadPerson", downloadPerson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "http://api.service.example/mpk/downloadRecord/addDownloadRecordInfo.ihtml";
    }

    @Override
    public void setRequestTag() {
        tag = "push_download_info";
    }
}
