import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs one MIDlet in the headless emulator and reaches the state its canvases keep. */
final class Emulator {
    static MIDlet midlet;

    static MIDlet start(String name) throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", name});
        for (int i = 0; i < 100 && (midlet = MIDletBridge.getCurrentMIDlet()) == null; i++) {
            Thread.sleep(50);
        }
        await(Displayable.class);
        return midlet;
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** The current screen once it is that screen or of that type, or whatever shows after 8 s. */
    static Displayable await(Object screenOrType) throws InterruptedException {
        for (int i = 0; i < 160 && current() != screenOrType
                && !(screenOrType instanceof Class && ((Class<?>) screenOrType).isInstance(current())); i++) {
            Thread.sleep(50);
        }
        return current();
    }

    /** Opens the main menu, moves the selection down to item and chooses it with key. */
    static void choose(int item, int key) throws Exception {
        ((BaseMIDlet) midlet).backToMenu();
        MainMenuCanvas menu = (MainMenuCanvas) await(MainMenuCanvas.class);
        while ((Integer) get(menu, "selected") != item) {
            menu.keyPressed(Canvas.KEY_NUM8);
        }
        menu.keyPressed(key);
    }

    /** Opens help from the main menu with key, reads each topic's alert, then goes Back. */
    static String[] helpTexts(int key) throws Exception {
        choose(2, key);
        HelpMenu help = (HelpMenu) await(HelpMenu.class);
        String[] texts = new String[help.size()];
        for (int i = 0; i < texts.length; i++) {
            select(help, i, help);
            texts[i] = ((Alert) await(Alert.class)).getString();
        }
        help.commandAction((Command) get(help, "backCommand"), help);
        return texts;
    }

    /** Selects an item of a list as its select key does. */
    static void select(List list, int index, CommandListener listener) {
        list.setSelectedIndex(index, true);
        listener.commandAction(List.SELECT_COMMAND, list);
    }

    /** The phone suspends and resumes the MIDlet over the game, then over the menu. */
    static void suspendAndResume(Class<?> gameType) throws Exception {
        BaseMIDlet base = (BaseMIDlet) midlet;
        MIDletAccess phone = MIDletBridge.getMIDletAccess(midlet);
        base.restartGame();
        Displayable game = await(gameType);
        phone.pauseApp();
        assertNull(get(game, "thread"));
        phone.startApp();
        assertTrue(((Thread) get(game, "thread")).isAlive());
        phone.pauseApp();
        base.backToMenu();
        await(MainMenuCanvas.class);
        phone.startApp();
        assertNull(get(game, "thread"));
        assertSame(base.mainMenu, await(MainMenuCanvas.class));
    }

    static Object get(Object owner, String name) throws Exception {
        return field(owner, name).get(owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner, value);
    }

    /** Runs a canvas's own frame method, as its game loop would. */
    static void step(Object canvas, String frameMethod, int frames) throws Exception {
        Method method = canvas.getClass().getDeclaredMethod(frameMethod);
        method.setAccessible(true);
        for (int i = 0; i < frames; i++) {
            method.invoke(canvas);
        }
    }

    private static Field field(Object owner, String name) throws Exception {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
