// Stand-in for the ThinDownloadManager library, which no registry serves: the retry settings of a
// download (time-out per attempt, how many more attempts after an I/O failure, time-out growth).
package com.thin.downloadmanager;

public class DefaultRetryPolicy {
    final int timeoutMs;
    final int maxRetries;
    final float backoffMultiplier;

    public DefaultRetryPolicy(int timeoutMs, int maxRetries, float backoffMultiplier) {
        this.timeoutMs = timeoutMs;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }
}
