/*
 * Holds the accessId, accessKey and domainUrl strings of the push configuration. Each field is
 * null until it is set and has no validation.
 */
package com.lanrirex.idma.push;

/**
 * 推送配置信息
 */
public class PushConfigBean {

    private String accessId;
    private String accessKey;
    private String domainUrl;

    public String getAccessId() {
        return accessId;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getDomainUrl() {
        return domainUrl;
    }

    public void setAccessId(String accessId) {
        this.accessId = accessId;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public void setDomainUrl(String domainUrl) {
        this.domainUrl = domainUrl;
    }

    /**
     * The output includes all three fields, accessKey among them.
     */
    @Override
    public String toString() {
        return "PushConfigBean{" +
                "accessId='" + accessId + '\'' +
                ", accessKey='" + accessKey + '\'' +
                ", domainUrl='" + domainUrl + '\'' +
                '}';
    }
}
