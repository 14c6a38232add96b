/*
 * A process-wide holder for the client secret used by EMAUtil.getSign and for the fields filled
 * from the server's init answer. It only stores and returns strings, with no parsing or checks.
 * Every value is null until its setter runs, so readers must cope with null before init has
 * completed.
 */
package com.velrorex.oversea.sdk.config;

/**
 * The client secret and the values of the server's init answer.
 */
public class SdkConfig {
    /**
     * Created on the first getInstance call. The test base resets this field between tests so that
     * each test starts with empty values.
     */
    private static SdkConfig instance;
    private String secret;
    private String client_id;
    private String status;
    private String version;
    private String versionNum;
    private String cdn;
    private String resourceVersion;

    private SdkConfig() {
    }

    /**
     * Synchronized so that one instance survives a first-use race. The getters and setters
     * themselves are not synchronized.
     */
    public static synchronized SdkConfig getInstance() {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersionNum() {
        return versionNum;
    }

    public void setVersionNum(String versionNum) {
        this.versionNum = versionNum;
    }

    public String getCdn() {
        return cdn;
    }

    public void setCdn(String cdn) {
        this.cdn = cdn;
    }

    public String getResourceVersion() {
        return resourceVersion;
    }

    public void setResourceVersion(String resourceVersion) {
        this.resourceVersion = resourceVersion;
    }
}
