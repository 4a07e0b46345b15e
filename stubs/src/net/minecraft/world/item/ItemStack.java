// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0, Map.of());
    /**
     * Components are saved as one Base64 string of the stream encoding, unlike the game, whose
     * codec writes a readable component patch.
     */
    public static final Codec<ItemStack> OPTIONAL_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("id").forGetter(ItemStack::itemId),
            Codec.INT.optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
            Codec.STRING.optionalFieldOf("components", "").forGetter(ItemStack::savedComponents)
    ).apply(i, ItemStack::fromSaved));
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC =
            StreamCodec.of(ItemStack::write, ItemStack::read);
    public static final StreamCodec<RegistryFriendlyByteBuf, List<ItemStack>> OPTIONAL_LIST_STREAM_CODEC = StreamCodec.of(
            (buf, list) -> {
                ByteBufCodecs.VAR_INT.encode(buf, list.size());
                for (ItemStack s : list) write(buf, s);
            },
            buf -> {
                int n = ByteBufCodecs.VAR_INT.decode(buf);
                List<ItemStack> list = new ArrayList<>(n);
                for (int k = 0; k < n; k++) list.add(read(buf));
                return list;
            });
    private static final StreamCodec<ByteBuf, String> ID_CODEC = ByteBufCodecs.stringUtf8(32767);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this(item == null ? null : item.asItem(), count, item == null ? Map.of() : item.asItem().defaultComponents());
    }

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = new HashMap<>(components);
    }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) { this.count = count; }

    public void grow(int amount) { setCount(count + amount); }

    public void shrink(int amount) { grow(-amount); }

    public void consume(int amount, LivingEntity entity) {
        if (!(entity instanceof Player player && player.getAbilities().instabuild)) shrink(amount);
    }

    public ItemStack split(int amount) {
        int n = Math.min(amount, getCount());
        ItemStack out = copyWithCount(n);
        shrink(n);
        return out;
    }

    public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(item, count, components); }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack out = copy();
        out.setCount(count);
        return out;
    }

    public boolean is(Item other) { return getItem() == other; }

    public boolean is(TagKey<Item> tag) { return BuiltInRegistries.ITEM.wrapAsHolder(getItem()).is(tag); }

    public boolean has(DataComponentType<?> type) { return components.get(type) != null; }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = get(type);
        return value != null ? value : defaultValue;
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) { return (T) components.remove(type); }

    public int getMaxStackSize() { return getOrDefault(DataComponents.MAX_STACK_SIZE, 1); }

    /**
     * Any damageable stack counts as unstackable here, whereas the game lets such items stack
     * while they are undamaged.
     */
    public boolean isStackable() { return getMaxStackSize() > 1 && !isDamageableItem(); }

    /**
     * Ignores the unbreakable component, which in the game also makes an item not damageable.
     */
    public boolean isDamageableItem() { return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE); }

    public int getDamageValue() { return getOrDefault(DataComponents.DAMAGE, 0); }

    /**
     * Clamps only at zero; the game also caps damage at the maximum.
     */
    public void setDamageValue(int damage) { set(DataComponents.DAMAGE, Math.max(0, damage)); }

    public int getMaxDamage() { return getOrDefault(DataComponents.MAX_DAMAGE, 0); }

    /**
     * Enchantments such as Unbreaking never lower the amount here, unlike in the game.
     */
    public void hurtAndBreak(int amount, ServerLevel level, LivingEntity entity, Consumer<Item> onBreak) {
        if (!isDamageableItem() || amount <= 0) return;
        if (entity instanceof Player player && player.getAbilities().instabuild) return;
        int damage = getDamageValue() + amount;
        setDamageValue(damage);
        if (damage >= getMaxDamage()) {
            Item broken = getItem();
            shrink(1);
            onBreak.accept(broken);
            setDamageValue(0);
        }
    }

    public FoodProperties getFoodProperties(LivingEntity entity) { return get(DataComponents.FOOD); }

    public ItemEnchantments getEnchantments() { return getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY); }

    /**
     * Replaces the level outright, and a level of zero or less removes the enchantment, whereas
     * the game keeps the higher of the old and new levels.
     */
    public void enchant(Holder<Enchantment> enchantment, int level) {
        set(DataComponents.ENCHANTMENTS, getEnchantments().withLevel(enchantment, level));
    }

    public boolean isEnchanted() { return !getEnchantments().isEmpty(); }

    public boolean hasFoil() {
        Boolean glint = get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE);
        return glint != null ? glint : getItem().isFoil(this);
    }

    /** Tooltip lines: the name, then the item's own hover text; the host then posts ItemTooltipEvent. */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, lines, flag);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.ItemTooltipEvent(this, player, lines));
        return lines;
    }

    /**
     * The stack's attribute modifiers that apply in slot: items carry none of their own here; the
     * host posts ItemAttributeModifierEvent and the modifiers its handlers add count.
     */
    public void forEachModifier(net.minecraft.world.entity.EquipmentSlot slot,
            java.util.function.BiConsumer<Holder<net.minecraft.world.entity.ai.attributes.Attribute>, net.minecraft.world.entity.ai.attributes.AttributeModifier> action) {
        if (isEmpty()) return;
        net.neoforged.neoforge.event.ItemAttributeModifierEvent event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.ItemAttributeModifierEvent(this, List.of()));
        for (net.neoforged.neoforge.event.ItemAttributeModifierEvent.Entry e : event.getModifiers()) {
            if (e.slot().test(slot)) action.accept(e.attribute(), e.modifier());
        }
    }

    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : getItem().getName(this);
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) { return getItem().use(level, player, hand); }

    public InteractionResult useOn(UseOnContext context) { return getItem().useOn(context); }

    public ItemStack finishUsingItem(Level level, LivingEntity entity) { return getItem().finishUsingItem(this, level, entity); }

    public int getUseDuration(LivingEntity entity) { return getItem().getUseDuration(this, entity); }

    public UseAnim getUseAnimation() { return getItem().getUseAnimation(this); }

    public void onUseTick(Level level, LivingEntity entity, int remainingUseDuration) { getItem().onUseTick(level, entity, this, remainingUseDuration); }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.is(b.getItem()); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        return a.isEmpty() && b.isEmpty() || a.components.equals(b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public Tag save(HolderLookup.Provider registries) {
        return OPTIONAL_CODEC.encodeStart(NbtOps.INSTANCE, this).result().orElseGet(CompoundTag::new);
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return OPTIONAL_CODEC.parse(NbtOps.INSTANCE, tag).result().orElse(EMPTY);
    }

    public String toString() { return getCount() + " " + itemId(); }

    // Serialized form: item id, count, and the components that differ from the item's own and have a stream codec.
    private String itemId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(getItem());
        return id == null ? "minecraft:air" : id.toString();
    }

    private String savedComponents() {
        ByteBuf buf = Unpooled.buffer();
        writeComponents(buf, this);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        return bytes.length <= 1 ? "" : Base64.getEncoder().encodeToString(bytes);
    }

    private static ItemStack fromSaved(String id, int count, String components) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        if (item == null || item == Items.AIR || count <= 0) return EMPTY;
        ItemStack stack = new ItemStack(item, count);
        if (!components.isEmpty()) readComponents(Unpooled.wrappedBuffer(Base64.getDecoder().decode(components)), stack);
        return stack;
    }

    private static void write(ByteBuf buf, ItemStack stack) {
        ByteBufCodecs.VAR_INT.encode(buf, stack.getCount());
        if (stack.isEmpty()) return;
        ID_CODEC.encode(buf, stack.itemId());
        writeComponents(buf, stack);
    }

    private static ItemStack read(ByteBuf buf) {
        int count = ByteBufCodecs.VAR_INT.decode(buf);
        if (count <= 0) return EMPTY;
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(ID_CODEC.decode(buf))), count);
        readComponents(buf, stack);
        return stack;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void writeComponents(ByteBuf buf, ItemStack stack) {
        // Only present components that differ from the item's defaults are written, so a default
        // component removed from the stack comes back after a save or network round trip; the
        // game's patch records removals.
        Map<DataComponentType<?>, Object> defaults = stack.isEmpty() ? Map.of() : stack.item.defaultComponents();
        List<Map.Entry<DataComponentType<?>, Object>> out = new ArrayList<>();
        for (Map.Entry<DataComponentType<?>, Object> e : stack.components.entrySet()) {
            if (e.getKey().streamCodec() != null && !Objects.equals(e.getValue(), defaults.get(e.getKey()))
                    && BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey()) != null) out.add(e);
        }
        ByteBufCodecs.VAR_INT.encode(buf, out.size());
        for (Map.Entry<DataComponentType<?>, Object> e : out) {
            ID_CODEC.encode(buf, BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey()).toString());
            ((StreamCodec) e.getKey().streamCodec()).encode(buf, e.getValue());
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void readComponents(ByteBuf buf, ItemStack stack) {
        int n = ByteBufCodecs.VAR_INT.decode(buf);
        for (int k = 0; k < n; k++) {
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(ID_CODEC.decode(buf)));
            stack.components.put(type, ((StreamCodec) type.streamCodec()).decode(buf));
        }
    }
}
