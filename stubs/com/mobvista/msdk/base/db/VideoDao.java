// Stand-in for the Mobvista SDK's video table (the SDK is not served): downloaded videos by URL.
package com.mobvista.msdk.base.db;

public class VideoDao {
    private final DatabaseHelper helper;

    private VideoDao(DatabaseHelper helper) {
        this.helper = helper;
    }

    public static VideoDao getInstance(DatabaseHelper helper) {
        return new VideoDao(helper);
    }

    public void deleteByUrl(String url) {
        helper.getWritableDatabase().delete("video", "url = ?", new String[]{url});
    }
}
