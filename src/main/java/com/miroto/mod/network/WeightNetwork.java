/*
 * Registers the mod's payloads on the mod event bus and provides the server-side send helpers.
 * register attaches onRegisterPayloads, which pairs each payload type with its codec and a handler
 * under one version label. Play-to-client handlers update client caches or screens, and
 * play-to-server handlers act for the sending ServerPlayer. The send helpers build weight,
 * calorie, burp and impact packets and deliver them either to the player alone or to the player
 * plus everyone nearby.
 */
package com.miroto.mod.network;

import com.miroto.mod.WeightConfig;
import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.client.ClientBody;
import com.miroto.mod.client.ClientCombat;
import com.miroto.mod.client.ClientCurse;
import com.miroto.mod.client.ClientExpression;
import com.miroto.mod.client.ClientGym;
import com.miroto.mod.client.ClientWedge;
import com.miroto.mod.client.ClothingClient;
import com.miroto.mod.client.GenieScreen;
import com.miroto.mod.clothing.Clothing;
import com.miroto.mod.clothing.CustomizePacket;
import com.miroto.mod.clothing.OpenWardrobePacket;
import com.miroto.mod.clothing.WardrobeSyncPacket;
import com.miroto.mod.clothing.ZipPacket;
import com.miroto.mod.event.Exercise;
import com.miroto.mod.event.Wedge;
import com.miroto.mod.genie.CursePacket;
import com.miroto.mod.genie.GenieTalk;
import com.miroto.mod.genie.GenieTalkPacket;
import com.miroto.mod.genie.GenieWishPacket;
import com.miroto.mod.gym.ActivityPacket;
import com.miroto.mod.gym.GymPacket;
import com.miroto.mod.gym.GymRewards;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class WeightNetwork {

    /**
     * Must be called with the mod event bus during setup, before the registration event fires;
     * otherwise no payload here gets registered.
     */
    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(WeightNetwork::onRegisterPayloads);
    }

    private static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // The string passed to registrar is the version label for every payload registered through
        // r. NeoForge compares it between client and server when they connect, so changing any
        // payload here is the point to change it.
        PayloadRegistrar r = event.registrar("18");

        // Every handler wraps its work in enqueueWork, which runs it on the main game thread
        // rather than the network thread that decoded the payload. That is what lets the handlers
        // touch the world, players and screens.
        r.playToClient(CursePacket.TYPE, CursePacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> ClientCurse.onPacket(pkt)));
        r.playToClient(GenieTalkPacket.TYPE, GenieTalkPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> GenieScreen.onTalk(pkt)));
        // In play-to-server handlers ctx.player() is the sender on the server, so the cast to
        // ServerPlayer holds for each server-bound registration here.
        r.playToServer(GenieWishPacket.TYPE, GenieWishPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(
                        () -> GenieTalk.wish((ServerPlayer) ctx.player(), pkt)));
        r.playToServer(GymPacket.TYPE, GymPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(
                        () -> GymRewards.handle(pkt, (ServerPlayer) ctx.player())));
        r.playToClient(ActivityPacket.TYPE, ActivityPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> ClientGym.onActivity(pkt)));
        r.playToClient(SquashPacket.TYPE, SquashPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> ClientCombat.onSquash(pkt)));
        r.playToClient(ExpressionPacket.TYPE, ExpressionPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> ClientExpression.onPacket(pkt)));
        r.playToClient(BodySyncPacket.TYPE, BodySyncPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> ClientBody.onPacket(pkt)));
        r.playToClient(WedgePacket.TYPE, WedgePacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> ClientWedge.onPacket(pkt)));
        r.playToServer(WigglePacket.TYPE, WigglePacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(
                        () -> Wedge.wiggle((ServerPlayer) ctx.player(), pkt.breathingIn())));
        r.playToClient(WardrobeSyncPacket.TYPE, WardrobeSyncPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> ClothingClient.onSync(pkt)));
        r.playToServer(CustomizePacket.TYPE, CustomizePacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(
                        () -> Clothing.customize((ServerPlayer) ctx.player(), pkt)));
        r.playToServer(ZipPacket.TYPE, ZipPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> ZipPacket.handle((ServerPlayer) ctx.player())));
        r.playToServer(OpenWardrobePacket.TYPE, OpenWardrobePacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(
                        () -> Clothing.openWardrobe((ServerPlayer) ctx.player())));
        r.playToClient(WeightSyncPacket.TYPE, WeightSyncPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> WeightSyncPacket.handle(pkt)));
        r.playToClient(OpenGenderScreenPacket.TYPE, OpenGenderScreenPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> OpenGenderScreenPacket.handle(pkt)));
        r.playToServer(GenderChoicePacket.TYPE, GenderChoicePacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(
                        () -> GenderChoicePacket.handle(pkt, (ServerPlayer) ctx.player())));
        r.playToClient(CalorieSyncPacket.TYPE, CalorieSyncPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> CalorieSyncPacket.handle(pkt)));
        r.playToClient(BurpPacket.TYPE, BurpPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> BurpPacket.handle(pkt)));
        r.playToServer(BurpRequestPacket.TYPE, BurpRequestPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(
                        () -> BurpRequestPacket.handle(pkt, (ServerPlayer) ctx.player())));
        r.playToServer(PlayerActionPacket.TYPE, PlayerActionPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(
                        () -> PlayerActionPacket.handle(pkt, (ServerPlayer) ctx.player())));
        r.playToServer(VendPacket.TYPE, VendPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(
                        () -> VendPacket.handle(pkt, (ServerPlayer) ctx.player())));
        r.playToClient(MobChubPacket.TYPE, MobChubPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> MobChubPacket.handle(pkt)));
        r.playToClient(ImpactPacket.TYPE, ImpactPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> ImpactPacket.handle(pkt)));
    }

    /**
     * Sends once to the player directly, then to others within 64 blocks. The player is passed as
     * the excluded argument of sendToPlayersNear, so they do not get a second copy. kind is
     * forwarded unchanged.
     */
    public static void sendImpact(ServerPlayer player, int kind) {
        ImpactPacket pkt = new ImpactPacket(player.getId(), kind);
        PacketDistributor.sendToPlayer(player, pkt);
        PacketDistributor.sendToPlayersNear(player.serverLevel(), player,
                player.getX(), player.getY(), player.getZ(), 64.0, pkt);
    }

    /**
     * Follows the same pattern as sendImpact but with a 32-block radius, so burps reach a smaller
     * area than impacts or weight syncs.
     */
    public static void sendBurpToNearby(ServerPlayer burper) {
        BurpPacket pkt = new BurpPacket(burper.getId());
        PacketDistributor.sendToPlayer(burper, pkt);
        PacketDistributor.sendToPlayersNear(burper.serverLevel(), burper,
                burper.getX(), burper.getY(), burper.getZ(), 32.0, pkt);
    }

    /**
     * Builds the weight sync without sending it. A player with no weight data gets gender 0 and
     * set point -1. With WEIGHT_MEMORY off, the set point is -1 even when data exists, so -1 means
     * no set point. Example: with data present, the option on and a set point of 40, the result is
     * (id, weightLevel, gender ordinal, 40).
     */
    public static WeightSyncPacket syncPacket(ServerPlayer player, int weightLevel) {
        int gender = WeightCapability.getWeightData(player)
                .map(d -> d.getGender().ordinal()).orElse(0);
        // getWeightData is read once for each field; when the option is off, the ternary skips the
        // second read entirely.
        int setPoint = WeightConfig.WEIGHT_MEMORY.get()
                ? WeightCapability.getWeightData(player).map(d -> d.getSetPoint()).orElse(-1) : -1;
        return new WeightSyncPacket(player.getId(), weightLevel, gender, setPoint);
    }

    /**
     * Uses the same 64-block radius as sendImpact, so other players within 64 blocks get the same
     * packet the owner receives directly.
     */
    public static void syncWeightToClient(ServerPlayer player, int weightLevel) {
        WeightSyncPacket packet = syncPacket(player, weightLevel);
        PacketDistributor.sendToPlayer(player, packet);
        PacketDistributor.sendToPlayersNear(player.serverLevel(), player,
                player.getX(), player.getY(), player.getZ(), 64.0, packet);
    }

    /**
     * Sends only to the player, so other clients never receive calorie data. If the player has no
     * weight data, nothing is sent. Exercise.required is evaluated at send time, so the client
     * sees the requirement as of this call, alongside the lastEaten value the caller passes in.
     */
    public static void syncCaloriesToClient(ServerPlayer player, int lastEaten) {
        WeightCapability.getWeightData(player).ifPresent(data ->
                PacketDistributor.sendToPlayer(player, new CalorieSyncPacket(
                        data.getCalories(),
                        data.getLifestyleTier(),
                        lastEaten,
                        data.getExerciseProgress(),
                        Exercise.required(player),
                        data.getMealMultiplier()
                )));
    }
}
