// Stand-in for the host mod (com.hbm): com.hbm.render.item.weapon.sedna.RestBody, written from the addon's callers.
package com.hbm.render.item.weapon.sedna;

import com.hbm.render.loader.HFRWavefrontObject;

import net.minecraft.resources.Identifier;

import org.joml.Matrix4fc;

/** Collects the parts of a gun's body drawn at rest (held by others, on the ground). */
public interface RestBody {
    void part(Matrix4fc pose, HFRWavefrontObject mesh, int group, Identifier texture);
}
