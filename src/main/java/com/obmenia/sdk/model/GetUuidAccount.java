/*
 * Response model holding a list of LoginInfo accounts under lists.
 */
package com.obmenia.sdk.model;

import java.util.List;

public class GetUuidAccount extends BaseData {
    private List<LoginInfo> lists;

    public List<LoginInfo> getLists() {
        return lists;
    }
}
