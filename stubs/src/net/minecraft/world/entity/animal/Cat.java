// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Cat extends TamableAnimal {
    private boolean lying;

    public Cat(EntityType<? extends Cat> type, Level level) {
        super(type, level);
    }

    public boolean isLying() { return lying; }

    public void setLying(boolean lying) { this.lying = lying; }

    @Override
    public boolean isFood(ItemStack stack) {
        return stack.is(Items.COD) || stack.is(Items.SALMON);
    }
}
