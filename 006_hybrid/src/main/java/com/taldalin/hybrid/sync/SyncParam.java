/*
 * An immutable bundle of the urls, prefixes and last update time that a sync task reads; every
 * field is final and set straight from the constructor.
 */
package com.taldalin.hybrid.sync;

/**
 * Where a SyncDBAndPagesTask finds the server's files and database description, and where it
 * puts them. lastUpdate is the time of the last update in milliseconds, null before the first.
 * appId and wwwBase are not kept: the urls already hold what the task needs of them.
 */
public class SyncParam {

    public final String dbMetaUrl;
    public final String entities;
    /**
     * dirListUrl and dirFileUrl get a url-encoded prefix or path appended directly, so each must
     * end where that value starts.
     */
    public final String dirListUrl;
    public final String remoteWwwPrefix;
    /**
     * The task joins localPathPrefix to each server path with no separator in between.
     */
    public final String localPathPrefix;
    public final String remoteBzPrefix;
    public final String dirFileUrl;
    public final String updateServiceUrl;
    /**
     * The task parses this with Long.parseLong, so it must be null or a decimal number.
     */
    public final String lastUpdate;

    public SyncParam(String appId, String dbMetaUrl, String entities, String dirListUrl, String remoteWwwPrefix,
                     String localPathPrefix, String remoteBzPrefix, String dirFileUrl, String updateServiceUrl,
                     String lastUpdate, String wwwBase) {
        this.dbMetaUrl = dbMetaUrl;
        this.entities = entities;
        this.dirListUrl = dirListUrl;
        this.remoteWwwPrefix = remoteWwwPrefix;
        this.localPathPrefix = localPathPrefix;
        this.remoteBzPrefix = remoteBzPrefix;
        this.dirFileUrl = dirFileUrl;
        this.updateServiceUrl = updateServiceUrl;
        this.lastUpdate = lastUpdate;
    }
}
