// Stand-in for the host mod (com.hbm): com.hbm.fabric.NuclearTechFabric, written from the addon's callers.
package com.hbm.fabric;

import com.hbm.registration.Addon;
import com.hbm.registration.Registrar;

import net.fabricmc.loader.api.FabricLoader;

public class NuclearTechFabric {
    /** The entrypoint key under which addons declare their {@link Addon} in fabric.mod.json. */
    public static final String ADDON_ENTRYPOINT = "hbm:addon";

    /** The host's own start on Fabric: its own content, every addon's registration, then the host's registration run. */
    public void onInitialize() {
        Registrar.loadHostContent();
        FabricLoader.getInstance().invokeEntrypoints(ADDON_ENTRYPOINT, Addon.class, Addon::register);
        Registrar.runRegistration();
    }
}
