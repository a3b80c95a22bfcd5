// Stand-in for the host mod (com.hbm): com.hbm.integration.jei.NTMJeiPlugin, written from the addon's callers.
package com.hbm.integration.jei;

import mezz.jei.api.registration.IGuiHandlerRegistration;

/** The host's JEI plugin. Mixin target (registerGuiHandlers). */
public class NTMJeiPlugin {
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
    }
}
