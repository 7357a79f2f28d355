/*
 * Response model whose info carries only a uname string, returned unchanged by getUname.
 */
package com.obmenia.sdk.model;

public class RegSucResult extends BaseData {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private String uname;

        public String getUname() {
            return uname;
        }
    }
}
