/*
 * Share plugin contract with plugin type 4 and a single share call.
 */
package com.obmenia;

public interface ShareInterface extends Plugin {
    int PLUGIN_TYPE = 4;


    void share(ShareParams params);
}
