import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.ButtonName;
import org.microemu.device.j2se.J2SEDeviceButtonsHelper;
import org.microemu.device.j2se.J2SEInputMethod;

/** Starts the MIDlet in MicroEmulator inside the test's JVM and drives it as a player does. */
final class Phone {
    static File home;

    /** Starts the MIDlet on a new record store. */
    static SnookerMidlet start() throws Exception {
        home = Files.createTempDirectory("phone").toFile();
        return restart();
    }

    /** Starts the MIDlet again on the same record store; the previous one's game loop is ended. */
    static SnookerMidlet restart() throws Exception {
        if (SnookerMidlet.instance != null) set("thread", null);
        System.setProperty("user.home", home.getPath());
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system",
                "--rms", "file", "SnookerMidlet"});
        return SnookerMidlet.instance;
    }

    static SnookerCanvas canvas() {
        return (SnookerCanvas) of(SnookerMidlet.instance, "canvas");
    }

    static Object of(Object target, String name) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static Object get(String name) {
        return of(canvas(), name);
    }

    static int num(String name) {
        return ((Number) get(name)).intValue();
    }

    static void set(String name, Object value) {
        try {
            Field f = SnookerCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            if (f.getType() == byte.class) value = Byte.valueOf(((Number) value).byteValue());
            f.set(canvas(), value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static Object call(String name, Object... args) {
        try {
            for (Method m : SnookerCanvas.class.getDeclaredMethods()) {
                if (!m.getName().equals(name) || m.getParameterCount() != args.length) continue;
                m.setAccessible(true);
                return m.invoke(canvas(), args);
            }
            throw new NoSuchMethodException(name);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static Ball[] balls() {
        return (Ball[]) get("balls");
    }

    /** Ends the game loop so that fields can be arranged; thaw() starts it again. */
    static void freeze() throws InterruptedException {
        set("thread", null);
        Thread.sleep(150);
    }

    static void thaw() {
        call("startThread");
    }

    static J2SEInputMethod input() {
        return (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
    }

    /** Presses and holds a key for a few frames, then lets it go. */
    static void key(ButtonName name) throws InterruptedException {
        input().buttonPressed(J2SEDeviceButtonsHelper.getButton(name), '\0');
        Thread.sleep(150);
        input().buttonReleased(J2SEDeviceButtonsHelper.getButton(name), '\0');
        Thread.sleep(100);
    }

    static void tap(int x, int y) throws InterruptedException {
        input().pointerPressed(x, y);
        input().pointerReleased(x, y);
        Thread.sleep(150);
    }

    static boolean waitFor(long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** From the main menu, Play and then game 0 (8-ball), 1 (9-ball) or 2 (snooker). */
    static void play(int game) throws Exception {
        key(ButtonName.SELECT);
        if (!waitFor(2000, () -> num("screenState") == 1)) throw new AssertionError("no game menu");
        for (int i = 0; i < game; i++) key(ButtonName.DOWN);
        key(ButtonName.SELECT);
        if (!waitFor(2000, () -> num("screenState") == 2)) throw new AssertionError("no table");
    }

    /** Takes a ball off the table, as a potted ball ends up. */
    static void remove(int... indices) {
        for (int i : indices) {
            balls()[i].value = -30;
            balls()[i].moving = false;
        }
    }

    static void place(int index, int x, int y) {
        Ball b = balls()[index];
        b.x = b.originX = x;
        b.y = b.originY = y;
    }

    /** Puts the cue ball at (x, y) aimed at angle for the player's shot after the break. */
    static void aim(int x, int y, int angle) throws Exception {
        freeze();
        place(0, x, y);
        set("breakDone", true);
        set("subState", 0);
        set("aimMode", 2);
        set("strokeTicks", 0);
        set("aimAngle", angle);
    }

    /** Lets the game run and strikes with FIRE once the power meter reads from min to max. */
    static void strike(int min, int max) throws Exception {
        thaw();
        if (!waitFor(5000, () -> num("shotPower") >= min && num("shotPower") <= max))
            throw new AssertionError("the power meter did not swing");
        key(ButtonName.SELECT);
    }

    /** Waits until the balls of the shot have stopped and the shot was judged. */
    static void settle() throws Exception {
        waitFor(3000, () -> num("aimMode") <= 1);
        if (!waitFor(20000, () -> num("aimMode") > 1 || num("subState") != 0))
            throw new AssertionError("the balls did not stop");
    }

    /** The player's shot that pots ball index straight into the left middle pocket. */
    static void pot(int index) throws Exception {
        place(index, 92, 159);
        aim(140, 159, 180);
        strike(50, 70);
        settle();
    }

    /** Waits for the main menu after the splash. */
    static void toMenu() throws Exception {
        if (!waitFor(15000, () -> num("screenState") == 0 && num("subState") == 1))
            throw new AssertionError("the main menu did not come");
    }
}
