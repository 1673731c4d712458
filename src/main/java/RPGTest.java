import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.MediaException;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point; it moves the display from the splash screen to the menu and then to the
 * game, and it handles the Exit and More commands of the game screen.
 */
public class RPGTest extends MIDlet implements CommandListener {

    private Display display = Display.getDisplay(this);
    private GameScreen gameScreen;
    private MenuScreen menuScreen;

    /** 
     * เมื่อเริ่มต้นโปรแกรม
     */
    public void startApp() {
        display.setCurrent(new SplashScreen(this));   // แสดง
    }

    /** 
     * เมื่อพัก
     */
    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        if (gameScreen != null) {
            // Clearing this flag ends the game thread's loop after its current frame, so the
            // thread stops once the app is destroyed.
            gameScreen.running = false;  // หยุดการทำงาน gameScreen
        }
    }

    /**
     * ประมวลผล events การคลิกจาก gameScreen
     * 
     * @param   command       ที่ถูกสร้าง event
     * @param   displayable   object ของ screen ที่สร้าง event
     */
    public void commandAction(Command command, Displayable displayable) {
        // Exit returns to the menu and leaves gameScreen and its thread alive, so a later Start
        // Game reuses the same maze and timer.
        if (command.getCommandType() == Command.EXIT) {  // กดปุ่ม Exit ออกจาก game
            display.setCurrent(menuScreen);  // กลับสู่หน้าเมนูหลัก
        } else if (command.getCommandType() == Command.SCREEN) {
            try {
                // A failed request is ignored, so the player stays on the game screen.
                platformRequest(MenuScreen.siteUrl);  // เรียกดูเว็บ
            } catch (ConnectionNotFoundException ex) {
            }
        }
    }

    /**
     * เริ่มต้นเกม
     */
    public void StartTheGame() {
        // The game screen is built only once; if the constructor throws, an alert shows the error
        // over the menu, and gameScreen stays null and is retried on the next call.
        try {
            // สร้าง object gameScreen สำหรับ game
            if (gameScreen == null) {
                gameScreen = new GameScreen();  // create a game screen
                // Both commands route to commandAction, which tells them apart by command type
                // rather than by label.
                gameScreen.addCommand(new Command("Exit", Command.EXIT, 0));
                gameScreen.addCommand(new Command("More", Command.SCREEN, 0));
                gameScreen.setCommandListener(this);
            }
        } catch (IOException e) {
            display.setCurrent(new Alert("Error", e.toString(), null, AlertType.ERROR), menuScreen);
            return;
        } catch (MediaException e) {
            display.setCurrent(new Alert("Error", e.toString(), null, AlertType.ERROR), menuScreen);
            return;
        }
        // กำหนด game screen เป็น object ที่แสดง ณ ปัจจุบัน
        display.setCurrent(gameScreen);
    }

    /**
     * จบการแสดงหน้าจอของ Splash screen
     */
    public void splashScreenDone() {
        // สร้าง object menuScreen 
        menuScreen = new MenuScreen(this);
        // กำหนด menuScreen เป็น object ที่แสดง ณ ปัจจุบัน
        display.setCurrent(menuScreen);
    }
}
