package com.obmenia.sdk.model;

import java.util.List;

/**
 * The real-name notice fields a reply may carry (see AuthenticationNoticeDialog.openFCM).
 */
public interface AuthenMsg {
    /**
     * Getter names keep the underscore form of the reply fields.
     */
    int getIs_sm_pop();

    String getSm_message();

    List<String> getSm_buttons();
}
