package com.obmenia;

/**
 * Base for all plugin types; callers check isSupportMethod before invoking optional methods.
 */
public interface Plugin {

    /**
     * 是否支持某功能方法
     * @param name
     * @return
     */
    boolean isSupportMethod(String name);

}
