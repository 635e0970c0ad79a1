package net.mcreator.miecraft;

import java.util.concurrent.atomic.AtomicLong;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

/**
 * Реестр потоков-таймеров, привязанных к сессии сервера.
 * Потоки из {@link #spawn(String, Runnable)} помечаются сессией и завершаются, не вызывая
 * тела, если сервер выключается ({@link #isActive()} == false) или сессия сменилась.
 */
@EventBusSubscriber(modid = "miecraft")
public class NullTimerRegistry {
    private static final AtomicLong SESSION = new AtomicLong(0L);
    private static volatile boolean active = false;

    private NullTimerRegistry() {}

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // Bumping the counter makes every thread spawned in an earlier session skip its body, even
        // one that has not started yet.
        SESSION.incrementAndGet();
        active = true;
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Affects only bodies not yet begun; a running body is not interrupted.
        active = false;
    }

    public static boolean isActive() {
        return active;
    }

    /**
     * Создаёт и сразу запускает демон-поток, который выполняет тело только если
     * реестр активен и сессия с момента создания не сменилась.
     */
    public static Thread spawn(String name, Runnable body) {
        long sessionAtSpawn = SESSION.get();
        Thread thread = new Thread(() -> {
            // Checked once when the thread starts; a body that loops or sleeps must recheck
            // isActive() itself.
            if (SESSION.get() != sessionAtSpawn || !active) {
                return;
            }
            body.run();
        }, name);
        // A daemon thread does not keep the JVM alive after the server stops.
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

}
