/*
 * Carries one user name string, set at construction and read or replaced through uNmae accessors.
 */
package com.obmenia.demo.eventbus;

public class AccountUpgradeEvent {
    private String uNmae;
    public AccountUpgradeEvent(String name) {
        this.uNmae = name;
    }

    public String getuNmae() {
        return uNmae;
    }

    public void setuNmae(String uNmae) {
        this.uNmae = uNmae;
    }
}
