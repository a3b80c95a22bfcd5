// Stand-in for Minecraft: net.minecraft.client.model.monster.zombie.BabyZombieModel, written from the addon's callers.
package net.minecraft.client.model.monster.zombie;

public class BabyZombieModel {
}
