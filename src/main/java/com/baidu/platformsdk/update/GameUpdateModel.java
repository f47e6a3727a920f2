/*
 * Holds game update details as plain string properties with paired getters and setters, without
 * checks or conversion. Every value is kept as text exactly as set, including flags, sizes and
 * version numbers. Callers must parse values themselves, and a property never set reads as null.
 */
package com.baidu.platformsdk.update;

/**
 * 游戏更新信息（GameUpdateRequest 解析 game_update 所得，queryGameUpdateInfo 回传给游戏）
 */
public class GameUpdateModel {
    /**
     * All sixteen fields start as null and change only through their setters.
     */
    private String update;
    private String updateDes;
    private String isdiff;
    private String patchUrl;
    private String patchSize;
    private String force;
    private String packageName;
    private String iconUrl;
    private String sname;
    private String versionCode;
    private String versionName;
    private String filesize;
    private String md5;
    private String downloadUrl;
    private String signmd5;
    private String docid;

    /**
     * Getters return the stored reference unchanged, so a value never set comes back as null, not
     * as an empty string.
     */
    public String getUpdate() {
        return update;
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public String getUpdateDes() {
        return updateDes;
    }

    public void setUpdateDes(String updateDes) {
        this.updateDes = updateDes;
    }

    /**
     * Returned as raw text with no boolean conversion, so callers compare the string themselves.
     */
    public String getIsdiff() {
        return isdiff;
    }

    public void setIsdiff(String isdiff) {
        this.isdiff = isdiff;
    }

    public String getPatchUrl() {
        return patchUrl;
    }

    public void setPatchUrl(String patchUrl) {
        this.patchUrl = patchUrl;
    }

    public String getPatchSize() {
        return patchSize;
    }

    public void setPatchSize(String patchSize) {
        this.patchSize = patchSize;
    }

    /**
     * Kept as text like the other flags; which values it takes depends on whoever fills the model.
     */
    public String getForce() {
        return force;
    }

    public void setForce(String force) {
        this.force = force;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    /**
     * The version code is a string here, unlike the int from AppUtils.getVersionCode, so a numeric
     * comparison needs parsing first.
     */
    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    /**
     * Stored as given; this class neither normalizes the case nor checks the format of the digest
     * text.
     */
    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getSignmd5() {
        return signmd5;
    }

    public void setSignmd5(String signmd5) {
        this.signmd5 = signmd5;
    }

    public String getDocid() {
        return docid;
    }

    public void setDocid(String docid) {
        this.docid = docid;
    }
}
