/*
 * Mutable pair of URLs with no checks and no link between them; each stays null until its setter
 * runs.
 */
package com.talvolix.models;

/**
 * 上传预签名的返回：PUT 地址与访问地址。
 */
public class OSSBean {
    private String uploadUrl;
    private String accessUrl;

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public String getAccessUrl() {
        return accessUrl;
    }

    public void setAccessUrl(String accessUrl) {
        this.accessUrl = accessUrl;
    }

}
