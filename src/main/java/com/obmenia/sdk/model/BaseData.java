package com.obmenia.sdk.model;

import java.io.Serializable;

/**
 * Common part of every server reply: {"ret":1,"msg":"...","sessionId":"..."}. ret 1 is success.
 * Serializable because HeartBeat, which extends it, is passed in a Bundle.
 */
public class BaseData implements Serializable {
    /**
     * 0 when absent, which is not success, since only 1 is.
     */
    private int ret;
    private String msg;
    /**
     * Has no setter, unlike ret and msg.
     */
    private String sessionId;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSessionId() {
        return sessionId;
    }
}
