/*
 * Builds a string from a map by sorting its keys in natural String order and appending each entry
 * as key=value with no separator between entries, so {b=2, a=1} gives "a=1b=2". A null value is
 * written as an empty value.
 */
package com.obmenia.sdk.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * @descripte 参数排序与拼接
 */
public class ParamSorter {

    /**
     * 将Map respBody参数进行排序，并根据参数键值对拼接成字符串
     *
     * @param queryParams
     * @return
     */
    public static String toSortedQueryString(Map<String, String> queryParams) {

        StringBuffer queryString = new StringBuffer();
        //按key排序后，把所有元素按照"key=value"模式直接拼接成字符串
        List<String> paramList = new ArrayList<>(queryParams.keySet());
        // Sorting makes the result independent of the map's iteration order, so equal maps give
        // equal strings.
        Collections.sort(paramList);
        for (int index = 0; index < paramList.size(); index++) {
            String key = paramList.get(index);
            String value = queryParams.get(key) == null ? "" : queryParams.get(key).toString();
            if (value != null) {
                queryString.append(key + "=" + value);
            } else {
                queryString.append(key + "=");
            }
        }
        return queryString.toString();
    }

}
