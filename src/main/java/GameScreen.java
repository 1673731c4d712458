/*
 * Runs the maze game on its own thread. The constructor loads the images and the footstep sound,
 * builds an 11x11 maze layer and starts run. Each tick of run moves the hero at most one tile from
 * polled key states and undoes moves onto wall tiles 4 or 5. On the door tile 7 it calls nextGate,
 * which shows a gate banner, swaps in a maze two tiles larger per side up to 25x25 and returns the
 * hero to (1,1). render centers the view on the hero above a 40-pixel status bar.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * หน้าจอเล่นเกม เดินในเขาวงกต
 */
public final class GameScreen extends GameCanvas implements Runnable {

    /**
     * Volatile because RPGTest.destroyApp clears it on another thread and the game loop reads it.
     */
    volatile boolean running;
    private TiledLayer mapLayer;
    private LayerManager layers;
    private int screenWidth;
    private int screenHeight;
    /**
     * Starts on column 1, row 2, which is always floor because MazeGenerator's first carve from
     * (1,1) runs down through it.
     */
    private int playerCol = 1;
    private int playerRow = 2;
    private Image tileset;
    private Sprite hero;
    private int frame = 0;
    private int gateNumber;
    private long startTime;
    private Player footstep;
    private int mazeCols;
    private int mazeRows;

    /**
     * วาง Elements ทั้งหมดบนหน้าจอ
     */
    public GameScreen() throws IOException, MediaException {
        // Passing true suppresses key events, so movement is read only by polling getKeyStates in
        // run.
        super(true);

        screenWidth = getWidth();
        screenHeight = getHeight();

        tileset = Image.createImage("/map.png");
        Image heroImage = Image.createImage("/hero.png");
        hero = new Sprite(heroImage, 32, 32);
        footstep = Manager.createPlayer(getClass().getResourceAsStream("footstep.wav"),
                "audio/x-wav");

        layers = new LayerManager();

        // The hero is appended before any maze layer, so it keeps index 0 and is painted above
        // each map that buildMaze appends later.
        layers.append(hero);

        mazeCols = 11;
        mazeRows = 11;

        // Sizes stay odd, so MazeGenerator carves only inner cells, the outer ring stays wall and
        // the hero can never step off the grid.
        buildMaze(mazeCols, mazeRows);

        gateNumber = 1;
        running = true;

        startTime = System.currentTimeMillis();
        Thread t = new Thread(this);
        t.start();
    }

    private void buildMaze(int width, int height) {
        mapLayer = new TiledLayer(width, height, tileset, 32, 32);

        int[][] map = MazeGenerator.generate(width, height);

        for (int i = 0; i < map.length; i++) {
            for (int j = 0; j < map[i].length; j++) {
                // The generator returns rows first, while setCell takes column then row, hence the
                // swapped indexes.
                mapLayer.setCell(j, i, map[i][j]);
            }
        }

        layers.append(mapLayer);
    }

    /**
     * ประมวลผลขณะที่เกมยังทำงาน
     */
    public final void run() {
        Graphics g = getGraphics();
        while (running) {
            long frameStart = System.currentTimeMillis();

            frame = (frame + 1) % 2;
            hero.setFrame(frame);

            int gameKeyStates = getKeyStates();

            int oldCol = playerCol;
            int oldRow = playerRow;

            // Only one direction is taken per tick, checked in the order left, right, up, down.
            if ((gameKeyStates & LEFT_PRESSED) != 0) {
                playerCol -= 1;
            } else if ((gameKeyStates & RIGHT_PRESSED) != 0) {
                playerCol += 1;
            } else if ((gameKeyStates & UP_PRESSED) != 0) {
                playerRow -= 1;
            } else if ((gameKeyStates & DOWN_PRESSED) != 0) {
                playerRow += 1;
            }

            int tile = mapLayer.getCell(playerCol, playerRow);

            // The old cell is restored, and because tile keeps the wall value, the gate check
            // below cannot fire on this tick.
            if (tile == 4 || tile == 5) {
                playerCol = oldCol;
                playerRow = oldRow;
            }
            hero.setPosition(playerCol * 32, playerRow * 32);

            if (tile == 7) {
                nextGate();   // ผ่านประตูนี้ไป
            }
            render(g);   // วาดหน้าจอเกม

            int elapsedTime = (int) (System.currentTimeMillis() - frameStart);

            // Pads each tick to 200 ms; for example, 50 ms of work sleeps 150 ms. An interrupt
            // ends the loop.
            if (elapsedTime < 200) {
                try {
                    Thread.sleep(200 - elapsedTime);
                } catch (InterruptedException ex) {
                    running = false;
                }
            }
        }
    }

    /**
     * ข้ามเป็นประตูระดับภารกิจต่อไป
     */
    private void nextGate() {
        Graphics g = getGraphics();
        render(g);   // วาดหน้าจอเกม

        // nextGate runs on the game thread, so the loop stalls for about two seconds of pauses
        // here and below. Sound or sleep failures are ignored.
        try {
            footstep.start();
            Thread.sleep(1000);
        } catch (Exception ex) {
        }

        gateNumber++;

        g.setColor(0, 0, 0);  // กำหนดลงบนสี black
        g.fillRect(0, 0, screenWidth, screenHeight);

        Font font = Font.getFont(Font.FACE_SYSTEM,
                Font.STYLE_BOLD, Font.SIZE_LARGE);

        g.setColor(255, 255, 255);
        g.drawRect(50, 100, screenWidth - 100, screenHeight - 200);

        g.setFont(font);
        g.drawString("[ Gate " + gateNumber + " ]", screenWidth / 2, 135,
                Graphics.BOTTOM | Graphics.HCENTER);

        flushGraphics();
        try {
            Thread.sleep(1000);
        } catch (Exception ex) {
        }

        layers.remove(mapLayer);

        // Growth stops at 25 (11, 13, ... 25), which keeps every size odd.
        if (mazeCols < 25) {
            mazeCols += 2;
            mazeRows += 2;
        }

        buildMaze(mazeCols, mazeRows);

        playerCol = 1;
        playerRow = 1;
    }

    /**
     * วาดแผนที่ ตัวละคร และแถบสถานะลงบนหน้าจอ
     */
    private void render(Graphics g) {
        // Centers the hero's tile in the map area above the status bar; with width 240 and column
        // 5, viewX is 160 - 104 = 56, putting the hero at screen x 104.
        int viewX = (playerCol * 32 - (screenWidth - 32) / 2);
        int viewY = (playerRow * 32 - (screenHeight - 40 - 32) / 2);

        layers.setViewWindow(viewX, viewY, screenWidth, screenHeight - 40);

        g.setColor(0, 0, 0);   // กำหนดลงบนสี black
        g.fillRect(0, 0, screenWidth, screenHeight);
        layers.paint(g, 0, 0);

        g.setColor(255, 255, 255);  // กำหนดลงบนสี ขาว
        g.fillRect(0, screenHeight - 40, screenWidth, 40);

        g.setColor(0, 0, 0);  // กำหนดลงบนสี black
        // Counts from construction, not from the start of the current gate.
        int elapsedTime = (int) (System.currentTimeMillis() - startTime);
        elapsedTime /= 1000;
        g.drawString("Gate " + gateNumber + " : " + mazeCols + "x" + mazeRows,
                screenWidth / 2, screenHeight - 20, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString("" + elapsedTime + " Second",
                screenWidth / 2, screenHeight - 5, Graphics.BOTTOM | Graphics.HCENTER);

        flushGraphics();
    }
}
