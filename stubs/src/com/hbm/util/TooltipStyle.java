// Stand-in for the host mod (com.hbm): com.hbm.util.TooltipStyle, written from the addon's callers.
package com.hbm.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public final class TooltipStyle {
    private TooltipStyle() {
    }

    /** The text split into tooltip lines at each "$". */
    public static List<Component> lines(Component text) {
        List<Component> lines = new ArrayList<>();
        for (String line : text.getString().split("\\$")) lines.add(Component.literal(line));
        return lines;
    }

    /** The hint line to hold the details key. */
    public static Component holdDetails() {
        return Component.translatable("desc.tooltip.hold").withStyle(ChatFormatting.DARK_GRAY);
    }
}
