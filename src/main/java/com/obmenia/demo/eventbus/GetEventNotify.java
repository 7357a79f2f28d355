/*
 * Wraps one message string, fixed at construction and only readable afterwards.
 */
package com.obmenia.demo.eventbus;

public class GetEventNotify {
  private String mMsg;
  public GetEventNotify(String msg) {
    this.mMsg = msg;
  }

  public String getMsg() {
    return mMsg;
  }
}
