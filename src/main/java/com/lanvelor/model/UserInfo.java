/*
 * Holds an account record: numeric type and package fields, username and password strings, and a
 * nested LiveDataBean with three string settings. Getters and setters read and write the fields
 * directly, with no validation or copying. Until set, int fields read 0 and references read null,
 * so callers must check getLive_data() for null before reading its members.
 */
package com.lanvelor.model;

public class UserInfo {

    private int devtype;
    /**
     * Null until setLive_data is called. The bean is held by reference, so changes made through it
     * are visible through this object too.
     */
    private LiveDataBean live_data;
    private int pkgid;
    private String pwd;
    private int svctype;
    private int unbind_enable;
    private String username;
    private int usertype;
    /**
     * Like the other int fields, reads 0 when never set, which callers cannot tell apart from an
     * explicit 0.
     */
    private int vdays;
    public int getDevtype() {
        return devtype;
    }

    public LiveDataBean getLive_data() {
        return live_data;
    }

    public int getPkgid() {
        return pkgid;
    }

    public String getPwd() {
        return pwd;
    }

    public int getSvctype() {
        return svctype;
    }

    public int getUnbind_enable() {
        return unbind_enable;
    }

    public String getUsername() {
        return username;
    }

    public int getUsertype() {
        return usertype;
    }

    public int getVdays() {
        return vdays;
    }

    public void setDevtype(int devtype) {
        this.devtype = devtype;
    }

    public void setLive_data(LiveDataBean live_data) {
        this.live_data = live_data;
    }

    public void setPkgid(int pkgid) {
        this.pkgid = pkgid;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setSvctype(int svctype) {
        this.svctype = svctype;
    }

    public void setUnbind_enable(int unbind_enable) {
        this.unbind_enable = unbind_enable;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUsertype(int usertype) {
        this.usertype = usertype;
    }

    public void setVdays(int vdays) {
        this.vdays = vdays;
    }

    /**
     * A static nested class, so it can be created without a UserInfo instance. Its capitalised
     * field names are matched as they stand by its getters and setters.
     */
    public static class LiveDataBean {

        private String AuthUrl;
        private String BrHost;
        private String DmSuffix;

        public String getAuthUrl() {
            return AuthUrl;
        }

        public String getBrHost() {
            return BrHost;
        }

        public String getDmSuffix() {
            return DmSuffix;
        }

        public void setAuthUrl(String AuthUrl) {
            this.AuthUrl = AuthUrl;
        }

        public void setBrHost(String BrHost) {
            this.BrHost = BrHost;
        }

        public void setDmSuffix(String DmSuffix) {
            this.DmSuffix = DmSuffix;
        }
    }
}
