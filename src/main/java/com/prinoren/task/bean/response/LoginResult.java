/*
 * Holds a login reply. The status wrapper is fixed at construction, and most account fields have
 * only getters. A result built from a status alone, as in the no-response and cancel cases,
 * therefore leaves them at their defaults: null, 0 or false. platformId, email and phone also have
 * setters, so code can change them after the reply arrives.
 */
package com.prinoren.task.bean.response;

/**
 * The server's answer to a login. Java, so that Kotlin reads its members both as properties and
 * through getters (getPlatformUId(), getAuthToken()).
 */
public class LoginResult {
    /**
     * Final and set only by the constructor, so the status of a result never changes.
     */
    private final BaseResult res;
    private int platformId;
    private String platformUId;
    private String authToken;
    private String platformToken;
    private String secondToken;
    private String thirdUId;
    private boolean skipBind;
    private boolean noNeedBind;
    private boolean cancelUser;
    private String email;
    private String phone;
    private String webPlayAddress;
    /**
     * A boxed Boolean, so an absent value reads as null rather than false, unlike skipBind,
     * noNeedBind and cancelUser.
     */
    private Boolean floatActivity;
    private String platfromAddress;

    public LoginResult(BaseResult res) {
        this.res = res;
    }

    public BaseResult getRes() {
        return res;
    }

    public int getPlatformId() {
        return platformId;
    }

    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    public String getPlatformUId() {
        return platformUId;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getPlatformToken() {
        return platformToken;
    }

    public String getSecondToken() {
        return secondToken;
    }

    public String getThirdUId() {
        return thirdUId;
    }

    public boolean isSkipBind() {
        return skipBind;
    }

    public boolean isNoNeedBind() {
        return noNeedBind;
    }

    /**
     * Named getCancelUser rather than isCancelUser, so Kotlin exposes it as the property
     * cancelUser.
     */
    public boolean getCancelUser() {
        return cancelUser;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public String getWebPlayAddress() {
        return webPlayAddress;
    }

    public Boolean getFloatActivity() {
        return floatActivity;
    }

    public String getPlatfromAddress() {
        return platfromAddress;
    }

    /** A phone bound on the bind phone page shows in the account lines without a new login. */
    public void setPhone(String phone) {
        this.phone = phone;
    }
}
