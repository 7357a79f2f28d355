package com.obmenia.sdk.model;

/**
 * Extension data handed to the game (SDKCallBack.onExtension); no member is read.
 */
public class ExtensionBean {
}
