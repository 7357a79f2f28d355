/*
 * Callback contract with one method for a positive answer and one for a negative answer.
 */
package com.obmenia.sdk.dialog.callback;

public interface ActionCallback {
    void onPositive();

    void onNegative();
}
