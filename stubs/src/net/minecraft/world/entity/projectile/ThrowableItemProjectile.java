// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class ThrowableItemProjectile extends Projectile {
    /**
     * The item sits in a plain field here, while Minecraft keeps it in synched entity data so that
     * clients see it.
     */
    private ItemStack item = ItemStack.EMPTY;

    public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    /** Starts just below the shooter's eyes, owned by the shooter. */
    public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity shooter, Level level) {
        this(type, level);
        setPos(shooter.getX(), shooter.getEyeY() - 0.1D, shooter.getZ());
        setOwner(shooter);
    }

    protected abstract Item getDefaultItem();

    public void setItem(ItemStack stack) { this.item = stack.copy(); }

    /** The item set on it, or one of its default item if none was set. */
    public ItemStack getItem() { return item.isEmpty() ? new ItemStack(getDefaultItem()) : item; }
}
