/*
 * Carries one user name string, set at construction and read or replaced through uNmae accessors.
 */
package com.obmenia.demo.eventbus;

public class AccountChangeEvent {
    private String uNmae;
    public AccountChangeEvent(String name) {
        this.uNmae = name;
    }

    public String getuNmae() {
        return uNmae;
    }

    public void setuNmae(String uNmae) {
        this.uNmae = uNmae;
    }
}
