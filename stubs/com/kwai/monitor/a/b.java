// Stand-in for the Kwai ad-attribution SDK's check that gates the one-time install report;
// nothing here blocks it, so it answers true.
package com.kwai.monitor.a;

public class b {
    public static boolean x() {
        return true;
    }
}
