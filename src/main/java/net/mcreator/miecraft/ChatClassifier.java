/*
 * Reacts to server chat messages by matching the lowercased, trimmed text against phrases and
 * keywords, and turns a match into an in-game action that usually cancels the chat event so the
 * text is not broadcast. processMessage is the entry point for a ServerChatEvent. A request for
 * guidance is answered by sendHelpMessage, which builds one styled system message from the current
 * phase, the countdowns and the world flags read from NullJampscaryKill and Telegramcontrolmod.
 * formatTime turns those countdowns into minutes and seconds. For other messages, the first
 * matching keyword in a fixed if-else chain wins, so the order of the checks decides which action
 * runs.
 */
package net.mcreator.miecraft;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.neoforged.neoforge.event.ServerChatEvent;

public final class ChatClassifier {
    private ChatClassifier() {}

    public static void processMessage(ServerChatEvent event) {
        // A message that another handler has already cancelled is left alone, so no action fires
        // for it.
        if (event.isCanceled()) return;

        ServerPlayer player = event.getPlayer();
        // Lowercasing with Locale.ROOT makes keyword matching case-insensitive whatever the server
        // locale is, and trim drops surrounding whitespace before matching.
        String message = event.getMessage().getString().toLowerCase(Locale.ROOT).trim();

        // Guidance phrases are checked before the keyword chain, so "help me" gets the help text
        // rather than the effect from the "help" branch below.
        if (message.matches(".*(what should i do\\?|что мне делать\\?|help me|подскажи|что делать|что мне делать).*")) {
            sendHelpMessage(player);
            event.setCanceled(true);
            return;
        }

        // "skynull"/"crawlnull" and "opengl" contain the shorter keywords, so they are excluded here to reach their own branches
        if (message.contains("null") && !message.contains("skynull") && !message.contains("crawlnull")) {
            NullJampscaryKill.manualSpawnJumpscare(player);
            event.setCanceled(true);
        } else if (message.contains("help") && !message.contains("what")) {
            // The mod's why effect is looked up by id on each call, and Blindness is used if it is
            // not registered; either lasts 1200 ticks (60 seconds at 20 ticks per second) at
            // amplifier 0, non-ambient, with particles and icon shown.
            MobEffect whyEffect = BuiltInRegistries.MOB_EFFECT.get(ResourceLocation.parse("miecraft:why"));
            if (whyEffect != null) {
                player.addEffect(new MobEffectInstance(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(whyEffect), 1200, 0, false, true, true));
            } else {
                player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 1200, 0, false, true, true));
            }
            NullJampscaryKill.playAmbientCaveForPlayer(player);
            event.setCanceled(true);
        } else if (message.contains("run")) {
            // Speed at amplifier 1 (level II) for 600 ticks, which is 30 seconds.
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 600, 1, false, true, true));
            event.setCanceled(true);
        } else if (message.contains("why")) {
            MobEffect whyEffect = BuiltInRegistries.MOB_EFFECT.get(ResourceLocation.parse("miecraft:why"));
            if (whyEffect != null) {
                player.addEffect(new MobEffectInstance(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(whyEffect), 1200, 0, false, true, true));
            } else {
                player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 1200, 0, false, true, true));
            }
            NullJampscaryKill.playAmbientCaveForPlayer(player);
            event.setCanceled(true);
        } else if (message.contains("open") && !message.contains("opengl")) {
            Telegramcontrolmod.openGoodluckMenu(player);
            event.setCanceled(true);
        } else if (message.contains("close")) {
            // Only a container other than the player's own inventory menu is closed; the message
            // is cancelled either way.
            if (player.containerMenu != player.inventoryMenu) {
                player.closeContainer();
            }
            event.setCanceled(true);
        } else if (message.contains("jumpscare")) {
            NullJampscaryKill.manualSpawnJumpscare(player);
            event.setCanceled(true);
        } else if (message.contains("skynull")) {
            NullJampscaryKill.manualSpawnSkyNull();
            event.setCanceled(true);
        } else if (message.contains("crawlnull")) {
            NullJampscaryKill.manualSpawnCrawlNull();
            event.setCanceled(true);
        } else if (message.contains("opengl")) {
            NullJampscaryKill.triggerOpenGlErrorEvent();
            event.setCanceled(true);
        } else if (message.contains("glitch")) {
            NullJampscaryKill.manualGlitchMessage();
        }
    }

    private static void sendHelpMessage(ServerPlayer player) {
        // Without a player there is no recipient, so nothing is built or sent.
        if (player == null) return;

        MutableComponent help = Component.literal("=== Что делать? ===\n")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD);

        // 1. Основной совет в зависимости от фазы
        String phaseAdvice;
        // The advice depends on the phase reported by Telegramcontrolmod, and any phase not listed
        // gets the generic closing line.
        switch (Telegramcontrolmod.getCurrentPhase()) {
            case IDLE:
                phaseAdvice = "Исследуй мир, ищи тотемы (блоки phaza_1) или просто жди событий. Используй /tsn menu для настройки.";
                break;
            case PHASE_1:
                phaseAdvice = "Ты в Фазе 1. Следи за странными явлениями в мире. Избегай встречи с NULL. Ищи способ активировать тотем в измерении error.";
                break;
            case PHASE_2:
                phaseAdvice = "Фаза 2 активна. Мир меняется. Нужно завершить ритуал тотема или дождаться развития событий. NULL становится опаснее.";
                break;
            case PHASE_3_1:
                phaseAdvice = "Фаза 3.1 – подготовка к финалу. Мир почти разрушен. Соберись с силами.";
                break;
            case PHASE_3:
                phaseAdvice = "Фаза 3 – финал. NULL повсюду. Беги, прячься, не смотри на него. Ищи способ выжить или завершить сюжет.";
                break;
            default:
                phaseAdvice = "Просто играй и наслаждайся.";
        }
        help.append(Component.literal("• " + phaseAdvice + "\n").withStyle(ChatFormatting.WHITE));

        // 2. Информация о таймерах из NullJampscaryKill
        long nullSec = NullJampscaryKill.getRandomEventSecondsUntilNext("groundnull");
        long skyNullSec = NullJampscaryKill.getRandomEventSecondsUntilNext("skynull");
        long mainStructSec = NullJampscaryKill.getMandatoryStructureSecondsUntilNext();
        long sideStructSec = NullJampscaryKill.getSideStructureSecondsUntilNext();

        // Each countdown line is added only when its value is positive, so timers at zero or below
        // are left out of the message.
        if (nullSec > 0) {
            help.append(Component.literal("• Наземный NULL появится через ~" + formatTime(nullSec) + "\n").withStyle(ChatFormatting.GRAY));
        }
        if (skyNullSec > 0) {
            help.append(Component.literal("• Небесный NULL появится через ~" + formatTime(skyNullSec) + "\n").withStyle(ChatFormatting.GRAY));
        }
        if (mainStructSec > 0) {
            help.append(Component.literal("• Основная структура появится через ~" + formatTime(mainStructSec) + "\n").withStyle(ChatFormatting.GRAY));
        }
        if (sideStructSec > 0) {
            help.append(Component.literal("• Побочная структура появится через ~" + formatTime(sideStructSec) + "\n").withStyle(ChatFormatting.GRAY));
        }

        // 3. Отдельно показываем полдень, если он активен
        if (Telegramcontrolmod.isNoonActive()) {
            help.append(Component.literal("• Вечный полдень активен.\n").withStyle(ChatFormatting.YELLOW));
        }
        if (Telegramcontrolmod.skyBlackenedActive) {
            help.append(Component.literal("• Небо чёрное – биом заменён на emptiness.\n").withStyle(ChatFormatting.RED));
        }

        // 4. Полезная подсказка
        help.append(Component.literal("\nИспользуй /tsn для справки по командам.").withStyle(ChatFormatting.DARK_GRAY));

        player.sendSystemMessage(help);
    }

    /**
     * Formats a countdown: 45 gives "45 сек", and 125 gives "2 мин 5 сек" because 125/60 is 2 and
     * 125%60 is 5; any negative input returns "скоро".
     */
    private static String formatTime(long seconds) {
        if (seconds < 0) return "скоро";
        if (seconds < 60) return seconds + " сек";
        long min = seconds / 60;
        long sec = seconds % 60;
        return min + " мин " + sec + " сек";
    }
}
