/*
 * Supplies the extra key/value pairs merged into every request.
 */
package com.obmenia.reporter;

import java.util.HashMap;

/**
 * 每次上报都带上的游戏参数。
 */
public interface IGameParam {
    HashMap<String, String> getGameParams();
}
