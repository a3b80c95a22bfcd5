package com.cytavo.items.weapon;

/**
 * Snapshot of a rifle's state and lock, used when saving a stack or passing it on to a replacement stack.
 */
public record AMRifleView(AMRifleState state, AMRifleLock lock, long tick) {

}
