// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class ProjectileUtil {
    /**
     * The entity in the box (other than the shooter, passing the filter) whose bounding box the
     * segment from start to end meets first, within maxDistanceSqr of start; null if none.
     */
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 start, Vec3 end, AABB box,
                                                     Predicate<Entity> filter, double maxDistanceSqr) {
        double best = maxDistanceSqr;
        Entity hitEntity = null;
        Vec3 hitAt = null;
        for (Entity entity : shooter.level().getEntities(shooter, box, filter)) {
            // Unlike Minecraft, the box is not widened by the entity's pick radius, and an entity
            // riding with the shooter on the same root vehicle gets no special handling.
            AABB bb = entity.getBoundingBox();
            Vec3 at;
            if (bb.contains(start)) {
                at = start;
            } else {
                at = clip(bb, start, end);
                if (at == null) continue;
            }
            double d = start.distanceToSqr(at);
            if (d < best || (hitEntity == null && d <= best)) {
                best = d;
                hitEntity = entity;
                hitAt = at;
            }
        }
        return hitEntity == null ? null : new EntityHitResult(hitEntity, hitAt);
    }

    /** First point where the segment enters the box, or null. */
    private static Vec3 clip(AABB bb, Vec3 from, Vec3 to) {
        double[] o = {from.x, from.y, from.z};
        double[] d = {to.x - from.x, to.y - from.y, to.z - from.z};
        double[] min = {bb.minX, bb.minY, bb.minZ};
        double[] max = {bb.maxX, bb.maxY, bb.maxZ};
        double tMin = 0.0D;
        double tMax = 1.0D;
        for (int i = 0; i < 3; i++) {
            if (d[i] == 0.0D) {
                if (o[i] < min[i] || o[i] > max[i]) return null;
                continue;
            }
            double t1 = (min[i] - o[i]) / d[i];
            double t2 = (max[i] - o[i]) / d[i];
            tMin = Math.max(tMin, Math.min(t1, t2));
            tMax = Math.min(tMax, Math.max(t1, t2));
            if (tMin > tMax) return null;
        }
        return new Vec3(o[0] + d[0] * tMin, o[1] + d[1] * tMin, o[2] + d[2] * tMin);
    }
}
