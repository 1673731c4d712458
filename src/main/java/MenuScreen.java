import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * แสดงเมนูหลักของเกม
 */
public final class MenuScreen extends Canvas {

    private Image background;  // ภาพพื้นหลัง
    /**
     * Ranges over 0..items.length-1 and wraps at both ends.
     */
    private int selectedIndex = 0;  // ดัชนีเกี่ยวกับ items ที่เลือก
    private RPGTest midlet;
    private String[] items = new String[10];  // เก็บข้อความเมนูหลัก
    private final Font font;  // font สำหรับแสดงข้อความลงบนหน้าจอ
    private String label;  // ข้อความที่จะใช้สำหรับ drawString  

    // ตำแหน่งเริ่มต้นบนสุดของ เลือกเมนูที 1, ระยะห่างเมนู ระหว่างรายการ
    private int labelX, labelY, topOffset, lineSpacing;

    /**
     * Public and static because RPGTest's More command opens the same address.
     */
    public static String siteUrl = "http://home.example";  // url สำหรับ menu More  

    /**
     * สร้าง screen ของเมนูหลัก
     */
    public MenuScreen(RPGTest midlet) {
        // Full-screen mode is set before any size is read, so getWidth reflects the whole screen.
        setFullScreenMode(true);  // กำหนดใช้หน้าที่แสดงผลเต็มจอ

        this.midlet = midlet;
        try {
            // If loading fails, background stays null, and the menu is drawn without it.
            background = Image.createImage("/menubg.png");
        } catch (IOException e) {
        }

        // กำหนด Item ให้ menu screen
        items[0] = "Start Game";
        items[1] = "More Game / Application";
        items[2] = "Chat";
        items[3] = "Music / MP3";
        items[4] = "+18";
        items[5] = "Social";
        items[6] = "Free Wap Site";
        items[7] = "Picture Voting";
        items[8] = "More";
        items[9] = "Quit";

        // Screens narrower than 240 get a smaller font and tighter spacing. Only on these screens
        // is the background scaled, to screen width, keeping its aspect ratio.
        if (getWidth() < 240) {  // ในจอที่กว้างน้อยกว่า 240
            font = Font.getFont(Font.FACE_PROPORTIONAL,
                    Font.STYLE_PLAIN,
                    Font.SIZE_SMALL);

            labelX = 7;
            topOffset = 5;
            lineSpacing = 18;

            if (background != null) {
                // ปรับขนาดกว้าง สูง background ให้เหมาะสมกับหน้าจอ
                int width = background.getWidth(), height = background.getHeight();
                int newWidth = getWidth();  // วัดค่ากว้าง screen
                // A worked example: a 240x320 image on a 176-pixel screen becomes 176 by
                // 320*176/240 = 234.
                int newHeight = height * newWidth / width;  // ปรับรูปให้ตรงกับค่ากว้าง screen

                background = scaleImage(background, newWidth, newHeight);
            }
        } else {  // ในจอที่กว้างตั้งแต่ 240
            font = Font.getFont(Font.FACE_PROPORTIONAL,
                    Font.STYLE_PLAIN,
                    Font.SIZE_MEDIUM);  // กำหนด font
            labelX = 7;  // ระยะห่างจากมุมซ้าย
            topOffset = 15;  // ตำแหน่งบนสุดข้อความเมนูแรก
            lineSpacing = 25;  // ระยะห่างแนวตั้งระหว่างเมนู
        }
    }

    /**
     * วาดหน้าจอ MenuScreen
     */
    protected final void paint(Graphics g) {
        if (background != null) {
            g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);  // วาดภาพ background ใน menuScreen
        }
        g.setColor(0xffffff);  // กำหนดสี font เป็น สีขาว
        g.setFont(font);  // กำหนด font
        for (int i = 0; i < items.length; ++i) {
            if (i == selectedIndex) {
                g.setColor(0xffd700);  // กำหนดสี font ที่ถูกเลือก เป็น สีเหลือง
            } else {
                g.setColor(0xffffff);  // กำหนดสี font ที่ไม่เลือก เป็น สีขาว
            }
            label = items[i];  // ข้อความของ Mneu Item
            // Item i is drawn at (i+1)*lineSpacing+topOffset. On a wide screen that gives 40 for
            // the first item and 265 for the tenth, so all ten items need about 290 pixels of
            // height.
            labelY = (i + 1) * lineSpacing + topOffset;  // ตำแหน่งบนสุดของข้อความเมนูหลักรายการ
            g.drawString(label, labelX, labelY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * สั่งการเมื่อผู้เล่นการกดปุ่ม Key
     * 
     @param   keyCode Key Code ของ Key ที่ถูก Press
     */
    protected final void keyPressed(int keyCode) {
        // Keys are mapped through game actions, so the arrow keys and the number keys both
        // navigate.
        switch (this.getGameAction(keyCode)) {
            case UP:
                selectedIndex--;  // กำหนด Item ให้เป็น ตัวก่อนหน้า
                if (selectedIndex < 0) {
                    selectedIndex = items.length - 1;
                }
                break;

            case DOWN:
                selectedIndex++;  // กำหนด Item ให้เป็น ตัวถัดไป
                if (selectedIndex > items.length - 1) {
                    selectedIndex = 0;  // ถ้าสูงสุดให้ = 0
                }
                break;

            case FIRE:
                // Each case number matches its index in items; reordering items means changing
                // these cases too.
                switch (selectedIndex) {  // ดัชนีของเมนูรายการ ที่กำลังเลือกอยู่
                    case 0:  // เมนูรายการแรก
                        midlet.StartTheGame();
                        break;

                    case 1:  // เมนูรายการที่ 2
                        try {
                            midlet.platformRequest("http://more.example");  // เรียกดูเว็บ
                        } catch (ConnectionNotFoundException e) {
                        }
                        break;

                    case 2:  // เมนูรายการที่ 3
                        try {
                            midlet.platformRequest("http://chat.example");  // เรียกดูเว็บ
                        } catch (ConnectionNotFoundException e) {
                        }
                        break;
                    case 3:  // เมนูรายการที่ 4
                        try {
                            midlet.platformRequest("http://music.example");  // เรียกดูเว็บ
                        } catch (ConnectionNotFoundException e) {
                        }
                        break;
                    case 4:  // เมนูรายการที่ 5
                        try {
                            midlet.platformRequest("http://adult.example");  // เรียกดูเว็บ
                        } catch (ConnectionNotFoundException e) {
                        }
                        break;
                    case 5:  // เมนูรายการที่ 6
                        try {
                            midlet.platformRequest("http://social.example");  // เรียกดูเว็บ
                        } catch (ConnectionNotFoundException e) {
                        }
                        break;
                    case 6:  // เมนูรายการที่ 7
                        try {
                            midlet.platformRequest("http://site.example");  // เรียกดูเว็บ
                        } catch (ConnectionNotFoundException e) {
                        }
                        break;
                    case 7:  // เมนูรายการที่ 8
                        try {
                            midlet.platformRequest("http://voting.example");  // เรียกดูเว็บ
                        } catch (ConnectionNotFoundException e) {
                        }
                        break;
                    case 8:  // เมนูรายการ More
                        try {
                            midlet.platformRequest(siteUrl);  // เรียกดูเว็บ
                        } catch (ConnectionNotFoundException e) {
                        }
                        break;
                    case 9:  // เมนูรายการสุดท้าย
                        // destroyApp is called first so the game thread stops before
                        // notifyDestroyed.
                        midlet.destroyApp(true);
                        midlet.notifyDestroyed();
                        break;
                }
                break;
        }
        // The menu repaints after every key, including keys that change nothing.
        repaint();  // วาด เมนูหลัก ใหม่ เพื่อแสดงการเปลี่ยนแปลง
    }

    /** 
     * ปรับขนาดภาพให้เหมาะสมสำหรับเอาไจของเครื่อง
     * 
     * @return ภาพที่ถูกปรับขนาดแล้ว
     */
    private static Image scaleImage(Image image, int width, int height) {

        int currentWidth = image.getWidth();
        int currentHeight = image.getHeight();

        // The pixels are in row-major order, with scanlength equal to the source width.
        int[] input = new int[currentHeight * currentWidth];
        image.getRGB(input, 0, currentWidth, 0, 0, currentWidth, currentHeight); // Gets RGB values for given size

        int output[] = new int[width * height];        // Output size
        int a = 0, b = 0;

        for (a = 0; a < height; a++) {
            // Nearest-neighbour sampling: output row a reads source row a*srcH/height. The product
            // can overflow int only for very large images.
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
