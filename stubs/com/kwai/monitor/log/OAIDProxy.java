// Stand-in for the Kwai ad-attribution SDK: how the app hands it the device's OAID.
package com.kwai.monitor.log;

public interface OAIDProxy {
    String getOAID();
}
