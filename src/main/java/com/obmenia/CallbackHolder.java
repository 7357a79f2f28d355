/*
 * Holds CompleteCallback, a no-argument notice that some work has finished.
 */
package com.obmenia;

public class CallbackHolder {

    public interface CompleteCallback {
        void onComplete();
    }
}
