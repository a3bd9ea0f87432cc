// Stand-in for the host class net.neoforged.neoforge.client.gui.ConfigurationScreen.
package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.OptionsList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/** NeoForge's generic config screen: one button per config the mod registered, each opening a section screen. */
public class ConfigurationScreen extends Screen {
    @FunctionalInterface
    public interface SectionScreenFactory {
        ConfigurationSectionScreen create(ConfigurationScreen parent, ModConfig.Type type, ModConfig modConfig, Component title);
    }

    protected final ModContainer mod;
    private final Screen lastScreen;
    private final SectionScreenFactory sectionScreen;

    public ConfigurationScreen(ModContainer mod, Screen parent, SectionScreenFactory sectionScreen) {
        super(Component.literal(mod.getModId() + " configuration"));
        this.mod = mod;
        this.lastScreen = parent;
        this.sectionScreen = sectionScreen;
    }

    private static Component sectionTitle(ModConfig.Type type) {
        String name = type.name().toLowerCase(Locale.ROOT);
        return Component.literal(Character.toUpperCase(name.charAt(0)) + name.substring(1) + " Settings");
    }

    @Override
    protected void init() {
        int y = 40;
        for (ModConfig config : mod.getConfigs()) {
            Component title = sectionTitle(config.getType());
            addRenderableWidget(Button.builder(title, b -> minecraft.setScreen(sectionScreen.create(this, config.getType(), config, title)))
                    .bounds(width / 2 - 100, y, 200, 20).build());
            y += 24;
        }
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose()).bounds(width / 2 - 100, height - 28, 200, 20).build());
    }

    @Override
    public void onClose() { minecraft.setScreen(lastScreen); }

    /** One config's values as rows, with undo, reset-to-default and done buttons. */
    public static class ConfigurationSectionScreen extends Screen {
        protected final Screen parent;
        protected final ModConfig modConfig;
        protected final Map<String, Object> sectionCache = new HashMap<>();
        protected final UndoManager undoManager = new UndoManager();
        protected OptionsList list;
        protected Button undoButton, resetButton;
        protected boolean changed;

        public ConfigurationSectionScreen(Screen parent, ModConfig.Type type, ModConfig modConfig, Component title) {
            super(title);
            this.parent = parent;
            this.modConfig = modConfig;
        }

        /** Refreshes the rows from the values (cached values are shown until the cache is cleared). */
        protected ConfigurationSectionScreen rebuild() {
            if (list == null) list = new OptionsList(20, 30, 600, 290);
            list.clearRows();
            for (ModConfigSpec.ConfigValue<?> value : modConfig.getSpec().getValues()) {
                String key = String.join(".", value.getPath());
                Object shown = sectionCache.computeIfAbsent(key, k -> value.getRaw());
                // A value is named by "<modid>.configuration.<name>".
                String label = Component.translatable(modConfig.getModId() + ".configuration." + value.getPath().getLast()).getString();
                list.addRow(Component.literal(label + " = " + shown), toggle(value));
            }
            updateButtons();
            return this;
        }

        /** A click on a yes/no row flips it and on a choice row picks the next choice (an undoable change); other rows are edited as text, not stood in for. */
        @SuppressWarnings({"unchecked", "rawtypes"})
        private Runnable toggle(ModConfigSpec.ConfigValue value) {
            Object current = value.getRaw();
            Object next = current instanceof Boolean b ? !b
                    : current instanceof Enum<?> e ? e.getDeclaringClass().getEnumConstants()[(e.ordinal() + 1) % e.getDeclaringClass().getEnumConstants().length]
                    : null;
            if (next == null) return null;
            return () -> {
                undoManager.add(undoManager.step(v -> value.set(v), next, v -> value.set(v), current));
                changed = true;
                sectionCache.clear();
                rebuild();
            };
        }

        private void updateButtons() {
            if (undoButton != null) undoButton.active = undoManager.canUndo();
            if (resetButton != null) resetButton.active = isAnyNondefault();
        }

        @Override
        public void render(net.minecraft.client.gui.GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            updateButtons();
            super.render(guiGraphics, mouseX, mouseY, partialTick);
        }

        protected void createUndoButton() {
            undoButton = Button.builder(Component.translatable("neoforge.configuration.uitext.undo"), b -> {
                undoManager.undo();
                sectionCache.clear();
                rebuild();
            }).width(120).build();
        }

        /**
         * Empty body, so no reset button is made here; NeoForge's section screen builds one that
         * sets every value back to its default.
         */
        protected void createResetButton() {}

        protected boolean isAnyNondefault() {
            for (ModConfigSpec.ConfigValue<?> value : modConfig.getSpec().getValues()) {
                if (!java.util.Objects.equals(value.getRaw(), value.getDefault())) return true;
            }
            return false;
        }

        @Override
        protected void init() {
            rebuild();
            if (undoButton == null) createUndoButton();
            if (resetButton == null) createResetButton();
            rebuild();
            addRenderableWidget(list);
            undoButton.setPosition(width / 2 - 184, height - 28);
            resetButton.setPosition(width / 2 - 60, height - 28);
            addRenderableWidget(undoButton);
            addRenderableWidget(resetButton);
            addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose()).bounds(width / 2 + 64, height - 28, 120, 20).build());
        }

        @Override
        public void onClose() {
            if (changed) modConfig.getSpec().getValues().forEach(ModConfigSpec.ConfigValue::save);
            minecraft.setScreen(parent);
        }
    }

    /** Undoable groups of config changes. */
    public static final class UndoManager {
        public record Step<T>(Consumer<T> run, T newValue, Consumer<T> undo, T oldValue) {
            void redo() { run.accept(newValue); }

            void revert() { undo.accept(oldValue); }
        }

        private final List<List<Step<?>>> undos = new ArrayList<>();

        public <T> Step<T> step(Consumer<T> run, T newValue, Consumer<T> undo, T oldValue) { return new Step<>(run, newValue, undo, oldValue); }

        public void add(Step<?>... steps) { add(List.of(steps)); }

        /** Applies the steps and remembers them as one undoable change. */
        public void add(List<Step<?>> steps) {
            steps.forEach(Step::redo);
            undos.add(List.copyOf(steps));
        }

        public boolean canUndo() { return !undos.isEmpty(); }

        public void undo() {
            if (undos.isEmpty()) return;
            undos.removeLast().reversed().forEach(Step::revert);
        }
    }
}
