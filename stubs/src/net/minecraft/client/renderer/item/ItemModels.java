// Stand-in for Minecraft: net.minecraft.client.renderer.item.ItemModels, written from the addon's callers.
package net.minecraft.client.renderer.item;

import com.mojang.serialization.MapCodec;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.Identifier;

public class ItemModels {
    public static final IdMapper<Identifier, MapCodec<? extends ItemModel.Unbaked>> ID_MAPPER = new IdMapper<>();

    /** Maps item model type ids to their codecs. */
    public static final class IdMapper<K, V> {
        private final Map<K, V> values = new HashMap<>();

        public IdMapper<K, V> put(K key, V value) {
            values.put(key, value);
            return this;
        }

        public Set<K> keySet() {
            return values.keySet();
        }
    }
}
