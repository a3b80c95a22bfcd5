// Stand-in for the host mod (com.hbm): com.hbm.items.weapon.sedna.factory.XFactoryEnergy, written from the addon's callers.
package com.hbm.items.weapon.sedna.factory;

import net.minecraft.resources.Identifier;

/** Energy weapons' shared parts. */
public final class XFactoryEnergy {
    public static final Identifier scope_luna = Identifier.parse("hbm:textures/misc/scope_luna.png");

    private XFactoryEnergy() {
    }
}
