// Stand-in for Umeng update check: the answer about a newer version.
package com.umeng.update;

public class UpdateResponse {
    public boolean hasUpdate;
}
