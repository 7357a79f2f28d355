package com.obmenia.sdk.net.net;

/**
 * Describes one error: its code, the exception that caused it, an attached data object, and the
 * class and method where it came from.
 */
public interface ErrorInfo
{
    /**
    	error 异常次级错误
    	@return the Exception of this Error
      */
    Exception getCausalException();

    /**
    	error code
    */
    String getCode();

    /**
     * @return data object
     */
    Object getDataObject();


    /**
     * remove data obect
     */
    void removeDataObject();


    /**
     * 获取使用了错误处理器的类名
     * @return
     */
    String getOriginClass();


    /**
     * 获取使用了错误处理器的函数名
     * @return
     */
    String getOriginMethod();
}
