/*
 * The regions of the general ledger's shared cache.
 */
package kd.fi.gl.cache;

public enum CacheModule {
    report
}
