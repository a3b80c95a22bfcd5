// Stand-in for Minecraft (com.mojang): com.mojang.logging.LogUtils, written from the addon's callers.
package com.mojang.logging;

public class LogUtils {
}
