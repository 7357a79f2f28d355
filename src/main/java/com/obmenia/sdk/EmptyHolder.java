/*
 * An empty public class with no members.
 */
package com.obmenia.sdk;

public class EmptyHolder {
}
