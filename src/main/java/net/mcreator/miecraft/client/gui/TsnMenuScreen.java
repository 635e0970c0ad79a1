/*
 * Shows the TSN menu from two newline-separated key=value texts, settings and countdowns, which
 * update() replaces as they arrive. rows() turns them into rows whose buttons send settings or
 * actions through ClientTsnMenuEvents. init() adds the current page's buttons, the parameter field
 * and the page arrows, and render() draws that same page's row texts. Any change of data or page
 * reaches the screen through rebuildWidgets(), which reruns init().
 */
package net.mcreator.miecraft.client.gui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.mcreator.miecraft.Telegramcontrolmod;
import net.mcreator.miecraft.Telegramcontrolmod.ClientTsnMenuEvents;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The operators' TSN menu: each setting with its value and -/+ buttons (a flag toggles), each
 * random event with its countdown and a trigger button, the structures, auto-op and the world-control
 * actions, sent to every player with the text of the field at the top. Rows are shown a page at a time.
 */
public class TsnMenuScreen extends Screen {
	private static final int ROWS_PER_PAGE = 12;
	private Map<String, String> state = new LinkedHashMap<>();
	/**
	 * Seconds left per event key or per "main"/"side"; a missing key is shown as "-1".
	 */
	private Map<String, String> countdowns = new LinkedHashMap<>();
	private boolean autoOp;
	private int page;
	/**
	 * Text sent with every world-control action; it is recreated on each init.
	 */
	private EditBox param;

	/** One line of the menu: its text and the buttons beside it. */
	private record Row(String text, List<Button> buttons) {
	}

	public TsnMenuScreen(String serialized, String serializedCountdowns, boolean autoOp) {
		super(Component.literal("TSN"));
		update(serialized, serializedCountdowns, autoOp);
	}

	/** Takes the new state (kept when null) and countdowns, and rebuilds the buttons. */
	public void update(String serialized, String serializedCountdowns, boolean autoOp) {
		// A null settings text keeps the previous settings, so a countdown-only refresh needs no
		// settings.
		if (serialized != null) {
			this.state = parse(serialized);
		}
		this.countdowns = parse(serializedCountdowns);
		this.autoOp = autoOp;
		// font is set only once the screen is initialised; before that, the first init() builds
		// the widgets anyway.
		if (this.font != null) {
			this.rebuildWidgets();
		}
	}

	/**
	 * Keeps each line whose first '=' is past its start and splits it there: lines a=1, b=x=y, =z
	 * and c give {a=1, b=x=y}. A repeated key keeps its first position but takes the last value.
	 */
	private static Map<String, String> parse(String serialized) {
		Map<String, String> out = new LinkedHashMap<>();
		for (String line : serialized.split("\n")) {
			int eq = line.indexOf('=');
			if (eq > 0) {
				out.put(line.substring(0, eq), line.substring(eq + 1));
			}
		}
		return out;
	}

	private List<Row> rows() {
		List<Row> rows = new ArrayList<>();
		for (Map.Entry<String, String> e : state.entrySet()) {
			String key = e.getKey();
			if (key.endsWith("_name")) {
				// Strips the 5-character "_name" suffix, so "damage_name" becomes event "damage",
				// whose countdown is looked up under that key.
				String event = key.substring(0, key.length() - 5);
				rows.add(new Row(e.getValue() + " (" + event + "): " + countdowns.getOrDefault(event, "-1") + " с",
						List.of(button("trigger " + event, () -> ClientTsnMenuEvents.sendAction("trigger_event", event)))));
			} else if (key.endsWith("Active")) {
				// Every value outside an _name key must be an integer, or parseInt throws and no
				// rows are built.
				int value = Integer.parseInt(e.getValue());
				// Sends 1 - value, so 0 becomes 1 and 1 becomes 0.
				rows.add(new Row(key + " = " + value, List.of(button(key, () -> ClientTsnMenuEvents.sendSetting(key, 1 - value)))));
			} else {
				int value = Integer.parseInt(e.getValue());
				// The buttons send the value captured when the rows were built: a shown 5 sends 4
				// or 6 until an update brings a new value.
				rows.add(new Row(key + " = " + value, List.of(button("-" + key, () -> ClientTsnMenuEvents.sendSetting(key, value - 1)),
						button("+" + key, () -> ClientTsnMenuEvents.sendSetting(key, value + 1)))));
			}
		}
		rows.add(new Row("main: " + countdowns.getOrDefault("main", "-1") + " с", List.of(button("spawn main", () -> ClientTsnMenuEvents.sendAction("spawn_structure", "main")))));
		rows.add(new Row("side: " + countdowns.getOrDefault("side", "-1") + " с", List.of(button("spawn side", () -> ClientTsnMenuEvents.sendAction("spawn_structure", "side")))));
		rows.add(new Row("auto-op = " + (autoOp ? 1 : 0), List.of(button("auto_op", () -> ClientTsnMenuEvents.sendAction("auto_op", "")))));
		for (String action : Telegramcontrolmod.WORLD_CONTROL_ACTIONS) {
			// The field's text is read when the button is pressed, not when the row is built.
			rows.add(new Row(action, List.of(button(action, () -> ClientTsnMenuEvents.sendAction(action, param.getValue())))));
		}
		return rows;
	}

	private static Button button(String label, Runnable onPress) {
		return Button.builder(Component.literal(label), b -> onPress.run()).bounds(0, 0, 60, 16).build();
	}

	private List<Row> pageRows() {
		List<Row> rows = rows();
		// Clamps to the list size, so a page past the end is empty; with 30 rows, page 2 holds
		// rows 24 to 29.
		int from = Math.min(page * ROWS_PER_PAGE, rows.size());
		return rows.subList(from, Math.min(from + ROWS_PER_PAGE, rows.size()));
	}

	@Override
	protected void init() {
		// Ceiling division: 25 rows give (25 + 11) / 12 = 3 pages, and the three fixed rows keep
		// this at least 1.
		int pages = (rows().size() + ROWS_PER_PAGE - 1) / ROWS_PER_PAGE;
		// Pulls the page back when an update shrank the list: page index 3 becomes 2 when only 3
		// pages remain.
		page = Math.min(page, pages - 1);
		// The field is made anew with each rebuild and keeps what was typed.
		String typed = param == null ? "" : param.getValue();
		param = this.addRenderableWidget(new EditBox(this.font, this.width - 124, 2, 120, 14, Component.literal("param")));
		param.setValue(typed);
		for (Row row : pageRows()) {
			row.buttons().forEach(this::addRenderableWidget);
		}
		// An arrow appears only where there is a page to go to; each press moves the page and
		// rebuilds.
		if (page > 0) {
			this.addRenderableWidget(Button.builder(Component.literal("<"), b -> {
				page--;
				this.rebuildWidgets();
			}).bounds(0, this.height - 20, 20, 20).build());
		}
		if (page < pages - 1) {
			this.addRenderableWidget(Button.builder(Component.literal(">"), b -> {
				page++;
				this.rebuildWidgets();
			}).bounds(this.width - 20, this.height - 20, 20, 20).build());
		}
	}

	@Override
	public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
		guiGraphics.drawString(this.font, this.title, 4, 4, -1, false);
		int y = 16;
		// rows() is rebuilt each frame here only for its text; the clickable buttons are the ones
		// init() added.
		for (Row row : pageRows()) {
			guiGraphics.drawString(this.font, Component.literal(row.text()), 4, y, -1, false);
			y += 18;
		}
		super.render(guiGraphics, mouseX, mouseY, partialTicks);
	}
}
