/*
 * Callback contract with one method, called when something is dismissed.
 */
package com.obmenia.sdk.dialog.callback;

public interface DismissCallback {
    void onDismiss();
}
