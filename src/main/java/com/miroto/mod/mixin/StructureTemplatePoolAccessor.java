/*
 * Gives direct access to a structure template pool's element list and its weighted element list,
 * including a setter for the latter.
 */
package com.miroto.mod.mixin;

import com.mojang.datafixers.util.Pair;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Direct access to a pool's templates and its raw weighted template list. */
@Mixin(StructureTemplatePool.class)
public interface StructureTemplatePoolAccessor {

    /**
     * The pool's element list as stored, returned without copying.
     */
    @Accessor("templates")
    ObjectArrayList<StructurePoolElement> miroto$templates();

    /**
     * Pairs of element and integer weight.
     */
    @Accessor("rawTemplates")
    List<Pair<StructurePoolElement, Integer>> miroto$rawTemplates();

    /**
     * Mutable lets the setter replace the final field; it assigns only rawTemplates and leaves the
     * templates list unchanged.
     */
    @Mutable
    @Accessor("rawTemplates")
    void miroto$setRawTemplates(List<Pair<StructurePoolElement, Integer>> raw);
}
