// Stand-in for the host mod (com.hbm): com.hbm.render.loader.HFRWavefrontObject, written from the addon's callers.
package com.hbm.render.loader;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

/** A Wavefront OBJ mesh split into named groups. */
public class HFRWavefrontObject {
    /** Where the mesh came from, for messages. */
    public final String source;
    public final GroupObject[] groups;

    public HFRWavefrontObject(String source, List<GroupObject> groups) {
        this.source = source;
        this.groups = groups.toArray(new GroupObject[0]);
    }

    /** Loads the OBJ file at the given location from the resources. */
    public HFRWavefrontObject(ResourceManager resources, Identifier location) {
        // This stub reads nothing from the resources, so the mesh always has no groups: partId
        // throws for every name and getExtents gives infinite bounds. The host's loader instead
        // fills the groups from the OBJ file.
        this.source = String.valueOf(location);
        this.groups = new GroupObject[0];
    }

    /** Index of the named group; throws if there is none. */
    public int partId(String name) {
        for (int i = 0; i < groups.length; i++) if (groups[i].name.equals(name)) return i;
        throw new IllegalArgumentException("No group " + name + " in " + source);
    }

    public int[] partIds(List<String> names) {
        int[] ids = new int[names.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = partId(names.get(i));
        return ids;
    }

    public List<String> getGroupNames() {
        List<String> names = new ArrayList<>(groups.length);
        for (GroupObject group : groups) names.add(group.name);
        return names;
    }

    /** Whether the mesh is drawn with smoothed normals. */
    public boolean smoothing() {
        return true;
    }

    /** min x, y, z then max x, y, z over all groups. */
    public float[] getExtents() {
        int[] all = new int[groups.length];
        for (int i = 0; i < all.length; i++) all[i] = i;
        return boundsOfParts(all);
    }

    public float[] boundsOfParts(int[] parts) {
        float[] b = {Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY,
                Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY};
        for (int part : parts) {
            float[] g = groups[part].bounds();
            for (int a = 0; a < 3; a++) {
                b[a] = Math.min(b[a], g[a]);
                b[a + 3] = Math.max(b[a + 3], g[a + 3]);
            }
        }
        return b;
    }

    public void render(PoseStack.Pose pose, VertexConsumer consumer, int light, int color) {
    }

    public void renderPart(PoseStack.Pose pose, VertexConsumer consumer, int light, int color, int part) {
    }
}
