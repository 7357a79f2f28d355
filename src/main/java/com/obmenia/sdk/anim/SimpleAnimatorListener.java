package com.obmenia.sdk.anim;

import android.animation.AnimatorListenerAdapter;

/**
 * 空实现的动画监听，按需覆盖其中的方法。
 */
public class SimpleAnimatorListener extends AnimatorListenerAdapter {
}
