import java.util.Random;
import java.util.Vector;

/**
 * ใช้สร้าง maze (ตำหราวังคดเคี้ยว)
 */
public final class MazeGenerator {

    /**
     * The generator's state is static and shared across calls, so generate must not run on two
     * threads at once.
     */
    private static int mazeWidth;
    private static int mazeHeight;
    private static int[][] grid;
    private static Random random =
            new Random(System.currentTimeMillis());

    /**
     * สร้าง generateMaze
     * 
     * @param   width   ความกว้าง Maze
     * @param   height  ความสูง Maze
     */
    public static int[][] generate(int width, int height) {
        // กำหนดขนาดความกว้าง และ สูง Maze
        mazeWidth = width;
        // The width and height should be odd and at least 5: carving moves two cells at a time
        // from (1,1), and the end check looks for (width-2, height-2).
        mazeHeight = height;
        
        // สร้าง array ขนาด mapSize
        grid = new int[mazeHeight][mazeWidth];

        // กำหนดค่าเริ่มต้นให้ทุกช่องเป็น 0
        for (int row = 0; row < mazeHeight; row++) {
            for (int col = 0; col < mazeWidth; col++) {
                grid[row][col] = 0;
            }
        }

        // ตำแหน่งจุดเริ่มต้น
        grid[1][1] = 1;
        // Carving starts by stepping down from (1,1), so grid[3][1] and grid[2][1] are opened
        // first.
        carve(1, 1, 0, 1);  // สั่งสร้าง maze หลัก
        
        // กำหนดรูป tile ให้แต่ละช่อง
        for (int row = 0; row < mazeHeight; row++) {
            for (int col = 0; col < mazeWidth; col++) {
                if (grid[row][col] == 0) {
                    // Uncarved cells become tile 4 or 5, which GameScreen treats as walls.
                    grid[row][col] = Math.abs(random.nextInt()) % 2 + 4;  // ให้รูป wall
                } else {
                    // Carved cells become floor tile 1, 2 or 3.
                    grid[row][col] = Math.abs(random.nextInt()) % 3 + 1;  // ให้รูป floor
                }
            }
        }
        // Tile 6 is written last, so the start cell keeps this tile after the random tiling.
        grid[1][1] = 6;  // ตำแหน่ง ผู้เล่น
        grid[mazeHeight - 2][mazeWidth - 2] = 7;  // ตำแหน่ง ประตู
        return grid;
    }

    /** 
     * ใช้ สร้าง Maze (เขาว์วงกต) เมื่อวงกตสร้างเสร็จจะได้เท่ากับ 1 
     */
    private static void carve(int x, int y, int vx, int vy) {
        // ใช้ค่า x,y,vx,vy เดินไป 2 ตำแหน่ง เพื่อตรวจสอบความเหมาะสม
        int x2 = x + (vx << 1);
        // The move is doubled so that only odd cells are room cells, and the cell between them
        // becomes the passage.
        int y2 = y + (vy << 1);
        
        // ตรวจสอบ ทิศที่เหมาะสมไม่ให้หลุดออกนอก map
        if (x2 >= 0 && x2 < mazeWidth && y2 >= 0 && y2 < mazeHeight) {
            // ถ้าผ่านการตรวจสอบ แต่ พบ flag ว่าขุดไปแล้ว ให้ออก
            if (grid[y2][x2] == 1) {
                // A room that is already open stops this branch, which keeps the maze a tree with
                // no loops.
                return;
            }
            
            // แทรก flag ว่าขุดไปแล้ว
            grid[y2][x2] = 1;
            grid[y + vy][x + vx] = 1;
            // Reaching the gate cell ends this branch, so the gate is a dead end with no passages
            // beyond it.
            if (x2 == mazeWidth - 2 && y2 == mazeHeight - 2) {
                return;
            }
            
            // All four directions are tried in random order, giving a randomized depth-first
            // search. The recursion depth grows with the maze area.
            Vector directions = new Vector();
            for (int i = 0; i < 4; i++) {
                directions.addElement(new Integer(i));
            }
            
            // ตรวจสอบ ทิศ แบบ สุ่ม มั่วซั่ว 
            while (!directions.isEmpty()) {
                // random.nextInt() can be negative; Math.abs keeps the index in range, except for
                // Integer.MIN_VALUE, whose abs is still negative.
                int i = Math.abs(random.nextInt()) % directions.size();
                int direction = ((Integer) directions.elementAt(i)).intValue();
                directions.removeElementAt(i);
                switch (direction) {
                    case 0:
                        carve(x2, y2, 1, 0);
                        break;
                    case 1:
                        carve(x2, y2, -1, 0);
                        break;
                    case 2:
                        carve(x2, y2, 0, 1);
                        break;
                    case 3:
                        carve(x2, y2, 0, -1);
                        break;
                }
            }
        }
    }
}
