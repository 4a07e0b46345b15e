/*
 * Entry point that NeoForge loads through the @Mod annotation, passing in the mod-loading bus and
 * this mod's container. The constructor first attaches each content registry (capability,
 * networking, sounds, blocks, items, effects, advancement triggers, particles and others) to the
 * mod bus, so their entries are created when the registry events fire. It then subscribes handler
 * objects to NeoForge's game-wide event bus, where they react during play. Last, it registers the
 * common config spec. The static constants are shared limits and a logger that other classes can
 * read.
 */
package com.miroto.mod;

import com.mojang.logging.LogUtils;
import com.miroto.mod.bakery.Bakery;
import com.miroto.mod.bakery.BakeryVillages;
import com.miroto.mod.block.WeightBlocks;
import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.clothing.Clothing;
import com.miroto.mod.clothing.ClothingWearHandler;
import com.miroto.mod.curse.CurseBody;
import com.miroto.mod.curse.CurseContent;
import com.miroto.mod.dream.Dream;
import com.miroto.mod.effect.WeightEffects;
import com.miroto.mod.entity.RaidChefs;
import com.miroto.mod.event.ActionHandler;
import com.miroto.mod.event.BedStruggleHandler;
import com.miroto.mod.event.BellyPillow;
import com.miroto.mod.event.BellyShelf;
import com.miroto.mod.event.BellySlide;
import com.miroto.mod.event.BellyStorage;
import com.miroto.mod.event.BodyHandler;
import com.miroto.mod.event.Combat;
import com.miroto.mod.event.CraterFields;
import com.miroto.mod.event.FootstepHandler;
import com.miroto.mod.event.Gossip;
import com.miroto.mod.event.HeavyMotionHandler;
import com.miroto.mod.event.HeavyPlayerHandler;
import com.miroto.mod.event.HeftHandler;
import com.miroto.mod.event.MobChubHandler;
import com.miroto.mod.event.MotionExtras;
import com.miroto.mod.event.Physique;
import com.miroto.mod.event.Possession;
import com.miroto.mod.event.SlimeHandler;
import com.miroto.mod.event.SocialHandler;
import com.miroto.mod.event.Squeeze;
import com.miroto.mod.event.ThighRub;
import com.miroto.mod.event.Wedge;
import com.miroto.mod.event.WeightEventHandler;
import com.miroto.mod.event.WeightImpactHandler;
import com.miroto.mod.genie.GenieContent;
import com.miroto.mod.genie.LampLoot;
import com.miroto.mod.gym.Gym;
import com.miroto.mod.gym.GymRewards;
import com.miroto.mod.item.GoldenForkItem;
import com.miroto.mod.item.WeightItems;
import com.miroto.mod.network.WeightNetwork;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@Mod(MiroTo.MODID)
public class MiroTo {
    public static final String MODID = "miroto";
    public static final Logger LOGGER = LogUtils.getLogger();

    /** Maximum weight level (0..MAX_WEIGHT). */
    public static final int MAX_WEIGHT = 20;

    /** Maximum weight level while in a dream. */
    public static final int DREAM_MAX_WEIGHT = 40;

    /**
     * NeoForge calls this once during loading. Each register(modEventBus) call must happen here,
     * before the registry events fire; otherwise those deferred entries are never added and their
     * holders cannot resolve.
     */
    public MiroTo(IEventBus modEventBus, ModContainer modContainer) {
        // Capability registration (weight tracking per player)
        WeightCapability.register(modEventBus);

        // Networking
        WeightNetwork.register(modEventBus);

        WeightSounds.register(modEventBus);

        Gym.init();
        Dream.init();
        // Registering an instance subscribes only that object's non-static @SubscribeEvent
        // methods. They go on the game bus, which carries world, player and tick events rather
        // than load-time ones.
        NeoForge.EVENT_BUS.register(new Dream());
        GenieContent.init(modEventBus);
        CurseContent.init(modEventBus);
        NeoForge.EVENT_BUS.register(new CurseBody());
        // Passing the Class object instead subscribes only LampLoot's static handler methods, so
        // no instance is created.
        NeoForge.EVENT_BUS.register(LampLoot.class);
        WeightBlocks.register(modEventBus);
        WeightItems.register(modEventBus);
        WeightEffects.register(modEventBus);
        MobChubHandler.register(modEventBus);
        Bakery.register(modEventBus);
        WeightAdvancements.register(modEventBus);

        // Clothing, BellyStorage and MobChubHandler are each wired twice: a static register call
        // on the mod bus and a separate instance on the game bus. The two calls are independent,
        // so removing one does not remove the other.
        Clothing.register(modEventBus);
        NeoForge.EVENT_BUS.register(new Clothing.Events());
        NeoForge.EVENT_BUS.register(new ClothingWearHandler());

        NeoForge.EVENT_BUS.register(new WeightEventHandler());
        NeoForge.EVENT_BUS.register(new WeightImpactHandler());
        NeoForge.EVENT_BUS.register(new HeavyPlayerHandler());
        NeoForge.EVENT_BUS.register(new Squeeze());
        NeoForge.EVENT_BUS.register(new Wedge());
        Physique.init();
        NeoForge.EVENT_BUS.register(new Physique());
        NeoForge.EVENT_BUS.register(new Combat());
        NeoForge.EVENT_BUS.register(new GymRewards());
        NeoForge.EVENT_BUS.register(new Gossip());
        BellyStorage.register(modEventBus);
        NeoForge.EVENT_BUS.register(new BellyStorage());
        NeoForge.EVENT_BUS.register(new SocialHandler());
        NeoForge.EVENT_BUS.register(new FootstepHandler());
        NeoForge.EVENT_BUS.register(new ThighRub());
        NeoForge.EVENT_BUS.register(new BellyShelf());
        NeoForge.EVENT_BUS.register(new ActionHandler());
        NeoForge.EVENT_BUS.register(new BedStruggleHandler());
        NeoForge.EVENT_BUS.register(new MobChubHandler());
        NeoForge.EVENT_BUS.register(new SlimeHandler());
        NeoForge.EVENT_BUS.register(new HeavyMotionHandler());
        NeoForge.EVENT_BUS.register(new CraterFields());
        NeoForge.EVENT_BUS.register(new GoldenForkItem.Events());
        NeoForge.EVENT_BUS.register(new Possession());
        NeoForge.EVENT_BUS.register(new BodyHandler());
        NeoForge.EVENT_BUS.register(new MotionExtras());
        NeoForge.EVENT_BUS.register(new BellySlide());
        NeoForge.EVENT_BUS.register(new BellyPillow());
        NeoForge.EVENT_BUS.register(new RaidChefs());
        NeoForge.EVENT_BUS.register(new BakeryVillages());
        NeoForge.EVENT_BUS.register(new HeftHandler());
        // This registry is attached after the game-bus handlers and still loads in time, because
        // registry events fire only after mod construction has finished.
        WeightParticles.register(modEventBus);

        // Register config
        modContainer.registerConfig(net.neoforged.fml.config.ModConfig.Type.COMMON, WeightConfig.SPEC);
    }
}
