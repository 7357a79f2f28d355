/*
 * Server reply with only the common BaseData fields.
 */
package com.obmenia.sdk.model;

public class BindPhoneResult extends BaseData {
}
