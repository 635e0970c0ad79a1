// Stand-in for Minecraft's PlaySoundCommand: only what this mod calls.
package net.minecraft.server.commands;

import static com.mojang.brigadier.arguments.StringArgumentType.getString;
import static com.mojang.brigadier.arguments.StringArgumentType.word;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * /playsound SOUND SOURCE PLAYER [X Y Z [VOLUME [PITCH]]] (operators, level 2): the named player
 * hears the sound; where it plays is not kept, as the stand-in has no hearing range for it.
 */
public class PlaySoundCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        Command<CommandSourceStack> play = PlaySoundCommand::play;
        // Every argument here is a single word, and targets names one player, while the game
        // parses an entity selector, a position, a volume of at least 0, a pitch from 0 to 2 and a
        // minimum volume.
        dispatcher.register(Commands.literal("playsound").requires(source -> source.hasPermission(2))
                .then(Commands.argument("sound", word()).then(Commands.argument("source", word()).then(Commands.argument("targets", word()).executes(play)
                        .then(Commands.argument("x", word()).then(Commands.argument("y", word()).then(Commands.argument("z", word()).executes(play)
                                .then(Commands.argument("volume", word()).executes(play)
                                        .then(Commands.argument("pitch", word()).executes(play))))))))));
    }

    private static int play(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ResourceLocation sound = ResourceLocation.tryParse(getString(context, "sound"));
        SoundSource source;
        try {
            source = SoundSource.valueOf(getString(context, "source").toUpperCase());
        } catch (IllegalArgumentException e) {
            throw new CommandSyntaxException("Not a sound source: " + getString(context, "source"));
        }
        ServerPlayer player = context.getSource().getServer().getPlayerList().getPlayerByName(getString(context, "targets"));
        if (sound == null || player == null) {
            throw new CommandSyntaxException("Cannot play " + getString(context, "sound") + " to " + getString(context, "targets"));
        }
        float volume = number(context, "volume", 1.0F);
        float pitch = number(context, "pitch", 1.0F);
        player.playNotifySound(SoundEvent.createVariableRangeEvent(sound), source, volume, pitch);
        context.getSource().sendSuccess(() -> Component.literal(player.name() + " hears " + sound), true);
        return 1;
    }

    private static float number(CommandContext<CommandSourceStack> context, String name, float absent) throws CommandSyntaxException {
        String text = context.getArgument(name, String.class);
        try {
            return text == null ? absent : Float.parseFloat(text);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Not a number: " + text);
        }
    }
}
