// Stand-in for Minecraft: net.minecraft.world.phys.shapes.CollisionContext, written from the addon's callers.
package net.minecraft.world.phys.shapes;

/** Who a shape is asked for; the addon only passes it through or asks for the empty one. */
public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() {
    };

    static CollisionContext empty() {
        return EMPTY;
    }
}
