// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final DamageType type;
    private final Entity directEntity;
    private final Entity causingEntity;

    /**
     * Minecraft's DamageSource holds its type through a registry Holder; here it holds the
     * DamageType itself.
     */
    public DamageSource(DamageType type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(DamageType type, Entity entity) { this(type, entity, entity); }

    public DamageSource(DamageType type) { this(type, null, null); }

    public DamageType type() { return type; }

    public String getMsgId() { return type.msgId(); }

    public Entity getEntity() { return causingEntity; }

    public Entity getDirectEntity() { return directEntity; }

    /** No damage type tags are bound in the stand-in. */
    public boolean is(TagKey<DamageType> tag) { return false; }
}
