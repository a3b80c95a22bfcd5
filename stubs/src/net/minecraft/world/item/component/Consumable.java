// Stand-in for Minecraft: net.minecraft.world.item.component.Consumable, written from the addon's callers.
package net.minecraft.world.item.component;

/** An item that is eaten or drunk, and how long that takes. */
public record Consumable(float consumeSeconds) {
    public static Builder builder() {
        return new Builder();
    }

    public int consumeTicks() {
        return (int) (consumeSeconds * 20.0F);
    }

    public static final class Builder {
        private float consumeSeconds = 1.6F;

        public Builder consumeSeconds(float consumeSeconds) {
            this.consumeSeconds = consumeSeconds;
            return this;
        }

        /**
         * Builds only the duration; Minecraft's builder also sets animation, sound, particles and
         * on-consume effects.
         */
        public Consumable build() {
            return new Consumable(consumeSeconds);
        }
    }
}
