/*
 * Callback contract with one method, called when an action completes.
 */
package com.obmenia.sdk.dialog.callback;

public interface SimpleCallback {
    void onComplete();
}
