package com.obmenia.sdk.model;

/**
 * Plain result (ret, msg); the sessionId of a code request is sent back with the code check.
 */
public class GetVerificationCodeResult extends BaseData {
}
