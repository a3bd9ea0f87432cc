/*
 * Registers server chat commands that let a player edit a field flag block entity's crop plan,
 * single crop, rotation, custom area and storage links, and open a hired villager's inventory
 * menu. Each command reads block coordinates and arguments with Brigadier, then calls a private
 * handler that returns 1 on success and 0 on rejection. The field handlers share one gate: the
 * player must be alive, not spectating, within a squared distance of 64 (8 blocks) of the block
 * centre, in a loaded chunk, at a field flag block entity, and be its steward or find none set.
 * editFieldPlan applies this gate inline and silently, while the others go through managedField,
 * which also claims the steward role.
 */
package com.dravirel.manorfolk.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.dravirel.manorfolk.block.entity.FieldFlagBlockEntity;
import com.dravirel.manorfolk.field.CustomFieldSelectionManager;
import com.dravirel.manorfolk.field.FieldCrop;
import com.dravirel.manorfolk.field.FieldStorageLinkManager;
import com.dravirel.manorfolk.field.PlantingSeason;
import com.dravirel.manorfolk.menu.WorkerInventoryMenu;
import com.dravirel.manorfolk.villager.WorkerEmploymentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Holds only static members, and the private constructor keeps it from being instantiated.
 */
public final class ManorfolkCommands {
    private ManorfolkCommands() {
    }

    /**
     * Every command resolves its source with getPlayerOrException, so running any of them from the
     * console or a command block fails instead of reaching a handler.
     */
    public static void register(RegisterCommandsEvent event) {
        // The plan argument is a greedy string, so multi-word plans such as "mode seasonal" or
        // "<season id> wheat,carrot" reach editFieldPlan with their spaces intact.
        event.getDispatcher().register(Commands.<CommandSourceStack>literal("manorfolk_field_plan")
                .then(Commands.argument("x", IntegerArgumentType.integer())
                        .then(Commands.argument("y", IntegerArgumentType.integer())
                                .then(Commands.argument("z", IntegerArgumentType.integer())
                                        .then(Commands.argument("plan", StringArgumentType.greedyString())
                                                .executes(context -> editFieldPlan(
                                                        context.getSource().getPlayerOrException(),
                                                        new BlockPos(
                                                                IntegerArgumentType.getInteger(context, "x"),
                                                                IntegerArgumentType.getInteger(context, "y"),
                                                                IntegerArgumentType.getInteger(context, "z")
                                                        ),
                                                        StringArgumentType.getString(context, "plan")
                                                )))))));
        event.getDispatcher().register(Commands.<CommandSourceStack>literal("manorfolk_worker_inventory")
                .then(Commands.argument("entity_id", IntegerArgumentType.integer())
                        .executes(context -> openWorkerInventory(
                                context.getSource().getPlayerOrException(),
                                IntegerArgumentType.getInteger(context, "entity_id")
                        ))));
        // The crop argument is a single word token, so it cannot hold spaces or a comma-separated
        // list.
        event.getDispatcher().register(Commands.<CommandSourceStack>literal("manorfolk_field_crop")
                .then(Commands.argument("x", IntegerArgumentType.integer())
                        .then(Commands.argument("y", IntegerArgumentType.integer())
                                .then(Commands.argument("z", IntegerArgumentType.integer())
                                        .then(Commands.argument("crop", StringArgumentType.word())
                                                .executes(context -> setFieldCrop(
                                                        context.getSource().getPlayerOrException(),
                                                        new BlockPos(
                                                                IntegerArgumentType.getInteger(context, "x"),
                                                                IntegerArgumentType.getInteger(context, "y"),
                                                                IntegerArgumentType.getInteger(context, "z")
                                                        ),
                                                        StringArgumentType.getString(context, "crop")
                                                )))))));
        // The crops argument is greedy, so a list typed with spaces after the commas still arrives
        // whole, and setFieldRotation trims each entry.
        event.getDispatcher().register(Commands.<CommandSourceStack>literal("manorfolk_field_rotation")
                .then(Commands.argument("x", IntegerArgumentType.integer())
                        .then(Commands.argument("y", IntegerArgumentType.integer())
                                .then(Commands.argument("z", IntegerArgumentType.integer())
                                        .then(Commands.argument("crops", StringArgumentType.greedyString())
                                                .executes(context -> setFieldRotation(
                                                        context.getSource().getPlayerOrException(),
                                                        new BlockPos(
                                                                IntegerArgumentType.getInteger(context, "x"),
                                                                IntegerArgumentType.getInteger(context, "y"),
                                                                IntegerArgumentType.getInteger(context, "z")
                                                        ),
                                                        StringArgumentType.getString(context, "crops")
                                                )))))));
        event.getDispatcher().register(Commands.<CommandSourceStack>literal("manorfolk_field_custom_start")
                .then(Commands.argument("x", IntegerArgumentType.integer())
                        .then(Commands.argument("y", IntegerArgumentType.integer())
                                .then(Commands.argument("z", IntegerArgumentType.integer())
                                        .executes(context -> startCustomField(
                                                context.getSource().getPlayerOrException(),
                                                new BlockPos(
                                                        IntegerArgumentType.getInteger(context, "x"),
                                                        IntegerArgumentType.getInteger(context, "y"),
                                                        IntegerArgumentType.getInteger(context, "z")
                                                )))))));
        event.getDispatcher().register(Commands.<CommandSourceStack>literal("manorfolk_field_custom_delete")
                .then(Commands.argument("x", IntegerArgumentType.integer())
                        .then(Commands.argument("y", IntegerArgumentType.integer())
                                .then(Commands.argument("z", IntegerArgumentType.integer())
                                        .executes(context -> deleteCustomField(
                                                context.getSource().getPlayerOrException(),
                                                new BlockPos(
                                                        IntegerArgumentType.getInteger(context, "x"),
                                                        IntegerArgumentType.getInteger(context, "y"),
                                                        IntegerArgumentType.getInteger(context, "z")
                                                )))))));
        // Linking and unlinking share startStorageLink; only the trailing boolean differs, false
        // here and true for the unlink command.
        event.getDispatcher().register(Commands.<CommandSourceStack>literal("manorfolk_field_storage_link_start")
                .then(Commands.argument("x", IntegerArgumentType.integer())
                        .then(Commands.argument("y", IntegerArgumentType.integer())
                                .then(Commands.argument("z", IntegerArgumentType.integer())
                                        .executes(context -> startStorageLink(
                                                context.getSource().getPlayerOrException(),
                                                new BlockPos(
                                                        IntegerArgumentType.getInteger(context, "x"),
                                                        IntegerArgumentType.getInteger(context, "y"),
                                                        IntegerArgumentType.getInteger(context, "z")
                                                ),
                                                false))))));
        event.getDispatcher().register(Commands.<CommandSourceStack>literal("manorfolk_field_storage_unlink_start")
                .then(Commands.argument("x", IntegerArgumentType.integer())
                        .then(Commands.argument("y", IntegerArgumentType.integer())
                                .then(Commands.argument("z", IntegerArgumentType.integer())
                                        .executes(context -> startStorageLink(
                                                context.getSource().getPlayerOrException(),
                                                new BlockPos(
                                                        IntegerArgumentType.getInteger(context, "x"),
                                                        IntegerArgumentType.getInteger(context, "y"),
                                                        IntegerArgumentType.getInteger(context, "z")
                                                ),
                                                true))))));
    }

    // Plan is "clear", "cancel_clear", "mode manual", "mode seasonal",
    // or "<manual|season id> <crop>,<crop>,..." with up to three crops.
    private static int editFieldPlan(ServerPlayer player, BlockPos pos, String plan) {
        // Unlike managedField, this gate shows no message when the block entity is missing, never
        // assigns a steward, and also refuses while the field's custom area is being edited.
        if (!player.isAlive()
                || player.isSpectator()
                || player.distanceToSqr(pos.getCenter()) > 64
                || !player.serverLevel().hasChunkAt(pos)
                || !(player.serverLevel().getBlockEntity(pos) instanceof FieldFlagBlockEntity field)
                || notSteward(player, field)
                || field.isCustomFieldEditing()) {
            return 0;
        }
        // Splits at the first space only, so "spring wheat,carrot" gives ["spring",
        // "wheat,carrot"]; single-word plans like "clear" give one part and are handled by the
        // exact checks below.
        String[] parts = plan.split(" ", 2);
        if (plan.equals("clear")) {
            field.requestClearCrops();
        } else if (plan.equals("cancel_clear")) {
            field.cancelClearCrops();
        } else if (plan.equals("mode manual") || plan.equals("mode seasonal")) {
            // Only the two exact mode strings reach this line, so checking the suffix is enough to
            // tell seasonal from manual.
            field.setSeasonalSelected(plan.endsWith("seasonal"));
        } else if (parts.length != 2) {
            // Any other plan without a space has no prefix and crop list to apply, so it is
            // rejected.
            return 0;
        } else {
            List<FieldCrop> crops = new ArrayList<>();
            // Ids are compared exactly, with no trimming, so "wheat, carrot" fails because "
            // carrot" matches no crop id.
            for (String cropId : parts[1].split(",")) {
                FieldCrop crop = Arrays.stream(FieldCrop.values())
                        .filter(value -> value.id().equals(cropId))
                        .findFirst()
                        .orElse(null);
                // One unknown, unavailable or repeated crop, or a fourth entry, rejects the whole
                // command before anything is applied; "a,b,c,d" fails on "d" even if all four are
                // valid.
                if (crop == null || !crop.isAvailable() || crops.contains(crop) || crops.size() >= 3) {
                    return 0;
                }
                crops.add(crop);
            }
            // Java's split drops trailing empty strings, so a list of just "," yields no crops and
            // is rejected here; fallow is accepted only as the sole entry.
            if (crops.isEmpty() || crops.size() > 1 && crops.contains(FieldCrop.FALLOW)) {
                return 0;
            }
            // The prefix "manual" sets the manual rotation; any other prefix must equal a season
            // id, and an unmatched prefix returns 0 with nothing changed.
            if (parts[0].equals("manual")) {
                field.setCropRotation(crops);
            } else {
                for (PlantingSeason season : PlantingSeason.values()) {
                    if (parts[0].equals(season.id())) {
                        field.setSeasonalRotation(season, crops);
                        return 1;
                    }
                }
                return 0;
            }
        }
        return 1;
    }

    private static int openWorkerInventory(ServerPlayer player, int entityId) {
        // Looks the id up only in the player's current level, so a missing entity or one that is
        // not a villager gets the unavailable message.
        Entity entity = player.serverLevel().getEntity(entityId);
        if (entity instanceof Villager villager) {
            return openWorkerInventory(player, villager) ? 1 : 0;
        }
        player.displayClientMessage(Component.translatable("message.manorfolk.worker_inventory_unavailable"), true);
        return 0;
    }

    /**
     * Public so other code can open the menu for a villager it already holds; it checks only that
     * the villager is hired.
     */
    public static boolean openWorkerInventory(ServerPlayer player, Villager villager) {
        if (!WorkerEmploymentManager.isHired(villager)) {
            player.displayClientMessage(Component.translatable("message.manorfolk.worker_inventory_unavailable"), true);
            return false;
        }
        // The menu is built server-side around the villager itself, while the extra-data buffer
        // sends the villager's UUID to the client so its copy of the menu can find the same
        // villager.
        player.openMenu(new SimpleMenuProvider(
                (containerId, playerInventory, menuPlayer) -> new WorkerInventoryMenu(containerId, playerInventory, villager),
                Component.translatable("screen.manorfolk.worker_management", villager.getDisplayName())
        ), buffer -> buffer.writeUUID(villager.getUUID()));
        return true;
    }

    private static int setFieldCrop(ServerPlayer player, BlockPos pos, String cropId) {
        FieldFlagBlockEntity field = managedField(player, pos);
        if (field == null) {
            return 0;
        }
        // The returned crop's id is compared back to the input, so any crop byId returns for an id
        // it did not match is rejected rather than applied.
        FieldCrop crop = FieldCrop.byId(cropId);
        if (!crop.id().equals(cropId) || !crop.isAvailable()) {
            return 0;
        }
        field.setCrop(crop);
        player.displayClientMessage(Component.translatable(
                "message.manorfolk.field_crop_set",
                Component.translatable(crop.translationKey())
        ), true);
        return 1;
    }

    /**
     * More lenient than editFieldPlan: entries are trimmed, repeats are dropped silently, fallow
     * may be mixed with other crops, and an empty result falls back to wheat.
     */
    private static int setFieldRotation(ServerPlayer player, BlockPos pos, String cropIds) {
        FieldFlagBlockEntity field = managedField(player, pos);
        if (field == null) {
            return 0;
        }
        List<FieldCrop> crops = new ArrayList<>();
        for (String cropId : cropIds.split(",")) {
            FieldCrop crop = FieldCrop.byId(cropId.trim());
            if (!crop.id().equals(cropId.trim()) || !crop.isAvailable()) {
                return 0;
            }
            if (!crops.contains(crop)) {
                crops.add(crop);
            }
            // Stops after three distinct crops, so later entries are never checked;
            // "wheat,wheat,carrot,beet,potato" becomes wheat, carrot, beet and ignores potato.
            if (crops.size() == 3) {
                break;
            }
        }
        // Reached when the input is only commas, for example ",", which splits to no entries.
        if (crops.isEmpty()) {
            crops.add(FieldCrop.WHEAT);
        }
        field.setCropRotation(crops);
        // Reads the rotation back from the field, so the message shows what the field holds rather
        // than the raw request.
        crops = field.getManualRotation();
        // Joins the translated crop names with arrows, for example "Wheat -> Carrot -> Beetroot".
        MutableComponent rotation = Component.empty();
        for (int index = 0; index < crops.size(); index++) {
            if (index > 0) {
                rotation.append(" -> ");
            }
            rotation.append(Component.translatable(crops.get(index).translationKey()));
        }
        player.displayClientMessage(Component.translatable(
                "message.manorfolk.field_rotation_set",
                rotation
        ), true);
        return 1;
    }

    private static int startCustomField(ServerPlayer player, BlockPos pos) {
        FieldFlagBlockEntity field = managedField(player, pos);
        if (field == null) {
            return 0;
        }
        // A false return means the selection could not start for this player and field, which the
        // player hears as the area being in use.
        if (!CustomFieldSelectionManager.begin(player, field)) {
            player.displayClientMessage(Component.translatable("message.manorfolk.custom_field_in_use"), true);
            return 0;
        }
        player.displayClientMessage(Component.translatable("message.manorfolk.custom_field_started"), true);
        return 1;
    }

    private static int deleteCustomField(ServerPlayer player, BlockPos pos) {
        FieldFlagBlockEntity field = managedField(player, pos);
        if (field == null) {
            return 0;
        }
        // Drops any pending selection for this position before erasing the stored custom area, so
        // an in-progress selection cannot write the area back.
        CustomFieldSelectionManager.clearField(player.serverLevel(), pos);
        field.clearCustomField();
        player.displayClientMessage(Component.translatable("message.manorfolk.custom_field_deleted"), true);
        return 1;
    }

    private static int startStorageLink(ServerPlayer player, BlockPos pos, boolean unlink) {
        FieldFlagBlockEntity field = managedField(player, pos);
        if (field == null) {
            return 0;
        }
        // The player's next actions are handled by FieldStorageLinkManager in link or unlink mode;
        // this method only starts that mode and reports it.
        FieldStorageLinkManager.begin(player, field, unlink);
        player.displayClientMessage(Component.translatable(
                unlink ? "message.manorfolk.storage_unlink_started" : "message.manorfolk.storage_link_started"
        ), true);
        return 1;
    }

    /**
     * Returns the field only when the player may manage it, else null; callers treat null as a
     * rejection and return 0.
     */
    private static FieldFlagBlockEntity managedField(ServerPlayer player, BlockPos pos) {
        // Failing any of these checks returns null with no message, while a missing field and a
        // wrong steward each get their own message below.
        if (!player.isAlive() || player.isSpectator() || player.distanceToSqr(pos.getCenter()) > 64
                || !player.serverLevel().hasChunkAt(pos)) {
            return null;
        }
        if (!(player.serverLevel().getBlockEntity(pos) instanceof FieldFlagBlockEntity field)) {
            player.displayClientMessage(Component.translatable("message.manorfolk.selected_field_missing"), true);
            return null;
        }
        if (notSteward(player, field)) {
            return null;
        }
        // Passing the checks makes the first managing player the steward when none is set, so
        // later commands from other players are refused by notSteward.
        field.assignStewardIfAbsent(player.getUUID());
        return field;
    }

    private static boolean notSteward(ServerPlayer player, FieldFlagBlockEntity field) {
        // The filter leaves the Optional empty both when no steward is set and when the steward is
        // this player, so either case counts as allowed; only a different steward's UUID reaches
        // the refusal message.
        if (field.getStewardId().filter(owner -> !owner.equals(player.getUUID())).isEmpty()) {
            return false;
        }
        player.displayClientMessage(Component.translatable("message.manorfolk.field_not_steward"), true);
        return true;
    }
}
