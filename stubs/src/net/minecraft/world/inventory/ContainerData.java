// Stand-in for Minecraft: net.minecraft.world.inventory.ContainerData, written from the addon's callers.
package net.minecraft.world.inventory;

/** Numbered int values a menu keeps in step with its client. */
public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
