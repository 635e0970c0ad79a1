// Stand-in for Minecraft's Screen: only what this mod calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/** A screen the client shows over the world; it draws only when the host renders a frame. */
public abstract class Screen {
    protected final Component title;
    protected Font font;
    public int width = 427;
    public int height = 240;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    /** Called by the client as the screen opens. */
    public final void init(Minecraft minecraft) {
        this.font = minecraft.font;
        rebuildWidgets();
    }

    /** Adds the screen's widgets; called as it opens and when it rebuilds them. */
    protected void init() {
    }

    protected void rebuildWidgets() {
        widgets.clear();
        init();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    /** The screen's widgets: the buttons the host's "click LABEL" presses, the field its "type TEXT" fills. */
    public List<AbstractWidget> children() {
        return widgets;
    }

    /** Draws the widgets; screens draw their own text around them. */
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : new ArrayList<>(widgets)) {
            widget.render(guiGraphics, mouseX, mouseY, partialTick);
        }
    }
}
