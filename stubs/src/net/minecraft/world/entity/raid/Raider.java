// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.entity.raid;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public abstract class Raider extends Monster {
    private Raid raid;
    private int wave;

    protected Raider(EntityType<? extends Raider> type, Level level) {
        super(type, level);
    }

    public Raid getCurrentRaid() { return raid; }

    public void setCurrentRaid(Raid raid) { this.raid = raid; }

    public int getWave() { return wave; }

    public void setWave(int wave) { this.wave = wave; }

    public abstract void applyRaidBuffs(ServerLevel level, int wave, boolean unused);

    public abstract SoundEvent getCelebrateSound();
}
