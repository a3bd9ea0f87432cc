// Stand-in example host: does NeoForge's and the game's part of starting the mod, then runs typed lines.
package examplehost;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import com.dravirel.manorfolk.Manorfolk;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * The mod's start as NeoForge and the integrated game would do it: the mod bus, the @EventBusSubscriber
 * classes, {@code new Manorfolk(modBus, container)}, the registration and setup phases, a flat overworld
 * with one player, and the client side pointing at them. Then each typed line is a chat command (/...)
 * or one of the host verbs that do the player's and the world's part (see {@link #HELP}).
 */
public final class ExampleHost {
    public static final String HELP = """
            verbs: /command | give <item> [count] [prop=value] | place <x> <y> <z> <block> [prop=value..] | use <x> <y> <z> [face]
              | useitem | useon <entityId> | break <x> <y> <z> | spawn villager|sheep <x> <y> <z> [profession] | sneak on|off
              | tick [n] | time <dayTime> | click <button text, index or drawn text> | slot <n> [shift] | screen | close | block <x> <y> <z> | entity <id>
              | kill <id> [player] | unload <id> | reload
              | tab | tooltip | render | config | help""";

    public static final IEventBus modBus = BusBuilder.builder().build();
    private static boolean modStarted;
    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel level;
    public final LocalPlayer player;
    public final Minecraft minecraft = Minecraft.getInstance();
    private final ClientPlayerView clientPlayer;

    /** Loads the mod once per process: its bus subscribers, constructor, registration, setup and client registrations. */
    public static synchronized void startMod() {
        if (modStarted) return;
        modStarted = true;
        ModContainer container = ModList.get().add(new ModContainer(Manorfolk.MOD_ID));
        registerSubscribers();
        new Manorfolk(modBus, container);
        Blocks.AIR.defaultBlockState();
        net.minecraft.world.item.Items.AIR.asItem(); // registers the vanilla items (as the game's bootstrap does)
        loadSereneSeasons();
        RegisterEvent.fireAll(modBus);
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new FMLClientSetupEvent());
        Minecraft.getInstance().registerRenderers(modBus);
    }

    /** Serene Seasons, when its stand-in (stubs/sereneseasons) is on the class path: its mod container and its calendar item. */
    private static void loadSereneSeasons() {
        try {
            Class<?> items = Class.forName("sereneseasons.init.ModItems");
            ModList.get().add(new ModContainer("sereneseasons"));
            items.getMethod("register").invoke(null);
        } catch (ClassNotFoundException absent) {
            // Absent: the mod runs as without Serene Seasons.
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("could not load Serene Seasons", e);
        }
    }

    /** Starts the mod (once), then a new server with a flat overworld, one player, and the client pointing at them. */
    public ExampleHost() {
        startMod();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));

        level = new ServerLevel(server, Level.OVERWORLD);
        server.addLevel(level);
        for (int x = -32; x < 32; x++) {
            for (int z = -32; z < 32; z++) {
                level.setBlock(new BlockPos(x, -1, z), Blocks.DIRT.defaultBlockState(), 16);
                level.setBlock(new BlockPos(x, 0, z), Blocks.GRASS_BLOCK.defaultBlockState(), 16);
            }
        }
        // In the game the client's LocalPlayer and the server's ServerPlayer are separate objects.
        // Here this one object is both minecraft.player and the server player, and only the client
        // passes of a use swap in clientPlayer.
        player = new LocalPlayer(level, "Steward");
        player.setPos(0.5, 1, 0.5);
        level.addFreshEntity(player);
        minecraft.player = player;
        minecraft.level = new ClientLevel(level);
        clientPlayer = new ClientPlayerView(minecraft.level, player);
        // Commands sent through this hook, like those typed with a slash, always run at permission
        // level 4. In a singleplayer game the player gets that level only when cheats are allowed.
        Minecraft.commandRunner = command -> server.getCommands().performPrefixedCommand(new CommandSourceStack(player, 4), command);
        Level.blockChanged = (pos, state) -> System.out.println("[block] " + pos.toShortString() + " " + state);
    }

    /** Registers each class of the mod that carries @EventBusSubscriber on the bus it names (all sides: this is the integrated client). */
    private static void registerSubscribers() {
        try {
            Path root = Path.of(URI.create(Manorfolk.class.getResource("Manorfolk.class").toString())).getParent();
            Path top = root.getParent().getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                    String name = top.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                    Class<?> type = Class.forName(name, false, ExampleHost.class.getClassLoader());
                    EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                    if (subscriber != null) (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("could not scan the mod's classes", e);
        }
    }

    /** Runs one typed line and prints what happens. */
    public void run(String line) {
        String[] a = line.trim().split("\\s+");
        if (a[0].isEmpty()) return;
        try {
            if (a[0].startsWith("/")) {
                server.getCommands().performPrefixedCommand(new CommandSourceStack(player, 4), line.trim().substring(1));
                return;
            }
            switch (a[0]) {
                case "give" -> give(a);
                case "place" -> {
                    BlockState state = withProperties(BuiltInRegistries.BLOCK.get(ResourceLocation.parse(a[4])).defaultBlockState(), a, 5);
                    level.setBlockAndUpdate(pos(a, 1), state);
                }
                case "use" -> useOnBlock(pos(a, 1), a.length > 4 ? Direction.byName(a[4]) : Direction.UP);
                case "useitem" -> useItem();
                case "useon" -> useOnEntity(level.getEntity(Integer.parseInt(a[1])));
                case "break" -> breakBlock(pos(a, 1));
                case "spawn" -> spawn(a);
                case "sneak" -> player.setShiftKeyDown(a[1].equals("on"));
                case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
                case "time" -> level.setDayTime(Long.parseLong(a[1]));
                case "click" -> click(line.trim().substring(5).trim());
                case "screen" -> showScreen();
                case "slot" -> clickSlot(Integer.parseInt(a[1]), a.length > 2 && a[2].equals("shift"));
                case "close" -> { if (minecraft.screen != null) minecraft.screen.onClose(); }
                case "block" -> showBlock(pos(a, 1));
                case "entity" -> showEntity(level.getEntity(Integer.parseInt(a[1])));
                case "kill" -> kill(level.getEntity(Integer.parseInt(a[1])), a.length > 2 && a[2].equals("player"));
                case "unload" -> unload(level.getEntity(Integer.parseInt(a[1])));
                case "reload" -> reload();
                case "tab" -> BuiltInRegistries.CREATIVE_MODE_TAB.forEach(this::showTab);
                case "tooltip" -> player.getMainHandItem().getTooltipLines(net.minecraft.world.item.Item.TooltipContext.of(minecraft.level), player,   // hovering the held item
                        net.minecraft.world.item.TooltipFlag.NORMAL).forEach(text -> System.out.println("[tooltip] " + text.getString()));
                case "render" -> render();
                case "config" -> minecraft.setScreen(ModList.get().getModContainerById(Manorfolk.MOD_ID).orElseThrow()   // the mods list's Config button
                        .getCustomExtension(net.neoforged.neoforge.client.gui.IConfigScreenFactory.class).orElseThrow()
                        .createScreen(ModList.get().getModContainerById(Manorfolk.MOD_ID).orElseThrow(), minecraft.screen));
                case "help" -> System.out.println(HELP);
                default -> System.out.println("unknown verb: " + a[0] + " (try help)");
            }
        } catch (RuntimeException e) {
            System.out.println("[host] " + line + " failed: " + e);
        }
    }

    private static BlockPos pos(String[] a, int from) {
        return new BlockPos(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static BlockState withProperties(BlockState state, String[] a, int from) {
        for (int i = from; i < a.length; i++) {
            String[] kv = a[i].split("=", 2);
            Property property = state.getBlock().getStateDefinition().getProperty(kv[0]);
            state = state.setValue(property, (Comparable) property.getValue(kv[1]).orElseThrow());
        }
        return state;
    }

    /** give <item> [count] [prop=value]: into the main hand (what was held moves into the inventory). */
    private void give(String[] a) {
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(a[1])), a.length > 2 ? Integer.parseInt(a[2]) : 1);
        BlockItemStateProperties properties = BlockItemStateProperties.EMPTY;
        for (int i = 3; i < a.length; i++) {
            String[] kv = a[i].split("=", 2);
            java.util.Map<String, String> map = new java.util.HashMap<>(properties.properties());
            map.put(kv[0], kv[1]);
            properties = new BlockItemStateProperties(map);
        }
        if (a.length > 3) stack.set(DataComponents.BLOCK_STATE, properties);
        ItemStack held = player.getMainHandItem();
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        if (!held.isEmpty()) player.getInventory().add(held);
        System.out.println("[host] holding " + stack.getCount() + " " + stack.getHoverName().getString());
    }

    /** The player as the given side knows him: the client's own view on the client pass, the server player on the server's. */
    private net.minecraft.world.entity.player.Player userOn(Level side) { return side.isClientSide() ? clientPlayer.follow() : player; }

    /** The player uses the held item on a block face: first the client side, then the server side, as the game does. */
    private void useOnBlock(BlockPos pos, Direction face) {
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5), face, pos, false);
        minecraft.hitResult = hit;
        if (minecraft.startUseItem()) return;
        // Only the main hand is tried here, whereas the game goes on to the off hand when the main
        // hand's use does nothing.
        for (Level side : List.of((Level) minecraft.level, level)) {
            var user = userOn(side);
            PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(user, InteractionHand.MAIN_HAND, pos, hit);
            event.setLevel(side);
            if (NeoForge.EVENT_BUS.post(event).isCanceled()) continue;
            ItemStack stack = user.getMainHandItem();
            BlockState state = side.getBlockState(pos);
            // Here sneaking skips the block's own use even with empty hands. In the game it does
            // so only while an item is held in either hand.
            if (!event.getUseBlock().isFalse() && (event.getUseBlock().isTrue() || !user.isShiftKeyDown())) {
                ItemInteractionResult result = state.useItemOn(stack, side, user, InteractionHand.MAIN_HAND, hit);
                if (result.consumesAction()) continue;
                if (result == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                        && state.useWithoutItem(side, user, hit).consumesAction()) continue;
            }
            // The item's use on the block runs without the game's cooldown check. A creative
            // player's stack count is also not restored afterwards, so it can drop here where the
            // game keeps it.
            if (!stack.isEmpty() && !event.getUseItem().isFalse()) stack.useOn(new UseOnContext(side, user, InteractionHand.MAIN_HAND, stack, hit));
        }
    }

    private void useItem() {
        for (Level side : List.of((Level) minecraft.level, level)) {
            var user = userOn(side);
            PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(user, InteractionHand.MAIN_HAND);
            event.setLevel(side);
            if (NeoForge.EVENT_BUS.post(event).isCanceled()) continue;
            // The stack that use returns is discarded, so an item whose use hands back a new stack
            // keeps the old one in hand. The game checks cooldowns first and then puts the
            // returned stack into the hand.
            user.getMainHandItem().use(side, user, InteractionHand.MAIN_HAND);
        }
    }

    /** The player uses the held item on an entity: the interact events, the item's own use, then the entity's. */
    private void useOnEntity(Entity target) {
        if (target == null) { System.out.println("[host] no such entity"); return; }
        minecraft.hitResult = new EntityHitResult(target);
        if (minecraft.startUseItem()) return;
        boolean interactSent = true;
        for (Level side : List.of((Level) minecraft.level, level)) {
            var user = userOn(side);
            PlayerInteractEvent.EntityInteractSpecific specific = new PlayerInteractEvent.EntityInteractSpecific(user, InteractionHand.MAIN_HAND, target, target.position());
            specific.setLevel(side);
            if (NeoForge.EVENT_BUS.post(specific).isCanceled()) {
                // The client sends each packet before its own events; one that took the click here sends the server no plain interact.
                if (side.isClientSide() && specific.getCancellationResult().consumesAction()) interactSent = false;
                continue;
            }
            if (!interactSent) continue;
            PlayerInteractEvent.EntityInteract interact = new PlayerInteractEvent.EntityInteract(user, InteractionHand.MAIN_HAND, target);
            interact.setLevel(side);
            if (NeoForge.EVENT_BUS.post(interact).isCanceled()) continue;
            ItemStack stack = user.getMainHandItem();
            // Here the item's interactLivingEntity runs before the entity's own interact. The game
            // asks the entity first and turns to the item only when the entity's answer consumes
            // nothing.
            if (target instanceof LivingEntity living && !stack.isEmpty()
                    && stack.interactLivingEntity(user, living, InteractionHand.MAIN_HAND).consumesAction()) continue;
            // The entity's own answer (a villager's trade screen): the server decides it, and the one shared entity lives there.
            if (side == level) target.interact(player, InteractionHand.MAIN_HAND);
        }
    }

    private void breakBlock(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) {
            System.out.println("[host] breaking was refused");
            return;
        }
        state.getBlock().playerWillDestroy(level, pos, state, player);
        // In the game this call drops loot as if the block were broken by hand, in any game mode.
        // The held tool then plays no part in the loot and takes no damage, and a creative player
        // still gets drops, unlike breaking in the game.
        level.destroyBlock(pos, true, player);
    }

    private void spawn(String[] a) {
        Mob mob = a[1].equals("sheep") ? net.minecraft.world.entity.EntityType.SHEEP.create(level) : net.minecraft.world.entity.EntityType.VILLAGER.create(level);
        mob.setPos(Integer.parseInt(a[2]) + 0.5, Integer.parseInt(a[3]), Integer.parseInt(a[4]) + 0.5);
        if (mob instanceof Villager villager && a.length > 5) {
            villager.setVillagerData(villager.getVillagerData().setProfession(BuiltInRegistries.VILLAGER_PROFESSION.get(ResourceLocation.parse(a[5]))));
        }
        // The mob is added without finalizeSpawn, which the game runs for natural, egg and command
        // spawns. Whatever that step sets up, such as a villager's biome type or a sheep's random
        // colour, stays at the entity's defaults.
        level.addFreshEntity(mob);
        System.out.println("[host] spawned " + a[1] + " with id " + mob.getId());
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            level.tick();
            minecraft.tick();
        }
    }

    /** click <text or index>: presses the open screen's widget whose message contains the text, or the n-th widget. */
    private void click(String what) {
        if (minecraft.screen == null) { System.out.println("[host] no screen open"); return; }
        minecraft.renderGui(0);
        List<AbstractWidget> widgets = new ArrayList<>(minecraft.screen.widgets());
        AbstractWidget target = null;
        if (what.matches("\\d+")) target = Integer.parseInt(what) < widgets.size() ? widgets.get(Integer.parseInt(what)) : null;
        else for (AbstractWidget widget : widgets) {
            if (target == null && widget.visible && widget.getMessage().getString().toLowerCase().contains(what.toLowerCase())) target = widget;
        }
        // No such button: a click on the drawn text itself (rows a screen toggles in its own mouseClicked).
        if (target == null && !minecraft.clickText(what)) System.out.println("[host] no button " + what);
        else if (target != null) minecraft.click(target);
    }

    /** slot <n> [shift]: the player clicks slot n of the open container screen (shift: quick-move it). */
    private void clickSlot(int slot, boolean shift) {
        if (!(minecraft.screen instanceof net.minecraft.client.gui.screens.inventory.AbstractContainerScreen<?> screen)) { System.out.println("[host] no container screen open"); return; }
        minecraft.gameMode.handleInventoryMouseClick(screen.getMenu().containerId, slot, 0,
                shift ? net.minecraft.world.inventory.ClickType.QUICK_MOVE : net.minecraft.world.inventory.ClickType.PICKUP, player);
    }

    private void showScreen() {
        if (minecraft.screen == null) {
            System.out.println("[screen] none");
            minecraft.renderGui(0).texts().forEach(text -> System.out.println("  [hud] " + text));
            return;
        }
        System.out.println("[screen] " + minecraft.screen.getClass().getSimpleName() + ": " + minecraft.screen.getTitle().getString());
        minecraft.renderGui(0).texts().forEach(text -> System.out.println("  " + text));
        List<AbstractWidget> widgets = minecraft.screen.widgets();
        for (int i = 0; i < widgets.size(); i++) {
            AbstractWidget w = widgets.get(i);
            if (w.visible) System.out.println("  [" + i + "] button: " + w.getMessage().getString() + (w.active ? "" : " (inactive)"));
        }
    }

    /** kill <id> [player]: deadly damage, from the player when asked. */
    private void kill(Entity target, boolean byPlayer) {
        if (target == null) { System.out.println("[host] no such entity"); return; }
        target.hurt(byPlayer ? level.damageSources().playerAttack(player) : level.damageSources().generic(), Float.MAX_VALUE);
    }

    private final List<CompoundTag> unloaded = new ArrayList<>();

    /** unload <id>: the entity's chunk unloads (saved, then removed); reload: the saved entities load back in. */
    private void unload(Entity target) {
        if (target == null) { System.out.println("[host] no such entity"); return; }
        CompoundTag tag = new CompoundTag();
        if (target.save(tag)) unloaded.add(tag);
        target.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        level.tick();
        System.out.println("[host] unloaded " + target.getId());
    }

    private void reload() {
        for (CompoundTag tag : unloaded) {
            Entity entity = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(tag.getString("id"))).create(level);
            entity.load(tag);
            level.addFreshEntity(entity);
            System.out.println("[host] loaded " + tag.getString("id") + " with id " + entity.getId());
        }
        unloaded.clear();
    }

    private void showBlock(BlockPos pos) {
        System.out.println("[block] " + pos.toShortString() + " " + level.getBlockState(pos));
        var blockEntity = level.getBlockEntity(pos);
        if (blockEntity != null) System.out.println("  " + blockEntity.saveWithoutMetadata(level.registryAccess()));
    }

    private void showEntity(Entity entity) {
        if (entity == null) { System.out.println("[host] no such entity"); return; }
        CompoundTag tag = new CompoundTag();
        entity.saveWithoutId(tag);
        System.out.println("[entity] " + entity.getId() + " " + entity.getType() + " at " + entity.blockPosition().toShortString() + " " + tag);
    }

    /** render: one frame of the world (entities, block entities) and the HUD; prints the vertices per render type and the HUD's texts. */
    private void render() {
        var drawn = minecraft.renderLevel(List.copyOf(minecraft.level.blockEntities()), 0);
        drawn.vertexCounts().forEach((type, count) -> System.out.println("[render] " + type + ": " + count + " vertices"
                + drawn.vertices(type).stream().filter(v -> v.argb() != -1).map(v -> String.format(" #%08x", v.argb())).distinct().limit(3).reduce("", String::concat)));
        minecraft.renderGui(0).texts().forEach(text -> System.out.println("[gui] " + text));
    }

    private void showTab(CreativeModeTab tab) {
        System.out.println("[tab] " + tab.getDisplayName().getString());
        tab.getDisplayItems().forEach(stack -> System.out.println("  " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + " " + stack.getHoverName().getString()));
    }

    public static void main(String[] args) throws Exception {
        ExampleHost host = new ExampleHost();
        System.out.println("[host] Manorfolk started: " + BuiltInRegistries.ITEM.keySet().stream().filter(id -> id.getNamespace().equals(Manorfolk.MOD_ID)).count()
                + " items, player " + player(host) + " at 0 1 0. Type help for the verbs.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            System.out.println("> " + line);
            host.run(line);
        }
    }

    private static String player(ExampleHost host) { return host.player.getName().getString(); }
}
