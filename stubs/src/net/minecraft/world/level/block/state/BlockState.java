// Stand-in for Minecraft: net.minecraft.world.level.block.state.BlockState, written from the addon's callers.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.Codec;
import java.util.Map;
import java.util.StringJoiner;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState extends BlockBehaviour.BlockStateBase {
    /** Stored as text: the block id with the property values, e.g. "minecraft:furnace[facing=north,lit=false]". */
    public static final Codec<BlockState> CODEC = Codec.STRING.xmap(BlockState::parse, BlockState::write);

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    @Override
    protected BlockState asState() {
        return this;
    }

    /**
     * A state is stored as one string in this stub, such as
     * "minecraft:furnace[facing=north,lit=false]". Minecraft's BlockState codec instead writes a
     * map with a Name field and a Properties map.
     */
    private static String write(BlockState state) {
        StringBuilder text = new StringBuilder(String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock())));
        if (!state.getValues().isEmpty()) {
            StringJoiner values = new StringJoiner(",", "[", "]");
            for (Property<?> property : state.getProperties())
                values.add(property.getName() + "=" + valueName(state, property));
            text.append(values);
        }
        return text.toString();
    }

    private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
        return property.getName(state.getValue(property));
    }

    private static BlockState parse(String text) {
        int open = text.indexOf('[');
        String id = open < 0 ? text : text.substring(0, open);
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(id));
        BlockState state = block.defaultBlockState();
        if (open >= 0 && text.endsWith("]") && open + 1 < text.length() - 1) {
            for (String pair : text.substring(open + 1, text.length() - 1).split(",")) {
                int eq = pair.indexOf('=');
                if (eq < 0)
                    continue;
                Property<?> property = block.getStateDefinition().getProperty(pair.substring(0, eq));
                if (property != null)
                    state = withValue(state, property, pair.substring(eq + 1));
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String name) {
        return property.getValue(name).map(value -> state.setValue(property, value)).orElse(state);
    }
}
