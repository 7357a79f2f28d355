package com.obmenia.sdk.dialog;

/**
 * Base of the small common dialogs. It inflates {@link #getLayoutId()} by name and tolerates a saved
 * state exactly as {@link BaseDialogFragment} does; subclasses size their window in onStart.
 */
public abstract class BaseCustomDialogFragment extends BaseDialogFragment {
}
