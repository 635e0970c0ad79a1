// Stand-in for Minecraft's SummonCommand: only what this mod calls.
package net.minecraft.server.commands;

import static com.mojang.brigadier.arguments.StringArgumentType.getString;
import static com.mojang.brigadier.arguments.StringArgumentType.word;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * /summon ENTITY X Y Z [NBT] (operators, level 2): an entity of that type at those coordinates,
 * whole numbers naming the block, so x and z go to its centre. Of the NBT only a Tags list is read.
 */
public class SummonCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Vanilla /summon also lets the coordinates and the NBT be left out and then uses the
        // source's position; here x, y and z are all required.
        dispatcher.register(Commands.literal("summon").requires(source -> source.hasPermission(2))
                .then(Commands.argument("entity", word())
                        .then(Commands.argument("x", word()).then(Commands.argument("y", word()).then(Commands.argument("z", word())
                                .executes(context -> summon(context, ""))
                                .then(Commands.argument("nbt", word()).executes(context -> summon(context, getString(context, "nbt")))))))));
    }

    private static int summon(CommandContext<CommandSourceStack> context, String nbt) throws CommandSyntaxException {
        ResourceLocation id = ResourceLocation.tryParse(getString(context, "entity"));
        if (id == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
            throw new CommandSyntaxException("Not an entity type: " + getString(context, "entity"));
        }
        CommandSourceStack source = context.getSource();
        Entity entity = BuiltInRegistries.ENTITY_TYPE.get(id).create(source.getLevel());
        if (entity == null) {
            throw new CommandSyntaxException("Cannot make a " + id);
        }
        entity.moveTo(coordinate(context, "x", 0.5), coordinate(context, "y", 0), coordinate(context, "z", 0.5), 0, 0);
        for (String tag : tags(nbt)) {
            entity.addTag(tag);
        }
        source.getLevel().addFreshEntity(entity);
        source.sendSuccess(() -> Component.literal(entity.getName().getString() + " summoned"), true);
        return 1;
    }

    private static double coordinate(CommandContext<CommandSourceStack> context, String name, double blockCentre) throws CommandSyntaxException {
        String text = getString(context, name);
        try {
            // Only plain numbers parse here, unlike vanilla, which also takes relative ~ and local
            // ^ forms; in this stub those give "Not a coordinate".
            return text.contains(".") ? Double.parseDouble(text) : Integer.parseInt(text) + blockCentre;
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Not a coordinate: " + text);
        }
    }

    /** The strings of the Tags list in NBT such as {Tags:["a","b"]}. */
    private static String[] tags(String nbt) {
        int start = nbt.indexOf("Tags:[");
        if (start < 0) {
            return new String[0];
        }
        String list = nbt.substring(start + 6, nbt.indexOf(']', start));
        return list.isBlank() ? new String[0] : list.replace("\"", "").split(",");
    }
}
