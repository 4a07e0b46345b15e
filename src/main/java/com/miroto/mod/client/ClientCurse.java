/*
 * Tracks a genie curse cutscene for each player, keyed by entity id. A packet starts a scene, and
 * for the local player it also closes the genie screen and forces the front third-person camera,
 * remembering the earlier mode. A client tick handler ages every scene by one tick and spawns the
 * magic particles before FLOAT. It adds a poof and shake at LAND, then drops the scene at STAND
 * and restores the saved camera for the local player. While the local player has a scene, movement
 * input is zeroed and camera angles are offset. Render hooks raise each entity by lift(age),
 * pairing every pose push with a pop through the LIFTED set.
 */
package com.miroto.mod.client;

import com.miroto.mod.genie.CursePacket;
import com.miroto.mod.genie.Genie;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.joml.Vector3f;

/** Client side of the genie curse cutscene, started by a packet. */
public final class ClientCurse {

    /**
     * Tick ages counted from the packet; lift, casting and the tick handler compare a scene's age
     * against these marks.
     */
    public static final int FLOAT = 80;   // 0-80 rising and hovering
    public static final int LAND = 86;    // drop ends, puff + shake
    public static final int RUB = 116;
    public static final int STAND = 140;  // scene ends, camera restored

    private ClientCurse() {
    }

    /**
     * One running cutscene: the genie's entity id for the trail and casting check, whether it is
     * the undo variant (green and villager sparks instead of gold and wax), and ticks elapsed.
     */
    private static final class Scene {
        int genie;
        boolean undo;
        int age;
    }

    /**
     * A second packet for the same player replaces the scene, restarting its age at 0.
     */
    private static final Map<Integer, Scene> SCENES = new HashMap<>();
    /**
     * Null whenever no camera mode is being held for the local player's scene.
     */
    private static CameraType savedCamera;

    public static void onPacket(CursePacket p) {
        Scene s = new Scene();
        s.genie = p.genieId();
        s.undo = p.undo();
        SCENES.put(p.playerId(), s);

        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && mc.player.getId() == p.playerId()) {
            // Close the genie screen and switch to the front view for the scene.
            if (mc.screen instanceof GenieScreen) {
                mc.setScreen(null);
            }
            // Saved only once, so a repeat packet mid-scene does not overwrite the real mode with
            // the forced front view.
            if (savedCamera == null) {
                savedCamera = mc.options.getCameraType();
            }
            mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
        }
    }

    /**
     * Adds the partial tick for smooth rendering; -1 for entities without a scene, which lift
     * turns into 0.
     */
    public static float age(int entityId, float partial) {
        Scene s = SCENES.get(entityId);
        return s == null ? -1 : s.age + partial;
    }

    /**
     * A genie can be in several scenes at once; it counts as casting while any of them is still
     * below FLOAT.
     */
    public static boolean casting(int genieId) {
        for (Scene s : SCENES.values()) {
            if (s.genie == genieId && s.age < FLOAT) {
                return true;
            }
        }
        return false;
    }

    /** Vertical lift for a given cutscene age: drift up, hang, drop. */
    public static float lift(float age) {
        if (age < 0 || age >= LAND) {
            return 0;
        }
        if (age < FLOAT) {
            // Ramps up over the first 20 ticks, then hovers near 1.1 blocks with a 0.08 bob; age
            // 10 gives 0.5 * (1.1 + 0.08 * sin(2.5)) ≈ 0.574.
            return Math.min(1, age / 20f) * (1.1f + 0.08f * Mth.sin(age * 0.25f));
        }
        // Falls linearly from 1.1 to 0 over the six ticks between FLOAT and LAND; age 83 gives 1.1
        // * (1 - 3/6) = 0.55.
        return 1.1f * (1 - (age - FLOAT) / 6f);
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            SCENES.clear();
            return;
        }
        // Paused ticks do not age scenes, so the cutscene freezes with the game.
        if (mc.isPaused()) {
            return;
        }

        // Ages and expires scenes in one pass; a scene keeps aging even when its entity isn't
        // loaded or isn't a player, only the effects are skipped.
        SCENES.entrySet().removeIf(en -> {
            Scene s = en.getValue();
            s.age++;
            Entity ent = mc.level.getEntity(en.getKey());
            if (ent instanceof Player p && s.age < FLOAT) {
                magic(mc, p, s);
            }
            // Age rises by exactly one per tick, so this burst happens once per scene.
            if (ent instanceof Player p && s.age == LAND) {
                for (int i = 0; i < 20; i++) {
                    mc.level.addParticle(ParticleTypes.POOF,
                            p.getX() + (mc.level.random.nextDouble() - 0.5) * 1.5,
                            p.getY() + 0.1,
                            p.getZ() + (mc.level.random.nextDouble() - 0.5) * 1.5,
                            0, 0.03, 0);
                }
                if (p == mc.player) {
                    ScreenShake.shake(1.5f);
                }
            }
            boolean done = s.age >= STAND;
            // Only the local player's own scene ending restores the camera; other players' scenes
            // finishing leave it alone.
            if (done && mc.player != null && en.getKey() == mc.player.getId() && savedCamera != null) {
                mc.options.setCameraType(savedCamera);
                savedCamera = null;
            }
            return done;
        });
    }

    private static void magic(Minecraft mc, Player p, Scene s) {
        Vector3f col = s.undo ? new Vector3f(0.35f, 1.0f, 0.45f) : new Vector3f(1.0f, 0.82f, 0.2f);
        DustParticleOptions dust = new DustParticleOptions(col, 1.2f);
        // Particles are centred on the mid-body of the lifted position so they follow the rendered
        // height, not the real one.
        float lifted = lift(s.age);
        double cy = p.getY() + lifted + p.getBbHeight() * 0.5;

        // Orbiting sparkles.
        for (int i = 0; i < 3; i++) {
            // Three sparkles spaced 120 degrees apart orbit at 0.35 rad per tick, each bobbing
            // vertically with its own phase.
            double a = s.age * 0.35 + i * Math.PI * 2 / 3;
            double r = 0.6 + p.getBbWidth() * 0.6;
            mc.level.addParticle(dust,
                    p.getX() + Math.cos(a) * r,
                    cy + Math.sin(s.age * 0.15 + i) * 0.9,
                    p.getZ() + Math.sin(a) * r,
                    0, 0, 0);
        }
        // Occasional sparks + a glowing trail from the genie to the player.
        if (s.age % 3 == 0) {
            // Every third tick one spark spawns at a random spot in a box around the body.
            mc.level.addParticle(s.undo ? ParticleTypes.HAPPY_VILLAGER : ParticleTypes.WAX_ON,
                    p.getX() + (mc.level.random.nextDouble() - 0.5),
                    cy + (mc.level.random.nextDouble() - 0.5) * 1.6,
                    p.getZ() + (mc.level.random.nextDouble() - 0.5),
                    0, 0, 0);
        }
        // The trail is drawn only while the genie entity is loaded on this client.
        if (mc.level.getEntity(s.genie) instanceof Genie g) {
            Vec3 from = g.position().add(0, 1.4, 0);
            Vec3 to = new Vec3(p.getX(), cy, p.getZ());
            for (int i = 0; i < 6; i++) {
                // Six points spaced 1/6 apart slide along the line by 0.13 per tick and wrap at 1;
                // at age 5 they sit at 0.65, 0.817, 0.983, 0.15, and so on, and sin(t·π) arches
                // the path up to 0.4 blocks at its middle.
                double t = ((s.age * 0.13) + i / 6.0) % 1.0;
                Vec3 at = from.lerp(to, t);
                mc.level.addParticle(dust, at.x, at.y + Math.sin(t * Math.PI) * 0.4, at.z, 0, 0, 0);
            }
        }
    }

    // --- input lock ---------------------------------------------------------

    private static boolean localInScene() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null && SCENES.containsKey(mc.player.getId());
    }

    /** No movement, no jumping, no sneaking during the scene. */
    @SubscribeEvent
    public static void onInput(MovementInputUpdateEvent e) {
        if (!localInScene()) {
            return;
        }
        // Clearing both impulses and key flags after the input update keeps the player standing
        // still for the whole scene.
        e.getInput().forwardImpulse = 0;
        e.getInput().leftImpulse = 0;
        e.getInput().jumping = false;
        e.getInput().shiftKeyDown = false;
        Input in = e.getInput();
        in.right = in.left = in.down = in.up = false;
    }

    /** Angled front view during the scene, with the pitch kept in a narrow range. */
    @SubscribeEvent
    public static void onCamera(ViewportEvent.ComputeCameraAngles e) {
        // Applies only while the front view is active, so switching camera mid-scene gives normal
        // angles.
        if (!localInScene() || Minecraft.getInstance().options.getCameraType() != CameraType.THIRD_PERSON_FRONT) {
            return;
        }
        // Turn the view a little to the side and clamp the pitch.
        e.setYaw(e.getYaw() + 35f);
        // Clamping to -20..15 and then subtracting 8 leaves the final pitch within -28..7.
        e.setPitch(Mth.clamp(e.getPitch(), -20, 15) - 8f);
    }

    // --- lift rendering -----------------------------------------------------

    private static final Set<Integer> LIFTED = new HashSet<>();

    @SubscribeEvent
    public static void onRenderPre(RenderLivingEvent.Pre<?, ?> e) {
        // Entities without a scene get -1, lift 0, and return early without pushing.
        float age = age(e.getEntity().getId(), e.getPartialTick());
        float up = lift(age);
        if (up <= 0) {
            return;
        }
        e.getPoseStack().pushPose();
        e.getPoseStack().translate(0, up, 0);
        // Recording the id lets Post pop only the poses pushed here, keeping the stack balanced.
        LIFTED.add(e.getEntity().getId());
    }

    @SubscribeEvent
    public static void onRenderPost(RenderLivingEvent.Post<?, ?> e) {
        // remove returns true only when Pre pushed, so each pop matches exactly one push.
        if (LIFTED.remove(e.getEntity().getId())) {
            e.getPoseStack().popPose();
        }
    }

    static boolean isLocalLocked(LocalPlayer p) {
        return SCENES.containsKey(p.getId());
    }
}
