/*
 * Drives RPGTest end to end: each test launches the MIDlet headlessly, waits for its splash
 * screen, then feeds key presses and command actions through the emulator's display access and
 * polls until the expected screen or state appears. Game state is read from GameScreen's private
 * fields by reflection, and the addresses the device is asked to open are gathered by a message
 * listener into a shared list.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.game.TiledLayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.device.ui.CommandUI;

/**
 * Starts RPGTest in MicroEmulator's headless mode, in this JVM, and works it through the display
 * as the phone's keys and soft keys would.
 */
class MIDletTest {

    /** The addresses that the MIDlet asked the device to open, as the emulator reports them. */
    private static final List<String> requests = new CopyOnWriteArrayList<>();

    static {
        // Keeps the text after the last space of every message; copy-on-write lets a listener call
        // on another thread overlap the test's reads.
        Message.addListener((level, title, text, thrown) ->
                requests.add(text.substring(text.lastIndexOf(' ') + 1)));
    }

    @BeforeEach
    void start() {
        // The system class loader lets the instanceof checks and casts below see the MIDlet's own
        // classes.
        Headless.main(new String[] {"--appclassloader", "system", "RPGTest"});
        await("splash screen", 2000, () -> current() instanceof SplashScreen);
    }

    @AfterEach
    void stop() {
        // A test that quit the MIDlet leaves no RPGTest current, so nothing is destroyed twice.
        if (MIDletBridge.getCurrentMIDlet() instanceof RPGTest) {
            MIDletBridge.notifyDestroyed();
        }
    }

    @Test
    void splashGivesWayToTheMenuOnAKeyAndByItsTimer() throws InterruptedException {
        press(Canvas.LEFT);
        await("menu after a key", 1000, () -> current() instanceof MenuScreen);

        // Restarted with no key pressed: the splash must still show 1.5 s in and give way to the
        // menu within 3 s more.
        stop();
        start();
        Thread.sleep(1500);
        assertTrue(current() instanceof SplashScreen);
        await("menu by the timer", 3000, () -> current() instanceof MenuScreen);
    }

    @Test
    void upAndDownMoveTheSelectionAndWrapAtBothEnds() {
        toMenu();
        // The selection starts on Start Game, so UP from the first item wraps to the last.
        press(Canvas.UP);  // Quit
        press(Canvas.UP);  // More
        assertRequest(MenuScreen.siteUrl, () -> press(Canvas.FIRE));
        // DOWN from the last item wraps to the first.
        press(Canvas.DOWN);  // Quit
        press(Canvas.DOWN);  // Start Game
        press(Canvas.DOWN);  // More Game / Application
        assertRequest("http://more.example", () -> press(Canvas.FIRE));
    }

    @Test
    void startGameShowsTheGameWithExitAndMore() {
        startGame();
        assertEquals(Command.EXIT, command("Exit").getCommandType());
        assertEquals(Command.SCREEN, command("More").getCommandType());
    }

    @Test
    void theHeroMovesStopsAtWallsAndTheGateLeadsToALargerMaze() throws InterruptedException {
        GameScreen game = startGame();
        // The first maze is gate 1, 11 by 11 cells, with the hero at column 1, row 2.
        assertEquals(Arrays.asList(1, 11, 11), Arrays.asList(field(game, "gateNumber"),
                field(game, "mazeCols"), field(game, "mazeRows")));
        assertEquals(Arrays.asList(1, 2), cell(game));
        press(Canvas.LEFT);  // column 0 is the border wall
        // Gives the game time to move the hero, had the wall not stopped it.
        Thread.sleep(600);
        assertEquals(Arrays.asList(1, 2), cell(game));
        press(Canvas.UP);
        await("hero one cell up", 1000, () -> cell(game).equals(Arrays.asList(1, 1)));

        List<List<Integer>> path = new ArrayList<>();
        // The first path entry is the hero's own cell (1,1), so the walk starts from the second.
        assertTrue(pathToTheGate((TiledLayer) field(game, "mapLayer"), 1, 1, path));
        for (List<Integer> next : path.subList(1, path.size())) {
            List<Integer> at = cell(game);
            // Neighbouring path cells differ by one in one coordinate, so this picks the one key
            // that steps there.
            press(next.get(0) < at.get(0) ? Canvas.LEFT : next.get(0) > at.get(0) ? Canvas.RIGHT
                    : next.get(1) < at.get(1) ? Canvas.UP : Canvas.DOWN);
            await("hero at " + next, 1000, () -> cell(game).equals(next));
        }
        // Reaching the gate loads gate 2, two cells larger each way, with the hero back at (1,1).
        await("gate 2", 4000, () -> Arrays.asList(2, 13, 13).equals(Arrays.asList(
                field(game, "gateNumber"), field(game, "mazeCols"), field(game, "mazeRows"))));
        assertEquals(Arrays.asList(1, 1), cell(game));
    }

    @Test
    void exitGoesBackToTheMenuAndStartGameResumesTheSameGame() {
        GameScreen game = startGame();
        // Exit goes straight to the display's command handler rather than through a soft key.
        display().commandAction(command("Exit"), game);
        await("menu", 1000, () -> current() instanceof MenuScreen);
        press(Canvas.FIRE);
        await("game", 1000, () -> current() instanceof GameScreen);
        // The same GameScreen object returns, so the game was kept, not rebuilt.
        assertSame(game, current());
    }

    @Test
    void moreAsksTheDeviceForTheSite() {
        GameScreen game = startGame();
        assertRequest(MenuScreen.siteUrl, () -> display().commandAction(command("More"), game));
    }

    @Test
    void menuItemsAskTheDeviceForTheirAddresses() {
        toMenu();
        // Each DOWN moves one item on from Start Game; the last address is the item before Quit,
        // as in the wrap test.
        for (String url : new String[] {"http://more.example", "http://chat.example",
                "http://music.example", "http://adult.example", "http://social.example",
                "http://site.example", "http://voting.example", MenuScreen.siteUrl}) {
            press(Canvas.DOWN);
            assertRequest(url, () -> press(Canvas.FIRE));
        }
    }

    @Test
    void quitEndsTheGameThreadAndDestroysTheMIDlet() {
        GameScreen game = startGame();
        display().commandAction(command("Exit"), game);
        await("menu", 1000, () -> current() instanceof MenuScreen);
        // Leaving for the menu keeps the game thread alive.
        assertTrue(gameThreadRuns());
        press(Canvas.UP);  // Quit
        press(Canvas.FIRE);
        await("MIDlet destroyed", 1000, () -> !(MIDletBridge.getCurrentMIDlet() instanceof RPGTest));
        await("game thread ended", 1000, () -> !gameThreadRuns());
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    private static Displayable current() {
        return display().getCurrent();
    }

    /** Presses and releases the device's key for a game action on the current screen. */
    private static void press(int action) {
        DisplayAccess display = display();
        // getKeyCode maps the game action to this device's key code; the current screen must be a
        // Canvas.
        int key = ((Canvas) display.getCurrent()).getKeyCode(action);
        display.keyPressed(key);
        display.keyReleased(key);
    }

    private static void toMenu() {
        press(Canvas.FIRE);
        await("menu", 1000, () -> current() instanceof MenuScreen);
    }

    private static GameScreen startGame() {
        toMenu();
        press(Canvas.FIRE);
        await("game", 2000, () -> current() instanceof GameScreen);
        return (GameScreen) current();
    }

    private static Command command(String label) {
        // A label not among the current screen's commands fails the test.
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            if (((CommandUI) ui).getCommand().getLabel().equals(label)) {
                return ((CommandUI) ui).getCommand();
            }
        }
        throw new AssertionError("no command " + label);
    }

    /** Does the action, and checks that it makes the device open url, and only that. */
    private static void assertRequest(String url, Runnable action) {
        // Clearing drops earlier requests; waiting for the first and then comparing the whole list
        // also fails on any extra request made by then.
        requests.clear();
        action.run();
        await("request for " + url, 2000, () -> !requests.isEmpty());
        assertEquals(Collections.singletonList(url), requests);
    }

    private static boolean gameThreadRuns() {
        // Any live thread with GameScreen.run on its stack counts, found by class and method name
        // alone.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals("GameScreen") && frame.getMethodName().equals("run")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static List<Integer> cell(GameScreen game) {
        return Arrays.asList((Integer) field(game, "playerCol"), (Integer) field(game, "playerRow"));
    }

    /**
     * Adds to path the cells from (col,row) to the gate tile through cells that are not wall, and
     * says whether it found them; the maze has no loops, so a path that does not cross itself is
     * the way.
     */
    private static boolean pathToTheGate(TiledLayer map, int col, int row, List<List<Integer>> path) {
        int tile = map.getCell(col, row);
        List<Integer> cell = Arrays.asList(col, row);
        // Tiles 4 and 5 are wall, and the wall border keeps the neighbours inside the layer;
        // visited cells are refused so the search cannot loop.
        if (tile == 4 || tile == 5 || path.contains(cell)) {
            return false;
        }
        path.add(cell);
        // Tile 7 ends the search; otherwise right, left, down and up are tried in turn.
        if (tile == 7 || pathToTheGate(map, col + 1, row, path) || pathToTheGate(map, col - 1, row, path)
                || pathToTheGate(map, col, row + 1, path) || pathToTheGate(map, col, row - 1, path)) {
            return true;
        }
        // A dead end takes this cell back off, so path holds only the successful route.
        path.remove(path.size() - 1);
        return false;
    }

    private static Object field(Object owner, String name) {
        try {
            // Only fields declared on the runtime class itself are found; setAccessible lets
            // private ones be read.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void await(String what, long millis, BooleanSupplier done) {
        long end = System.currentTimeMillis() + millis;
        // A condition already true returns at once; otherwise it is polled every 20 ms until it
        // holds or millis pass, failing with the description.
        while (!done.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "no " + what + " within " + millis + " ms");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
