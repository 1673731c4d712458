/*
 * Generates a 9 by 7 and an 11 by 11 maze and checks each grid: rows of the given width and count,
 * a wall border, tile 6 at (1,1), tile 7 at the cell diagonally inside the far corner, only wall
 * or tiles 1 to 3 elsewhere, and every open cell reachable from (1,1).
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MazeGeneratorTest {

    @Test
    void mazesKeepTheRulesTheGameRestsOn() {
        int[][] sizes = {{9, 7}, {11, 11}};
        for (int[] size : sizes) {
            int width = size[0], height = size[1];
            int[][] grid = MazeGenerator.generate(width, height);
            String name = width + "x" + height;
            // The grid is indexed [row][col], so its outer length is the height.
            assertEquals(height, grid.length, name);

            boolean[][] reached = new boolean[height][width];
            // Marks every open cell connected to the start before the cells are checked.
            reach(grid, reached, 1, 1);
            for (int row = 0; row < height; row++) {
                assertEquals(width, grid[row].length, name);
                for (int col = 0; col < width; col++) {
                    int tile = grid[row][col];
                    String cell = name + " at col " + col + ", row " + row;
                    boolean wall = tile == 4 || tile == 5;
                    if (row == 0 || col == 0 || row == height - 1 || col == width - 1) {
                        assertTrue(wall, cell + " is border, not wall: " + tile);
                    } else if (col == 1 && row == 1) {
                        assertEquals(6, tile, cell);
                    } else if (col == width - 2 && row == height - 2) {
                        assertEquals(7, tile, cell);
                    } else {
                        assertTrue(wall || tile >= 1 && tile <= 3, cell + " holds " + tile);
                    }
                    assertTrue(wall || reached[row][col], cell + " is open but unreachable");
                }
            }
        }
    }

    private static void reach(int[][] grid, boolean[][] reached, int col, int row) {
        int tile = grid[row][col];
        // Walls stop the fill, and the wall border keeps it inside the grid; a reached cell is not
        // entered again, so the recursion ends.
        if (reached[row][col] || tile == 4 || tile == 5) {
            return;
        }
        reached[row][col] = true;
        reach(grid, reached, col + 1, row);
        reach(grid, reached, col - 1, row);
        reach(grid, reached, col, row + 1);
        reach(grid, reached, col, row - 1);
    }
}
