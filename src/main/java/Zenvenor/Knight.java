/*
 * A piece that jumps like a chess knight on a 10 by 10 int board and writes its mark into the cell
 * it occupies. checkMove classifies one target cell. canMove, randomMove and findHints try the
 * eight offsets and check the 0-9 bounds themselves before asking checkMove. randomMove, getTarget
 * and findHints pass results through the shared GameCanvas.target array, and the moving methods
 * also adjust GameCanvas.bonus and the counters.
 */
package Zenvenor;

import java.util.Random;

final class Knight {
    int row;
    int col;
    /**
     * Value written into every cell this piece occupies or marks; checkMove compares occupied
     * targets against it.
     */
    int mark;
    int turnSlot;
    int moveCount = 0;
    int undoCount = 0;
    int jumpCount = 0;
    int hintCount = 0;
    int pieceIndex = 0;
    boolean paused = false;
    boolean visible = true;
    int playerId;

    int[] knightOffsets = new int[16];

    {
        // Eight (row, column) jump pairs: direction d uses entries 2d and 2d+1, so direction 0 is
        // one row down in index, two columns left.
        knightOffsets[0] = -1; knightOffsets[1] = -2; knightOffsets[2] = 1; knightOffsets[3] = -2;
        knightOffsets[4] = -2; knightOffsets[5] = -1; knightOffsets[6] = 2; knightOffsets[7] = -1;
        knightOffsets[8] = -2; knightOffsets[9] = 1; knightOffsets[10] = 2; knightOffsets[11] = 1;
        knightOffsets[12] = -1; knightOffsets[13] = 2; knightOffsets[14] = 1; knightOffsets[15] = 2;
    }

    /**
     * Unlike moveTo and step, this does not clear the previous cell; it costs one bonus point.
     */
    final boolean place(int row, int col, int[][] board) {
        this.row = row;
        this.col = col;
        board[row][col] = this.mark;
        GameCanvas.bonus--;
        return true;
    }

    // Returns 1 for an illegal jump, 3 for an empty cell, 2 for a cell of another mark and 0 otherwise.
    final int checkMove(int toRow, int toCol, int[][] board) {
        boolean valid = false;
        // The checks below accept only distances (1, 2) and (2, 1); for example from (4,4) the
        // cell (5,6) passes, while (6,6) fails at the dr == 2 test. No bounds check is made here,
        // so callers must keep targets within 0-9.
        int dr = Math.abs(toRow - this.row);
        int dc = Math.abs(toCol - this.col);

        if (dr == 0 && dc == 0) return 1;
        if (dr == 1) {
            if (dc == 2) {
                valid = true;
            } else return 1;
        }
        if (dc == 1) {
            if (dr == 2) {
                valid = true;
            } else return 1;
        }
        if (dr == 2) {
            if (dc == 1) {
                valid = true;
            } else return 1;
        }
        if (dc == 2) {
            if (dr == 1) {
                valid = true;
            } else return 1;
        }
        if (!valid) return 1;

        int cellValue = board[toRow][toCol];
        if (cellValue == 0) return 3;
        // So 0 results for a cell holding 1, this piece's own mark or a negative value.
        if (cellValue > 1 && cellValue != this.mark) return 2;
        return 0;
    }

    final boolean canMove(int[][] board) {
        boolean result = false;
        int curRow = this.row;
        int curCol = this.col;

        // Stops at the first in-bounds jump that checkMove scores 0; result is reset on each pass,
        // so only the pass that breaks counts.
        for (int i = 0; i <= 7; i++) {
            result = false;
            boolean outOfBounds = false;
            int dr = knightOffsets[i * 2];
            int dc = knightOffsets[i * 2 + 1];
            if (curRow + dr > 9 || curRow + dr < 0) {
                outOfBounds = true;
            }
            if (curCol + dc > 9 || curCol + dc < 0) {
                outOfBounds = true;
            }
            if (!outOfBounds) {
                int rc = checkMove(curRow + dr, curCol + dc, board);
                if (rc == 0) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Loops until a random direction gives checkMove 0, so it returns only when canMove is true.
     * The result is the shared GameCanvas.target array, overwritten by the next randomMove or
     * getTarget.
     */
    final int[] randomMove(int[][] board) {
        Random rng = new Random();
        do {
            boolean outOfBounds = false;
            // The remainder lies in -7..7, so its absolute value is a direction from 0 to 7; a new
            // Random is made on each call.
            int dir = Math.abs(rng.nextInt() % 8);
            int idx = dir * 2;
            int offsetRow = knightOffsets[idx];
            int offsetCol = knightOffsets[idx + 1];
            if (this.row + offsetRow > 9 || this.row + offsetRow < 0) {
                outOfBounds = true;
            }
            if (this.col + offsetCol > 9 || this.col + offsetCol < 0) {
                outOfBounds = true;
            }
            if (!outOfBounds) {
                int rc = checkMove(this.row + offsetRow, this.col + offsetCol, board);
                if (rc == 0) {
                    GameCanvas.target[0] = this.row + offsetRow;
                    GameCanvas.target[1] = this.col + offsetCol;
                    return GameCanvas.target;
                }
            }
        } while (true);
    }

    /**
     * No bounds check is made, so the target can lie off the board; findHints allows for this.
     */
    final int[] getTarget(int dir) {
        int offsetRow = knightOffsets[dir * 2];
        int offsetCol = knightOffsets[dir * 2 + 1];
        GameCanvas.target[0] = this.row + offsetRow;
        GameCanvas.target[1] = this.col + offsetCol;
        return GameCanvas.target;
    }

    /**
     * Writes each direction whose target lies on the board and gets 0 from checkMove into moves as
     * row, column pairs in direction order, so moves needs room for 16 values.
     * GameCanvas.turnCount becomes the index of the last filled pair, or -1 when there is none or
     * canMove is false; the return value is always 0.
     */
    final int findHints(int[][] board, int[] moves) {
        int count = 0;
        if (canMove(board)) {
            for (int dir = 0; dir <= 7; dir++) {
                // spareMove then refers to the same array as target.
                GameCanvas.spareMove = getTarget(dir);
                if (GameCanvas.spareMove[0] <= 9 && GameCanvas.spareMove[0] >= 0) {
                    if (GameCanvas.spareMove[1] <= 9 && GameCanvas.spareMove[1] >= 0) {
                        int rc = checkMove(GameCanvas.spareMove[0], GameCanvas.spareMove[1], board);
                        if (rc == 0) {
                            moves[count * 2] = GameCanvas.spareMove[0];
                            moves[count * 2 + 1] = GameCanvas.spareMove[1];
                            count++;
                        }
                    }
                }
            }
        }
        GameCanvas.turnCount = count - 1;
        return 0;
    }

    final int moveTo(int toRow, int toCol, int[][] board) {
        // Clears the old cell to 0 before marking the new one, counts the jump in both moveCount
        // and jumpCount, and costs one bonus point.
        board[this.row][this.col] = 0;
        this.row = toRow;
        this.col = toCol;
        board[this.row][this.col] = this.mark;
        this.moveCount++;
        this.jumpCount++;
        GameCanvas.bonus--;
        return 0;
    }

    final int step(int toRow, int toCol, int[][] board) {
        // Same board update as moveTo, with no counters and no bonus change.
        board[this.row][this.col] = 0;
        this.row = toRow;
        this.col = toCol;
        board[this.row][this.col] = this.mark;
        return 0;
    }

    final int markCell(int markRow, int markCol, int[][] board) {
        // Marks any cell without moving the piece or clearing its current cell.
        board[markRow][markCol] = this.mark;
        return 0;
    }
}
