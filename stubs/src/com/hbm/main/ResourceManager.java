// Stand-in for the host mod (com.hbm): com.hbm.main.ResourceManager, written from the addon's callers.
package com.hbm.main;

import com.hbm.client.model.Meshes;
import com.hbm.render.loader.HFRWavefrontObject;

import net.minecraft.resources.Identifier;

/** The host's shared client models and textures. */
public class ResourceManager {
    public static final HFRWavefrontObject armor_goggles = Meshes.load(Identifier.parse("hbm:models/armor/goggles.obj"));
    public static final HFRWavefrontObject lilmac = Meshes.load(Identifier.parse("hbm:models/weapons/lilmac.obj"));
    public static final HFRWavefrontObject lasrifle_mods = Meshes.load(Identifier.parse("hbm:models/weapons/lasrifle_mods.obj"));
    public static final HFRWavefrontObject sphere_ruv = Meshes.load(Identifier.parse("hbm:models/sphere_ruv.obj"));

    public static final Identifier lilmac_scope_tex = Identifier.parse("hbm:textures/models/weapons/lilmac_scope.png");
    public static final Identifier lasrifle_tex = Identifier.parse("hbm:textures/models/weapons/lasrifle.png");
    public static final Identifier lasrifle_mods_tex = Identifier.parse("hbm:textures/models/weapons/lasrifle_mods.png");
}
