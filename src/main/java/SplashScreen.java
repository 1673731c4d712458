import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * ภาพหน้ารับ ก่อนรายการแรกของเมนูหลัก
 * 
 */
public final class SplashScreen extends Canvas implements Runnable {

    private final RPGTest midlet;
    private Image splash;
    /**
     * Volatile because the timer thread and the key event thread both check it.
     */
    private volatile boolean done = false;

    /**
     * สร้างภาพ SplashScreen
     */
    public SplashScreen(RPGTest midlet) {
        this.midlet = midlet;

        setFullScreenMode(true);

        try {
            splash = Image.createImage("/splash.png");

            // ปรับขนาดภาพให้พอดีกับความกว้างของหน้าจอ
            int width = splash.getWidth(), height = splash.getHeight();
            int newWidth = width, newHeight = height;
            if (width > getWidth()) {
                newWidth = getWidth();
                newHeight = height * newWidth / width;
            }

            if (newWidth != width || newHeight != height) {
                // ปรับรูปให้ตรงกับค่ากว้าง screen
                splash = scaleImage(splash, newWidth, newHeight);
            }

            // สร้าง thread managetSplashScreen
            Thread t = new Thread(this);
            // A second thread is also started below, so two timers run. finish's done flag keeps
            // splashScreenDone from running twice on a normal path.
            t.start();
        } catch (IOException e) {
        }
        // สร้าง thread managetSplashScreen
        new Thread(this).start();
    }

    /**
     * thread ที่จัดการ SplashScreen
     */
    public final void run() {
        synchronized (this) {
            try {
                // รอ 3000 milisecond
                this.wait(3000);
            } catch (InterruptedException e) {
            }
            finish();
        }
    }

    /**
     * แสดงหน้า SplashScreen
     */
    public final void paint(Graphics g) {
        int w = getWidth(), h = getHeight();
        g.setColor(0); // สี Black
        g.fillRect(0, 0, w, h);

        // If loading failed, splash is null and only the black fill shows.
        if (splash != null) {
            g.drawImage(splash, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * เมื่อมีการกดปุ่ม ให้ exit จาก splash screen
     */
    public final synchronized void keyPressed(int keyCode) {
        // Synchronized like run, so a key press and the timer cannot both pass the done check.
        finish();
    }

    /**
     * SpashScreen ภาพแรกจบการแสดงตำแหน่ง
     */
    private void finish() {
        // Guards against a second call from the other thread or a later key press, which would
        // create another MenuScreen.
        if (!done) {
            done = true;
            midlet.splashScreenDone();
        }
    }

    /** 
     * ปรับขนาดภาพให้เหมาะสมสำหรับเอาไจของเครื่อง
     * 
     * @return  ภาพที่ถูกปรับขนาดแล้ว
     */
    private static Image scaleImage(Image image, int width, int height) {

        int currentWidth = image.getWidth();
        int currentHeight = image.getHeight();

        int[] input = new int[currentHeight * currentWidth];
        image.getRGB(input, 0, currentWidth, 0, 0, currentWidth, currentHeight); // Gets RGB values for given size

        int output[] = new int[width * height];        // Output size
        int a = 0, b = 0;

        for (a = 0; a < height; a++) {
            // Nearest-neighbour row sampling: output row a reads source row a*srcH/height.
            int inputRowStart = (a * currentHeight / height) * currentWidth;  // Scale input value to output value
            int outputRowStart = a * width;
            for (b = 0; b < width; b++) {
                output[outputRowStart + b] = input[inputRowStart + (b * currentWidth / width)];
            }
        }
        // Create a new image with the new pixel values
        return Image.createRGBImage(output, width, height, true);
    }
}
