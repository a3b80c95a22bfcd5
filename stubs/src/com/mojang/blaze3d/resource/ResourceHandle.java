// Stand-in for Minecraft (com.mojang): com.mojang.blaze3d.resource.ResourceHandle, written from the addon's callers.
package com.mojang.blaze3d.resource;

public interface ResourceHandle<T> {
    T get();
}
