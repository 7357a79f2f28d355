package com.obmenia.reporter.observer;

/**
 * 接收心跳接口的应答。
 */
public interface IReportObserver {
    /**
     * The raw heartbeat answer.
     */
    void onHeartArrived(String data);

    /**
     * The same answer, for observers that act on its content (e.g. the anti-addiction notice).
     */
    void onDataArrived(String result);
}
