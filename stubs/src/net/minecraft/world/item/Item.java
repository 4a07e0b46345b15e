// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class Item implements net.minecraft.world.level.ItemLike {
    static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    private final Map<DataComponentType<?>, Object> components;

    public Item(Item.Properties properties) { this.components = new HashMap<>(properties.components); }

    public static Item byBlock(Block block) { return BY_BLOCK.getOrDefault(block, Items.AIR); }

    Map<DataComponentType<?>, Object> defaultComponents() { return components; }

    public Item asItem() { return this; }

    public ItemStack getDefaultInstance() { return new ItemStack(this); }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath();
    }

    public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId()); }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (food == null) return InteractionResultHolder.pass(stack);
        if (!player.canEat(food.canAlwaysEat())) return InteractionResultHolder.fail(stack);
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (food == null) return stack;
        // Minecraft eats through LivingEntity.eat, which also applies the food's possible effects
        // and plays the eating sounds; here only the food data changes before one item is
        // consumed.
        if (entity instanceof Player player) player.getFoodData().eat(food);
        stack.consume(1, entity);
        return stack;
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        FoodProperties food = stack.get(DataComponents.FOOD);
        return food != null ? (int) (food.eatSeconds() * 20) : 0;
    }

    public UseAnim getUseAnimation(ItemStack stack) { return stack.get(DataComponents.FOOD) != null ? UseAnim.EAT : UseAnim.NONE; }

    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) { }

    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) { }

    public boolean overrideOtherStackedOnMe(ItemStack stack, ItemStack other, Slot slot, ClickAction action, Player player, SlotAccess access) {
        return false;
    }

    public EquipmentSlot getEquipmentSlot(ItemStack stack) { return null; }

    public boolean isFoil(ItemStack stack) { return stack.isEnchanted(); }

    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() { };
    }

    public static class Properties {
        private final Map<DataComponentType<?>, Object> components = new HashMap<>();

        /**
         * Only a stack size of 64 is set by default; Minecraft's properties also start with common
         * rarity, empty lore, no enchantments and its other default components.
         */
        public Properties() { components.put(DataComponents.MAX_STACK_SIZE, 64); }

        public Properties stacksTo(int maxStackSize) { return component(DataComponents.MAX_STACK_SIZE, maxStackSize); }

        public Properties durability(int maxDamage) {
            component(DataComponents.MAX_DAMAGE, maxDamage);
            component(DataComponents.DAMAGE, 0);
            return stacksTo(1);
        }

        public Properties rarity(Rarity rarity) { return component(DataComponents.RARITY, rarity); }

        public Properties food(FoodProperties food) { return component(DataComponents.FOOD, food); }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }
    }
}
