/*
 * Holds the stored state of an elevator cabin: item contents, panel buttons and per-floor display
 * strings. CODEC writes the three as named fields, storing each button as its kind name, floor,
 * label and byte-ranged x and y. STREAM_CODEC reuses that codec for network transfer. The
 * constructor enforces the item limit and unique display floors on every built or decoded
 * instance.
 */
package com.cytavo.blockentity.machine.elevator;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashSet;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.component.ItemContainerContents;

public record ElevatorCabinData(ItemContainerContents inventory,List<ElevatorButton> buttons,List<ElevatorCabinData.FloorDisplay> displays) {
    public record FloorDisplay(int floor,String value) {
        public static final Codec<FloorDisplay> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.INT.fieldOf("floor").forGetter(FloorDisplay::floor),
                Codec.STRING.fieldOf("value").forGetter(FloorDisplay::value)
        ).apply(instance,FloorDisplay::new));
    }

    public static final Codec<ElevatorButton> BUTTON_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.xmap(ElevatorButton.Kind::valueOf,ElevatorButton.Kind::name).fieldOf("kind").forGetter(ElevatorButton::kind),
            Codec.INT.fieldOf("floor").forGetter(ElevatorButton::floor),
            Codec.STRING.fieldOf("label").forGetter(ElevatorButton::label),
            Codec.intRange(Byte.MIN_VALUE,Byte.MAX_VALUE).fieldOf("x").forGetter(ElevatorButton::x),
            Codec.intRange(Byte.MIN_VALUE,Byte.MAX_VALUE).fieldOf("y").forGetter(ElevatorButton::y)
    ).apply(instance,ElevatorButton::new));
    public static final Codec<ElevatorCabinData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ItemContainerContents.CODEC.fieldOf("inventory").forGetter(ElevatorCabinData::inventory),
            BUTTON_CODEC.listOf().fieldOf("buttons").forGetter(ElevatorCabinData::buttons),
            FloorDisplay.CODEC.listOf().fieldOf("displays").forGetter(ElevatorCabinData::displays)
    ).apply(instance,ElevatorCabinData::new));
    public static final StreamCodec<RegistryFriendlyByteBuf,ElevatorCabinData> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);
    public static final ElevatorCabinData EMPTY = new ElevatorCabinData(ItemContainerContents.EMPTY,List.of(),List.of());

    public ElevatorCabinData {
        // Up to eight item entries are accepted; only more than eight is rejected.
        if (inventory.items.size() > 8)
            throw new IllegalArgumentException("Elevator cabin has exactly eight item slots");
        // Immutable copies, so later changes to the caller's lists cannot bypass the checks below.
        buttons = List.copyOf(buttons);
        displays = List.copyOf(displays);
        var floors = new HashSet<Integer>();
        // For example, displays for floors 1, 2, 1 fail on the second 1.
        for (FloorDisplay display : displays)
            if (!floors.add(display.floor()))
                throw new IllegalArgumentException("Duplicate elevator floor display " + display.floor());
    }
}
