/*
 * Holds one process-wide map from server path to file digest, which the sync task checks to skip
 * unchanged files and fills as it downloads. config must be set before loadMd5 is called.
 */
package com.taldalin.hybrid.sync;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The MD5 digests of the files the last sync wrote, by server path. They are kept in the hybrid
 * context under MD5_KEY; loadMd5 reads them from config, the hybrid context set by the start.
 */
public class MD5Manager {

    public static final String MD5_KEY = "MD5";

    private static final MD5Manager instance = new MD5Manager();

    public JSONObject config;

    private JSONObject md5 = new JSONObject();

    public static MD5Manager getInstance() {
        return instance;
    }

    public void loadMd5() {
        try {
            // A missing key gives "{}", and text that will not parse gives an empty map, so every
            // file then counts as changed.
            md5 = new JSONObject(config.optString(MD5_KEY, "{}"));
        } catch (JSONException e) {
            md5 = new JSONObject();
        }
    }

    /** True when the file was written with this digest by an earlier sync. */
    public boolean unchanged(String path, String digest) {
        // optString gives null for an unknown path, so a path never seen before is reported as
        // changed.
        return digest.equals(md5.optString(path, null));
    }

    public void put(String path, String digest) throws JSONException {
        md5.put(path, digest);
    }

    public String toString() {
        return md5.toString();
    }
}
