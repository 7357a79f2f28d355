/*
 * Login reply model: info holds the user id, the name, a p string, three int flags (fcm,
 * bindPhone, adult) and a nested ys_wz_0001 bean with a login int. Setters exist only for uname,
 * fcm, bindPhone and adult, so those fields of a kept session can be updated in place.
 */
package com.obmenia.sdk.model;

/**
 * Reply of the login-type actions; also the logged-in session (BaseInfo.gSessionObj).
 */
public class LoginReturn extends BaseData {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private String uid;
        private String uname;
        private String p;
        private int fcm;
        private int bindPhone;
        private int adult;
        private YsWz0001Bean ys_wz_0001;

        public String getUid() {
            return uid;
        }

        public String getUname() {
            return uname;
        }

        public void setUname(String uname) {
            this.uname = uname;
        }

        public String getP() {
            return p;
        }

        public int getFcm() {
            return fcm;
        }

        public void setFcm(int fcm) {
            this.fcm = fcm;
        }

        public int getBindPhone() {
            return bindPhone;
        }

        public void setBindPhone(int bindPhone) {
            this.bindPhone = bindPhone;
        }

        public int getAdult() {
            return adult;
        }

        public void setAdult(int adult) {
            this.adult = adult;
        }

        public YsWz0001Bean getYs_wz_0001() {
            return ys_wz_0001;
        }
    }

    /**
     * Declared in LoginReturn, not inside InfoBean, although only InfoBean refers to it; its full
     * name is LoginReturn.YsWz0001Bean.
     */
    public static class YsWz0001Bean {
        private int login;

        public int getLogin() {
            return login;
        }
    }
}
