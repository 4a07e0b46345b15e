// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.flag.FeatureFlagSet;

public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;

    private CreativeModeTab(Component displayName, Supplier<ItemStack> iconGenerator, DisplayItemsGenerator displayItemsGenerator) {
        this.displayName = displayName;
        this.iconGenerator = iconGenerator;
        this.displayItemsGenerator = displayItemsGenerator;
    }

    public static Builder builder() { return new Builder(); }

    public Component getDisplayName() { return displayName; }

    /**
     * Calls the supplier every time, whereas Minecraft calls it once and keeps the icon.
     */
    public ItemStack getIconItem() { return iconGenerator == null ? ItemStack.EMPTY : iconGenerator.get(); }

    /**
     * Runs the generator anew on each call; Minecraft builds the contents once and returns the
     * stored collection.
     */
    public List<ItemStack> getDisplayItems(ItemDisplayParameters parameters) {
        List<ItemStack> items = new ArrayList<>();
        if (displayItemsGenerator != null) displayItemsGenerator.accept(parameters, items::add);
        return items;
    }

    public static class Builder {
        private Component displayName;
        private Supplier<ItemStack> iconGenerator;
        private DisplayItemsGenerator displayItemsGenerator;

        public Builder title(Component displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder icon(Supplier<ItemStack> iconGenerator) {
            this.iconGenerator = iconGenerator;
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator displayItemsGenerator) {
            this.displayItemsGenerator = displayItemsGenerator;
            return this;
        }

        public CreativeModeTab build() { return new CreativeModeTab(displayName, iconGenerator, displayItemsGenerator); }
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public record ItemDisplayParameters(FeatureFlagSet enabledFeatures, boolean hasPermissions) { }

    @FunctionalInterface
    public interface Output {
        void accept(ItemStack stack);

        default void accept(Item item) { accept(new ItemStack(item)); }
    }
}
