/*
 * Callback contract whose single method receives a result string.
 */
package com.obmenia.logreport.heartbeat.observe;

public interface IHeartBury {
    void onDataBack(String result);

}
