package com.obmenia.third;

import android.app.Activity;

import com.obmenia.PayInterface;
import com.obmenia.PayParams;

/** A channel's pay plugin (com.obmenia.third.PayAdapter); like UserAdapter, it exists only when a test switches it on. */
public class PayAdapter implements PayInterface {

    public PayAdapter(Activity activity) {
        // Tied to UserAdapter's switch, so the pay and user plugins are on or off together.
        if (!UserAdapter.enabled) {
            throw new IllegalStateException("channel plugin not switched on by this test");
        }
    }

    @Override
    public boolean isSupportMethod(String name) {
        return true;
    }

    @Override
    public void pay(PayParams params) {
        // Logs into UserAdapter.calls, so a test reads login, pay and role calls in one ordered
        // list.
        UserAdapter.calls.add("pay " + params.getOrderID());
    }
}
