/*
 * An immutable pair that is Serializable, with a fixed serialVersionUID, so it can travel inside
 * an Intent or Bundle.
 */
package com.taldalin.hybrid.plugin;

import java.io.Serializable;

/**
 * What a HybridActivity opens: the page url and the scope class whose public static methods the
 * page may call through the bridge.
 */
public class H5Param implements Serializable {

    private static final long serialVersionUID = 1L;

    public final String url;
    public final String scopeClass;

    public H5Param(String url, String scopeClass) {
        this.url = url;
        this.scopeClass = scopeClass;
    }
}
