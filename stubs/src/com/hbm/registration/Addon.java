// Stand-in for the host mod (com.hbm): com.hbm.registration.Addon, written from the addon's callers.
package com.hbm.registration;

/** Fabric entrypoint of a host addon ("hbm:addon" in fabric.mod.json); the host calls register() once. */
public interface Addon {
    void register();
}
