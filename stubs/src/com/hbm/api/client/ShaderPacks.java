// Stand-in for the host mod (com.hbm): com.hbm.api.client.ShaderPacks, written from the addon's callers.
package com.hbm.api.client;

/** Whether a shader pack renders the world (the stand-in has no client: never). */
public final class ShaderPacks {
    private ShaderPacks() {
    }

    public static boolean inUse() {
        return false;
    }
}
