/*
 * Draws every screen of the game, including logos, title, menus, help text, dialogs, the 10 by 10
 * board and the score tables, onto a 176 by 208 pixel canvas. gameScene is the only entry point
 * shown. It stores the Graphics it receives in GameCanvas.offscreenGraphics and picks a branch
 * from GameCanvas.state. States of 20 and above then also pass through drawCurrentScreen. Every
 * private helper draws through that shared offscreenGraphics, so gameScene must set it before any
 * helper runs. Most layout comes from GameCanvas fields and from fontRenderer string indexes. The
 * results screen also writes the standings into GameCanvas.statistics and saves them, and the
 * stats screen reads them back.
 */
package Zenvenor;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Rysowanie całego interfejsu
final class ScreenRenderer{
    /**
     * textWidth, lineSpacing, label and toggleText are scratch values that each draw call
     * overwrites before use. They carry nothing from one frame to the next.
     */
    int textWidth = 0;
    int lineSpacing = 0;
    String label;
    String toggleText;
    /**
     * With offsetX 4 and the extra 4 px each cell adds, column c starts at x = 8 + 16c. With
     * offsetY 29, less 1, row r starts at y = 32 + 16r.
     */
    int offsetX = 4; // offset planszy w osi X
    int offsetY = 29; // offset planszy w osi Y
    /**
     * highlightCol and highlightRow hold the current hint pair inside the hint loops only.
     */
    private int highlightCol;
    private int highlightRow;
    /**
     * cellX and cellY are shared scratch for the board loops and the hint loop. Each loop
     * recomputes them for every cell before use.
     */
    int cellX;
    int cellY;

    // Rysowanie komend klawiszy funkcyjnych na dole ekranu
    private static void drawSoftKeys(boolean leftEnabled, boolean rightEnabled, int leftCommandIndex, int rightCommandIndex) {
        // The left command is drawn in the span x 7 to 88 with the last argument 1. The right
        // command is drawn in 88 to 169 with 2. Both sit at y = 208 - cursorOffsetX, and a false
        // flag leaves that side blank.
        if (leftEnabled) {
            GameCanvas.fontRenderer.drawLine(GameCanvas.offscreenGraphics, leftCommandIndex, 7, 88, 208 - GameCanvas.cursorOffsetX, 1);
        }

        if (rightEnabled) {
            GameCanvas.fontRenderer.drawLine(GameCanvas.offscreenGraphics, rightCommandIndex, 88, 169, 208 - GameCanvas.cursorOffsetX, 2);
        }
    }

    // Rysowanie ekranów menu
    private void drawMenuEntries() {
        // Image 14 is painted over the full screen first, so every menu redraw replaces what was
        // drawn before.
        GameCanvas.offscreenGraphics.drawImage(GameCanvas.images[14], 0, 0, 0);
        // Menu z tytułem nad listą opcji
        if (GameCanvas.menuFlags[GameCanvas.menu / 10] == 1){
           // The title string sits 9 entries past the menu's first option. For menu 20 the options
           // start at string 57 and the title is string 66.
           label = GameCanvas.fontRenderer.getString(37 + GameCanvas.menu + 9);
           textWidth = GameCanvas.fontRenderer.stringWidth(label);
           GameCanvas.fontRenderer.drawString(GameCanvas.offscreenGraphics, label, 88 - textWidth / 2,
                                                               (GameCanvas.cellSize * 0 + GameCanvas.boardOriginY) + GameCanvas.cellSize * 0);
           // The bar is hidden in states 23, 24 and 25 and while pauseSubmenu is 1. Here it sits
           // at row 2 + selection, because the options start two rows below the title.
           if (!(GameCanvas.state == 24 || GameCanvas.state == 25 || GameCanvas.state == 23 || GameCanvas.pauseSubmenu == 1))
               GameCanvas.offscreenGraphics.drawImage(GameCanvas.images[22], 88 - GameCanvas.panelWidth / 2,
                                                                    (GameCanvas.cellSize * 2 + GameCanvas.boardOriginY) + GameCanvas.cellSize * GameCanvas.selection - 2, 0);
           // Opcje menu
           int i = 0;
           // menu / 10 selects both the size and the title flag, so menus 20 to 29 share
           // menuSizes[2] and menuFlags[2].
           while (i < GameCanvas.menuSizes[GameCanvas.menu / 10]){
                 label = GameCanvas.fontRenderer.getString(37 + GameCanvas.menu + i + 0);
                 textWidth = GameCanvas.fontRenderer.stringWidth(label);
                 GameCanvas.fontRenderer.drawString(GameCanvas.offscreenGraphics, label, 88 - textWidth / 2,
                                     ((GameCanvas.cellSize * 0 + GameCanvas.boardOriginY) + GameCanvas.cellSize * i) + GameCanvas.cellSize * 2);
                 i++;
           }
        } else {
           // Without a title the options start at row 0, so the bar sits at row selection.
           if (!(GameCanvas.state == 24 || GameCanvas.state == 25 || GameCanvas.state == 23 || GameCanvas.pauseSubmenu == 1))
              GameCanvas.offscreenGraphics.drawImage(GameCanvas.images[22], 88 - GameCanvas.panelWidth / 2,
                                                   GameCanvas.boardOriginY + GameCanvas.cellSize * GameCanvas.selection - 2, 0);
          // Opcje menu
          int j = 0;
          while (j < GameCanvas.menuSizes[GameCanvas.menu / 10]){
               label = GameCanvas.fontRenderer.getString(37 + GameCanvas.menu + j + 0);
               // Stan przełącznika dla pozycji 20
               if (GameCanvas.menu + j == 20) {
                      // Global item 20 gets a toggle value drawn right-aligned at the panel's
                      // right edge, less 4 px, less the width of image 4, less iconOffset. soundOn
                      // chooses string 6 with iconOffset 2, or string 7 with -1, so the two words
                      // end 3 px apart.
                      int iconOffset;
                      if (GameCanvas.soundOn){
                           toggleText = GameCanvas.fontRenderer.getString(6);
                           iconOffset = 2;
                      }
                      else {
                           toggleText = GameCanvas.fontRenderer.getString(7);
                           iconOffset = -1;
                      }
                      GameCanvas.fontRenderer.drawString(GameCanvas.offscreenGraphics, toggleText,
                        88 + GameCanvas.panelWidth / 2 - 4 - GameCanvas.images[4].getWidth() - iconOffset - GameCanvas.fontRenderer.stringWidth(toggleText),
                             (GameCanvas.cellSize * 0 + GameCanvas.boardOriginY) + GameCanvas.cellSize * j + 0);
               }
               // Stan przełącznika podpowiedzi ruchu (pozycja 21)
               if (GameCanvas.menu + j == 21){
                      // Global item 21 uses the same layout as item 20, with hintsOn deciding
                      // between string 6 and string 7.
                      int iconOffset;
                      if (GameCanvas.hintsOn){
                           toggleText = GameCanvas.fontRenderer.getString(6);
                           iconOffset = 2;
                      }
                      else {
                           toggleText = GameCanvas.fontRenderer.getString(7);
                           iconOffset = -1;
                      }
                      GameCanvas.fontRenderer.drawString(GameCanvas.offscreenGraphics, toggleText,
                        88 + GameCanvas.panelWidth / 2 - 4 - GameCanvas.images[4].getWidth() - iconOffset - GameCanvas.fontRenderer.stringWidth(toggleText),
                             (GameCanvas.cellSize * 0 + GameCanvas.boardOriginY) + GameCanvas.cellSize * j);
               }
               textWidth = GameCanvas.fontRenderer.stringWidth(label);
               // Ikona przy pozycji 22
               if (GameCanvas.menu + j == 22){
                  // The y here is fixed at row 2, not row j. It lands on item 22's own row only
                  // when menu is 20.
                  int iconY = GameCanvas.boardOriginY + GameCanvas.cellSize * 2 + GameCanvas.cellSize/4;
                  GameCanvas.offscreenGraphics.drawImage(GameCanvas.images[4], 88 + GameCanvas.panelWidth / 2 - 2 - 4 - GameCanvas.images[4].getWidth() - GameCanvas.images[17].getHeight() - 6, iconY - 4, 0);
               }
               // Ikona przy pozycji 23
               if (GameCanvas.menu + j == 23){
                  // This icon's y is fixed at row 3, which matches item 23's row only when menu is
                  // 20.
                  int iconY = GameCanvas.boardOriginY + GameCanvas.cellSize * 3 + GameCanvas.cellSize/4;
                  GameCanvas.offscreenGraphics.drawImage(GameCanvas.images[23], 88 + GameCanvas.panelWidth / 2 - 6 - GameCanvas.images[23].getWidth() - GameCanvas.images[17].getHeight() - 6, iconY - 4, 0);
               }
               // W podmenu 20-25 etykieta ze spacją na początku i dwukropkiem, wyrównana do lewej
               if (GameCanvas.menu >= 20 && GameCanvas.menu <= 25)
                    GameCanvas.fontRenderer.drawString(GameCanvas.offscreenGraphics, " " + label + ":", 88 - GameCanvas.panelWidth / 2 + 4 - 3,
                                                            (GameCanvas.cellSize * 0 + GameCanvas.boardOriginY) + GameCanvas.cellSize * j);
               else
                    GameCanvas.fontRenderer.drawString(GameCanvas.offscreenGraphics, label, 88 - textWidth / 2,
                                        (GameCanvas.cellSize * 0 + GameCanvas.boardOriginY) + GameCanvas.cellSize * j);
               // Strzałki wyboru obok pozycji 20-23
               int resultLength = GameCanvas.fontRenderer.stringWidth(GameCanvas.fontRenderer.getString(6));
               // Images 17 and 18 flank the rows with global numbers 20 to 23. They are centred
               // vertically in lineHeight and then raised 3 px.
               if (GameCanvas.menu + j >= 20 && GameCanvas.menu + j <= 23){
                    // Image 17 sits left of the value column, offset by half the width of string 6
                    // plus the width of seven spaces. Image 18 ends 10 px inside the panel's right
                    // edge.
                    GameCanvas.offscreenGraphics.drawImage(GameCanvas.images[17],
                          88 + GameCanvas.panelWidth / 2 - 4 - 6 - 3 - resultLength / 2 - GameCanvas.fontRenderer.stringWidth("       "),
                          GameCanvas.boardOriginY + GameCanvas.cellSize * j - 1 + (GameCanvas.lineHeight - GameCanvas.images[17].getHeight()) / 2 + 1 - 3, 0);
                    GameCanvas.offscreenGraphics.drawImage(GameCanvas.images[18],
                          88 + GameCanvas.panelWidth / 2 - 4 - 6 - GameCanvas.images[18].getWidth(),
                          GameCanvas.boardOriginY + GameCanvas.cellSize * j - 1 + (GameCanvas.lineHeight - GameCanvas.images[18].getHeight()) / 2 + 1 - 3, 0);
               }
            j++;
          } // while
        }
    }

    // Rysowanie przewijanego tekstu
    private static void drawScrollList(int textIndex) {
        // The line count of the text decides whether the down arrow still shows, so the arrows
        // change with scroll on each redraw.
        int lineCount = GameCanvas.fontRenderer.getLineCount(textIndex);
        GameCanvas.offscreenGraphics.drawImage(GameCanvas.images[14], 0, 0, 0);
        if (GameCanvas.scroll != 0) // Rysuje górną strzałkę
            GameCanvas.offscreenGraphics.drawImage(GameCanvas.images[15], GameCanvas.arrowUpX, GameCanvas.arrowUpY, 0);
        // The down arrow shows while scroll is below lineCount - visibleLines - 4. With 20
        // lines and visibleLines 6, that covers offsets 0 to 9.
        if (GameCanvas.scroll < lineCount - GameCanvas.visibleLines - 4) // Rysuje dolną strzałkę
            GameCanvas.offscreenGraphics.drawImage(GameCanvas.images[16], GameCanvas.arrowDownX, GameCanvas.menuBottom + 3, 0);
        // The text wraps between padding and 176 - padding. scroll goes in the same argument slot
        // where the non-scrolling calls pass 0.
        if (textIndex != 28)
            GameCanvas.fontRenderer.drawWrapped(GameCanvas.offscreenGraphics, textIndex, GameCanvas.padding,
                                           176 - GameCanvas.padding, GameCanvas.menuOffset, GameCanvas.menuBottom + GameCanvas.verticalGap, GameCanvas.scroll, 0);
        else  // Tekst 28 zaczyna się od górnej krawędzi planszy
            GameCanvas.fontRenderer.drawWrapped(GameCanvas.offscreenGraphics, textIndex, GameCanvas.padding,
                                           176 - GameCanvas.padding, GameCanvas.boardOriginY, GameCanvas.menuBottom + GameCanvas.verticalGap, GameCanvas.scroll, 0);
    }

    // Rysowanie okna komunikatu (tryb 0) lub pytania (tryb 1) na całym ekranie
    private void drawDialog(String topLine, String bottomLine, int textOverlay) {
           // Only modes 0 and 1 draw. Any other textOverlay value leaves the screen untouched.
           switch (textOverlay) {
              case 0:
                 GameCanvas.offscreenGraphics.drawImage(GameCanvas.images[14], 0, 0, 0);
                 textWidth = GameCanvas.fontRenderer.stringWidth(topLine);
                 // Mode 0 centres the two lines around the screen's vertical middle of 104. The
                 // top line is cursorOffsetX above it and the bottom line cursorOffsetX below.
                 // Strings 23 and 24 go in the bottom corners, the right one ending 6 px from the
                 // edge.
                 GameCanvas.fontRenderer.drawString(GameCanvas.offscreenGraphics, topLine, 88 - textWidth / 2, 104 - GameCanvas.cursorOffsetX);
                 textWidth = GameCanvas.fontRenderer.stringWidth(bottomLine);
                 GameCanvas.fontRenderer.drawString(GameCanvas.offscreenGraphics, bottomLine, 88 - textWidth / 2, 104 + GameCanvas.cursorOffsetX);
                 GameCanvas.fontRenderer.drawString(GameCanvas.offscreenGraphics, GameCanvas.fontRenderer.getString(23), 6, 208 - GameCanvas.cursorOffsetX);
                 GameCanvas.fontRenderer.drawString(GameCanvas.offscreenGraphics, GameCanvas.fontRenderer.getString(24), 
                                                             176 - GameCanvas.fontRenderer.stringWidth(GameCanvas.fontRenderer.getString(24)) - 2 - 4, 208 - GameCanvas.cursorOffsetX);
                 break;
              case 1:
                 GameCanvas.offscreenGraphics.drawImage(GameCanvas.images[14], 0, 0, 0);
                 // Mode 1 ignores the strings passed in. It overwrites them with strings 2 and 3,
                 // centred around y 88 instead of 104.
                 topLine = GameCanvas.fontRenderer.getString(2);
                 textWidth = GameCanvas.fontRenderer.stringWidth(topLine);
                 GameCanvas.fontRenderer.drawString(GameCanvas.offscreenGraphics, topLine, 88 - textWidth / 2, 88 - GameCanvas.cursorOffsetX);
                 bottomLine = GameCanvas.fontRenderer.getString(3);
                 textWidth = GameCanvas.fontRenderer.stringWidth(bottomLine);
                 GameCanvas.fontRenderer.drawString(GameCanvas.offscreenGraphics, bottomLine, 88 - textWidth / 2, 88 + GameCanvas.cursorOffsetX);
                 break;
           } // switch
    }

    // Rysowanie tła planszy i pustych pól
    private void drawBoardGrid() {
        // Image 0 is the board background. The loop then lays an empty-cell tile (image 2) on
        // every one of the 100 cells, with rows in the outer loop and columns in the inner loop.
        GameCanvas.offscreenGraphics.drawImage(GameCanvas.images[0], 0, 0, 0);
        int i = 0;
        // Rysowanie wszystkich pól
        do {
           for (int j = 0; j < 10; j++){
               // For example, column 9 and row 9 give cellX 148 and cellY 148, so the tile is
               // drawn at (152, 176) after the offsets.
               cellX = 0 + j * 16 + 4;
               cellY = 0 + i * 16 + 4;
               GameCanvas.offscreenGraphics.drawImage(GameCanvas.images[2], cellX + offsetX, cellY + offsetY - 1, 0);
           }
        } while (++i < 10);
        // Ikona w prawym dolnym rogu podczas gry
        if (GameCanvas.state == 3)
            GameCanvas.offscreenGraphics.drawImage(GameCanvas.images[21],
                 176 - GameCanvas.images[21].getHeight() - 1 - 7,
                 208 - GameCanvas.images[21].getWidth() + 1, 0);
    }

    // Rysowanie zawartości pól planszy
    private void drawBoardPieces() {
        int j = 0;
        do {
           // i is the column and j the row, so board is read as board[column][row], matching the
           // hint and selection code.
           for (int i = 0; i < 10; i++) {
               cellX = 0 + i * 16 + 4;
               cellY = 0 + j * 16 + 4;
               // board is indexed [column][row]. Values outside 0 to 9 draw nothing, leaving what
               // was there before, which in gameScene is the grid tile.
               switch (GameCanvas.board[i][j]) {
                   case 0:
                       GameCanvas.offscreenGraphics.drawImage(GameCanvas.images[2], cellX + offsetX, cellY + offsetY - 1, 0);
                       break;
                   case 1:
                       // Value 1 uses image 1 at the tile's own position. Values 2 to 9 use image
                       // value + 2, shifted 1 px right and 1 px down, so value 5 draws image 7.
                       GameCanvas.offscreenGraphics.drawImage(GameCanvas.images[1], cellX + offsetX + 0, cellY + offsetY - 1, 0);
                       break;
                   case 2:
                       GameCanvas.offscreenGraphics.drawImage(GameCanvas.images[4], cellX + offsetX + 1, cellY + offsetY, 0);
                       break;
                   case 3:
                       GameCanvas.offscreenGraphics.drawImage(GameCanvas.images[5], cellX + offsetX + 1, cellY + offsetY, 0);
                       break;
                   case 4:
                       GameCanvas.offscreenGraphics.drawImage(GameCanvas.images[6], cellX + offsetX + 1, cellY + offsetY, 0);
                       break;
                   case 5:
                       GameCanvas.offscreenGraphics.drawImage(GameCanvas.images[7], cellX + offsetX + 1, cellY + offsetY, 0);
                       break;
                   case 6:
                       GameCanvas.offscreenGraphics.drawImage(GameCanvas.images[8], cellX + offsetX + 1, cellY + offsetY, 0);
                       break;
                   case 7:
                       GameCanvas.offscreenGraphics.drawImage(GameCanvas.images[9], cellX + offsetX + 1, cellY + offsetY, 0);
                       break;
                   case 8:
                       GameCanvas.offscreenGraphics.drawImage(GameCanvas.images[10], cellX + offsetX + 1, cellY + offsetY, 0);
                       break;
                   case 9:
                       GameCanvas.offscreenGraphics.drawImage(GameCanvas.images[11], cellX + offsetX + 1, cellY + offsetY, 0);
                       break;
               } //switch
           } // for
        } while (++j < 10);
    }

    // Rysowanie kursora
    private static void drawCursor() {
        // The cursor uses the absolute cursorX and cursorY kept in GameCanvas rather than a cell
        // index, so it is drawn last to stay on top of the cell beneath.
        GameCanvas.offscreenGraphics.drawImage(GameCanvas.images[3], GameCanvas.cursorX, GameCanvas.cursorY, 0);
    }

    // Rysowanie komórki gracza
    final void drawCell(Graphics graphics, int piece, int index) {
        // Współrzędne komórki gracza
        int row = GameCanvas.players[piece].row;
        // x is computed from the player's row field and y from its col field. The cursor test
        // below compares them with cursorCol and cursorRow in the same crossed order.
        int col = GameCanvas.players[piece].col;
        int x = 0 + row * 16 + 4;
        int y = (0 + col * 16) + 4;
        // Nothing is drawn outside state 3 or while showWait is set.
        if (GameCanvas.state == 3 && !GameCanvas.showWait){
           // Komórka pod kursorem: po niej rysowany jest kursor
           if (row == GameCanvas.cursorCol && col == GameCanvas.cursorRow){
              // When the player's cell is under the cursor, only index 4 or index 2 repaints the
              // cell. Any other index draws just the cursor over what is already there.
              if (index == 4)
                    graphics.drawImage(GameCanvas.images[4], x + offsetX + 1, y + offsetY, 0);
              if (index == 2)
                    graphics.drawImage(GameCanvas.images[2], x + offsetX, y + offsetY - 1, 0);
              graphics.drawImage(GameCanvas.images[3], GameCanvas.cursorX, GameCanvas.cursorY, 0);
           }
           // This test is the exact opposite of the one above, so each call takes only one of the
           // two branches. Off the cursor, the grid tile is always laid first. Any index other
           // than 2 then draws its image 1 px in and 1 px down.
           if (row != GameCanvas.cursorCol || col != GameCanvas.cursorRow){
              if (index == 2){
                 graphics.drawImage(GameCanvas.images[2], x + offsetX, y + offsetY - 1, 0);
              } else {
                 graphics.drawImage(GameCanvas.images[2], x + offsetX, y + offsetY - 1, 0);
                 graphics.drawImage(GameCanvas.images[index], x + offsetX + 1, y + offsetY, 0);
              }
           }
        }
    }

    // Rysowanie zaznaczonego pola
    private void drawSelection(Graphics graphics) {
        int selectedIcon = 0;
        // This maps the board value at the previous cursor cell to an image, using the same table
        // as drawBoardPieces (0 to image 2, 1 to image 1, 2 to 9 to image value + 2).
        switch (GameCanvas.board[GameCanvas.prevCol][GameCanvas.prevRow]) {
               case 0:
                   selectedIcon = 2;
                   break;
               case 1:
                   selectedIcon = 1;
                   break;
               case 2:
                   selectedIcon = 4;
                   break;
               case 3:
                   selectedIcon = 5;
                   break;
               case 4:
                   selectedIcon = 6;
                   break;
               case 5:
                   selectedIcon = 7;
                   break;
               case 6:
                   selectedIcon = 8;
                   break;
               case 7:
                   selectedIcon = 9;
                   break;
               case 8:
                   selectedIcon = 10;
                   break;
               case 9:
                   selectedIcon = 11;
                   break;
          }// switch
        // The tile goes at the saved cursor position, which erases the old cursor image before the
        // piece is redrawn there.
        graphics.drawImage(GameCanvas.images[2], GameCanvas.savedCursorX, GameCanvas.savedCursorY, 0);
        if (selectedIcon == 1)
            graphics.drawImage(GameCanvas.images[1], GameCanvas.savedCursorX + 0, GameCanvas.savedCursorY + 0, 0);
        // Image 2 is already down and image 1 was drawn at the tile origin, so only piece images
        // get the 1 px shift.
        if (selectedIcon != 2 && selectedIcon != 1)
            graphics.drawImage(GameCanvas.images[selectedIcon], GameCanvas.savedCursorX + 1, GameCanvas.savedCursorY + 1, 0);
        // Rysowanie ruchów podpowiedzi
        drawHighlightedCells(graphics);
        // The hints come before the cursor image, so the cursor always stays visible on top of a
        // highlighted cell.
        graphics.drawImage(GameCanvas.images[3], GameCanvas.cursorX, GameCanvas.cursorY, 0);
    }

    // Zielone podświetlenie pól z podpowiedzią ruchu
    private void drawMarkers(Graphics graphics) {
        // Hints show only outside tournament mode, while player 0 is visible, hints are on and it
        // is player 0's turn.
        if (!GameCanvas.tournament && GameCanvas.players[0].visible && GameCanvas.hintsOn && GameCanvas.currentPlayer == 0) {
            // The colour is set on offscreenGraphics while fillRect uses the parameter.
            // gameScene passes offscreenGraphics itself, so there both are the same object.
            GameCanvas.offscreenGraphics.setColor(0, 210, 0);
            // The loop is inclusive, so hints must hold turnCount + 1 column/row pairs, that
            // is 2 * (turnCount + 1) entries.
            for (int i = 0; i <= GameCanvas.turnCount; i++) {
                 highlightCol = GameCanvas.hints[i * 2];
                 highlightRow = GameCanvas.hints[i * 2 + 1];
                 // A hint at column 2, row 3 fills a 15 by 15 square at (40, 80). That is the same
                 // origin as the grid tile for that cell.
                 graphics.fillRect(1 + offsetX + 0 + 16 * highlightCol + 3, 1 + offsetY + 0 + 16 * highlightRow + 2, 15, 15);
            } //for
        } // if
    }

    // Zielone podświetlenie pól z podpowiedzią i odrysowanie ich zawartości
    private void drawHighlightedCells(Graphics graphics) {
        // The conditions match drawMarkers. Here the colour is set on the Graphics passed in, and
        // the cell is repainted afterwards.
        if (!GameCanvas.tournament && GameCanvas.players[0].visible && GameCanvas.hintsOn && GameCanvas.currentPlayer == 0) {
            graphics.setColor(0, 210, 0);
            for (int i = 0; i <= GameCanvas.turnCount; i++) {
                 highlightCol = GameCanvas.hints[i * 2];
                 highlightRow = GameCanvas.hints[i * 2 + 1];
                 graphics.fillRect(1 + offsetX + 0 + 16 * highlightCol + 3, 1 + offsetY + 0 + 16 * highlightRow + 2, 15, 15);
                 // Only empty cells (0) and value-1 cells are redrawn over the green. Cells
                 // holding pieces 2 to 9 keep the green square.
                 int element = GameCanvas.board[highlightCol][highlightRow];
                 cellX = 0 + highlightCol * 16 + 4;
                 cellY = (0 + highlightRow * 16) + 4;
                 switch (element) {
                        case 0:
                            graphics.drawImage(GameCanvas.images[2], cellX + offsetX, cellY + offsetY - 1, 0);
                            break;
                        case 1:
                            graphics.drawImage(GameCanvas.images[1], (cellX + offsetX) + 0, cellY + offsetY - 1, 0);
                            break;
                 } //switch
            } // for
        } //if
    }

    // Rysowanie wyśrodkowanego wiersza tekstu
    private void drawCenteredLine(String text, int lineIndex) {
        lineSpacing = GameCanvas.cellSize - 2;
        textWidth = GameCanvas.fontRenderer.stringWidth(text);
        GameCanvas.fontRenderer.drawString(GameCanvas.offscreenGraphics, text, 88 - textWidth / 2, GameCanvas.boardOriginY - GameCanvas.cursorOffsetX * 2 + lineSpacing * lineIndex);
    }

    // Rysowanie wiersza w klasyfikacji -> pozycja + nazwa + punkty
    private void drawRowLabels(String text1, String text2, String text3, int rowIndex) {
        // Each row has three columns: text1 in x 39 to 88, text2 from cursorOffsetX + 39 to 88,
        // both with mode 1, and text3 in 88 to 128 with mode 2. The y formula is the one
        // drawCenteredLine uses.
        lineSpacing = GameCanvas.cellSize - 2;
        textWidth = 0;
        GameCanvas.fontRenderer.drawAligned(GameCanvas.offscreenGraphics, text1, 39, 88,
                             GameCanvas.boardOriginY - GameCanvas.cursorOffsetX * 2 + lineSpacing * rowIndex, 1);
        textWidth = GameCanvas.cursorOffsetX;
        GameCanvas.fontRenderer.drawAligned(GameCanvas.offscreenGraphics, text2, textWidth + 4 + 35, 88,
                             GameCanvas.boardOriginY - GameCanvas.cursorOffsetX * 2 + lineSpacing * rowIndex, 1);
        GameCanvas.fontRenderer.drawAligned(GameCanvas.offscreenGraphics, text3, 88, 128,
                             GameCanvas.boardOriginY - GameCanvas.cursorOffsetX * 2 + lineSpacing * rowIndex, 2);
    }

    // Rysowanie ekranu klasyfikacji
    private void drawScoreScreen() {
        GameCanvas.offscreenGraphics.drawImage(GameCanvas.images[14], 0, 0, 0);
        GameCanvas.offscreenGraphics.setColor(255, 255, 255);
        // count numbers only the non-tied rows, so positions keep counting across the blank ones.
        // With roundTies 0, 1, 0, 0 the rows read "1.", " ", "2.", "3.".
        int count = 0;
        // Tryb turniejowy: z numerem rundy
        if (GameCanvas.tournament) {
            drawCenteredLine(GameCanvas.fontRenderer.getString(12) , 1);
            drawCenteredLine(GameCanvas.fontRenderer.getString(13) + " " + (GameCanvas.round + 1), 2);
            drawCenteredLine(GameCanvas.fontRenderer.getString(10) , 4);
            // Rysujemy klasyfikacje; przy remisie bez numeru pozycji
            for (int i = 0; i <= 3; i++) {
                   if (GameCanvas.roundTies[i] == 0) {
                        // rankedPlayers[i].playerId is the index into playerNames and moveCount is
                        // the value shown. Tournament rows begin on line 5 and single-game rows on
                        // line 4.
                        drawRowLabels(0 + (count + 1) + ".", GameCanvas.playerNames[GameCanvas.rankedPlayers[i].playerId], "" + GameCanvas.rankedPlayers[i].moveCount, 5 + i + (0));
                        count++;
                   } else {
                        drawRowLabels(" ", GameCanvas.playerNames[GameCanvas.rankedPlayers[i].playerId], "" + GameCanvas.rankedPlayers[i].moveCount, 5 + i + (0));
                   }
            }
        }
        // count is reset before the single-game block. The two blocks exclude each other, so the
        // numbering never carries over.
        count = 0;
        // Pojedyncza gra
        if (!GameCanvas.tournament) {
            drawCenteredLine(GameCanvas.fontRenderer.getString(8) , 1);
            drawCenteredLine(GameCanvas.fontRenderer.getString(10) , 3);
            // Klasyfikacje
            for (int i = 0; i <= 3; i++) {
                 if (GameCanvas.roundTies[i] == 0) {
                        drawRowLabels(0 + (count + 1) + ".", GameCanvas.playerNames[GameCanvas.rankedPlayers[i].playerId], "" + GameCanvas.rankedPlayers[i].moveCount, 4 + i);
                        count++;
                 } else {
                      drawRowLabels(" ", GameCanvas.playerNames[GameCanvas.rankedPlayers[i].playerId], "" + GameCanvas.rankedPlayers[i].moveCount, 4 + i);
                 }
            }
        }
        textWidth = GameCanvas.fontRenderer.stringWidth(GameCanvas.fontRenderer.getString(27));
        // Only the left soft key (command 27) is drawn here. The right index 25 is passed, but its
        // flag is false.
        drawSoftKeys(true, false, 27, 25);
    }

    // Rysowanie ekranu wyników -> komunikat + numer rundy + bieżąca klasyfikacja
    private void drawResultsScreen() {
        int i = 0;
        GameCanvas.offscreenGraphics.drawImage(GameCanvas.images[14], 0, 0, 0);
        GameCanvas.offscreenGraphics.setColor(255, 255, 255);
        drawCenteredLine(GameCanvas.fontRenderer.getString(12) , 1);
        // Before round 5, strings 14 and 15 are drawn with the round number itself. The tournament
        // view on the score screen shows round + 1 instead.
        if (GameCanvas.round < 5){
           drawCenteredLine(GameCanvas.fontRenderer.getString(14) + "" + (GameCanvas.round + 0) , 2);
           drawCenteredLine(GameCanvas.fontRenderer.getString(15) , 3);
        } else { // Koniec turnieju
           // At the end of the tournament, a top name equal to "Gracz" shows string 18, then
           // string 20 if newHighScore is set or string 19 if not. Any other top name gets strings
           // 12 and 17 followed by that name.
           if (GameCanvas.sortedNames[0] == "Gracz" && !GameCanvas.newHighScore) {
              drawCenteredLine(GameCanvas.fontRenderer.getString(18) , 2);
              drawCenteredLine(GameCanvas.fontRenderer.getString(19) , 3);
           }
           if (GameCanvas.sortedNames[0] == "Gracz" && GameCanvas.newHighScore) {
              drawCenteredLine(GameCanvas.fontRenderer.getString(18) , 2);
              drawCenteredLine(GameCanvas.fontRenderer.getString(20) , 3);
           }
           if (GameCanvas.sortedNames[0] != "Gracz") // Nazwa zwycięzcy
              drawCenteredLine(GameCanvas.fontRenderer.getString(12) + " " + GameCanvas.fontRenderer.getString(17) + " " + GameCanvas.sortedNames[0], 2);
        }
        // Klasyfikacje; każdy wiersz zapisywany jako trójka: pozycja (777 przy remisie), punkty, indeks gracza
        int count = 0;
        int j = 0;
        // Each row stores a triple: position or 777 for a tie, total, and player index. j advances
        // by 3 per row, so it ends at 12, and the round is then written to statistics[13], the
        // slot drawStatsScreen reads. statistics[12] is not written here.
        for (i = 0; i <= 3; i++) {
             if (GameCanvas.totalTies[i] == 0) {
                   drawRowLabels(0 + (count + 1) + ".", GameCanvas.sortedNames[i], "" + GameCanvas.sortedTotals[i], 5 + i);
                   GameCanvas.statistics[j + 0] = count + 1;
                   GameCanvas.statistics[j + 1] = GameCanvas.sortedTotals[i];
                   for (int j2 = 0; j2 <= 3; j2++) {
                          // The player index is found by comparing names with equals against all
                          // four playerNames. If two names match, the last one wins. If none
                          // matches, the slot keeps its previous value.
                          if (GameCanvas.sortedNames[i].equals(GameCanvas.playerNames[j2])) {
                                 GameCanvas.statistics[j + 2] = j2;
                          }
                   }
                   j += 3;
                   count++; // Następna pozycja
             } else {
                 drawRowLabels(" ", GameCanvas.sortedNames[i], "" + GameCanvas.sortedTotals[i], 5 + i);
                 GameCanvas.statistics[j + 0] = 777;
                 GameCanvas.statistics[j + 1] = GameCanvas.sortedTotals[i];
                 for (int k = 0; k <= 3; k++) {
                        if (GameCanvas.sortedNames[i].equals(GameCanvas.playerNames[k])) {
                               GameCanvas.statistics[j + 2] = k;
                        }
                 }
                 j += 3;
             }
        }
        // Numer rundy za klasyfikacją
        GameCanvas.statistics[j + 1] = GameCanvas.round;
        // Saving happens only while round is below 5, so this method does not save on the
        // final results screen.
        if (GameCanvas.round < 5){
           // The standings are saved under the record name "rs4" on every paint of this screen
           // while round is below 5, and the right soft key appears only then.
           GameCanvas.saveState(GameCanvas.statistics, "rs4");
           drawSoftKeys(true, true, 27, 25);
        } else
           drawSoftKeys(true, false, 27, 0);
    }

    // Rysowanie zapisanej klasyfikacji
    private void drawStatsScreen() {
        String itemText = "";
        GameCanvas.offscreenGraphics.drawImage(GameCanvas.images[14], 0, 0, 0);
        // When loadedRMS is false, wrapped text 32 is drawn at the board top instead of the table.
        if (GameCanvas.loadedRMS){
           drawCenteredLine(GameCanvas.fontRenderer.getString(14) + "" + GameCanvas.statistics[13], 2);
           drawCenteredLine(GameCanvas.fontRenderer.getString(15) , 3);
           int j = 0;
           for (int i = 0; i <= 3; i++) {
                for (int k = 0; k <= 3; k++) {
                     // 777 is the tie marker written by drawResultsScreen. It turns into a blank
                     // position so the row shows no number.
                     if (GameCanvas.statistics[j + 0] != 777)
                         itemText = "" + GameCanvas.statistics[j + 0] + ".";
                     else
                         itemText = " "; // Remis: bez numeru pozycji
                 } // for k
                 // statistics[j + 2] is used directly as an index into playerNames, so it must
                 // hold 0 to 3.
                 drawRowLabels(itemText, GameCanvas.playerNames[GameCanvas.statistics[j + 2]], "" + GameCanvas.statistics[j + 1], 5 + i);
                 j += 3;
            } // for i
        }
        else // Brak zapisanych danych
            GameCanvas.fontRenderer.drawWrapped(GameCanvas.offscreenGraphics, 32, GameCanvas.padding, 176 - GameCanvas.padding, GameCanvas.boardOriginY, GameCanvas.menuBottom + GameCanvas.verticalGap, 0, 0);
    }

    // Rysowanie cyfry wyciętej z paska cyfr
    private static void drawGlyphAt(int digit, int x, int y) {
        int offset = 0;
        for (int j = 1; j <= digit; j++) // 0(0) 1(13) 2(26) 3(39) 4(52) 5(65) 6(78) 7(91) 8(104) 9(117)
            offset += 13; // width of digit sprite offset from left
        // The clip limits drawing to one 13 by 18 digit cell. Image 20 is drawn shifted left by 13
        // * digit, so only that digit's slice shows. The clip is then reset to the full 176 by 208
        // screen.
        GameCanvas.offscreenGraphics.clipRect(x, y, 13, 18);
        GameCanvas.offscreenGraphics.drawImage(GameCanvas.images[20], 0 + x - offset, y, 0);
        GameCanvas.offscreenGraphics.setClip(0, 0, 176, 208);
    }

    /**
     * Draws a number as 13 px wide digit sprites starting at (x, y), padded to at least three
     * digits, so three digits span 39 px.
     */
    private void drawNumber(int scoreValue, int x, int y) {
        String scoreString = "";
        // Uzupełnienie zerami do trzech cyfr
        if (scoreValue < 100)
           scoreString = "0" + Integer.toString(scoreValue);
        // The checks run in this order so that a value under 10 overwrites the one-zero padding. 7
        // becomes "007", 42 becomes "042", and 100 or more is drawn as is, so 1234 uses four
        // digits.
        if (scoreValue < 10)
           scoreString = "00" + Integer.toString(scoreValue);
        if (scoreValue >= 100)
           scoreString = Integer.toString(scoreValue);
        // Rysowanie znak po znaku
        int drawX = x;
        // The 'E' appended to the end stops the loop, since the loop reads characters until it
        // finds it.
        scoreString += "E"; // Znacznik końca
        int charIndex = 0;
        while (scoreString.charAt(charIndex) != 'E') {
           char currentChar = scoreString.charAt(charIndex);
           // Subtracting 48, the code of '0', turns each digit character into its position in the
           // digit strip.
           int digitIndex = currentChar - 48; // kod ASCII 0 do 9
           drawGlyphAt(digitIndex, drawX, y);
           drawX += 13; // szerokość cyfry
           charIndex++;
        }
    }

    // Rysowanie ekranów menu (stany od 20)
    private void drawCurrentScreen() {
        // gameScene calls this after its own switch for any state of 20 or above. States 28, 50,
        // 99, 100 and 101 reach the default here and get nothing more.
        switch (GameCanvas.state) {
               case 20:
                   // Each branch sets inputContext along with the drawing: 2 for states 20, 21, 23
                   // and 27, 6 for 22, 1 for 24 and 25, and 3 for 26.
                   GameCanvas.inputContext = 2;
                   drawMenuEntries();
                   drawSoftKeys(true, true, 21, 25);
                   break;
               case 21:
                   GameCanvas.inputContext = 2;
                   drawMenuEntries();
                   drawSoftKeys(true, true, 21, 22);
                   break;
               case 27:
                    GameCanvas.inputContext = 2;
                    drawMenuEntries();
                    drawSoftKeys(true, true, 21, 22);
                    break;
               case 22:
                    GameCanvas.inputContext = 6;
                    drawMenuEntries();
                    drawSoftKeys(false, true, 0, 22);
                    break;
               case 24:
                   GameCanvas.inputContext = 1;
                   drawScrollList(GameCanvas.helpLine);
                   drawSoftKeys(false, true, 0, 22);
                    break;
               case 25:
                    GameCanvas.inputContext = 1;
                    drawScrollList(28);
                    drawSoftKeys(false, true, 0, 22);
                    break;
               case 26:
                    drawDialog(GameCanvas.fontRenderer.getString(4), "", 0);
                    GameCanvas.inputContext = 3;
                    break;
               case 23: // Menu z najlepszym wynikiem
                   GameCanvas.inputContext = 2;
                   drawMenuEntries();
                   drawCenteredLine(GameCanvas.fontRenderer.getString(5) + ":", 3);
                   // The three-digit score is drawn at (70, 104), so it spans x 70 to 109, roughly
                   // centred on the 176 px screen.
                   drawNumber(GameCanvas.highScores[0], 70, 104);
                   drawSoftKeys(false, true, 0, 22);
                    break;
               default:
                    break;
        }
    }

    // Metoda rysująca bieżący ekran
    final void gameScene(Graphics graphics) {
        // Every helper draws through offscreenGraphics, so it must point at this frame's Graphics
        // before the switch. A null Graphics skips the frame entirely.
        GameCanvas.offscreenGraphics = graphics;
        if (GameCanvas.offscreenGraphics != null) {
            switch (GameCanvas.state) {
                   case 99: // Ekran tytułowy
                       GameCanvas.offscreenGraphics.drawImage(GameCanvas.images[27], 0, 0, 0);
                       // titleBlink decides whether image 31 shows, centred and 1 px above the
                       // bottom edge. Toggling it between frames makes the image blink.
                       if (GameCanvas.titleBlink)
                          GameCanvas.offscreenGraphics.drawImage(GameCanvas.images[31], (176 - GameCanvas.images[31].getWidth()) / 2, 208 - GameCanvas.images[31].getHeight() - 1, 0);
                       break;
                   case 15: // Zapisana klasyfikacja
                       GameCanvas.inputContext = 3;
                       drawStatsScreen();
                       drawSoftKeys(false, true, 0, 30);
                       break;
                   case 2:
                       GameCanvas.inputContext = 0;
                       // State 2 paints the bare grid and cursor only when redraw is set.
                       // Otherwise the previous frame stays as it is.
                       if (GameCanvas.redraw) {
                          drawBoardGrid();
                          drawCursor();
                       }
                       break;
                   case 3: // Ekran gry
                       // The board branch is skipped only when deathDialog and animate are both
                       // set. Pausing also skips it, leaving the pause menu on its background.
                       if (!GameCanvas.deathDialog || !GameCanvas.animate)
                       if (!GameCanvas.paused) {
                          // invalidMove turns the colour red for a single frame, because it is
                          // cleared here. Later frames go back to white.
                          if (GameCanvas.invalidMove) {
                             GameCanvas.offscreenGraphics.setColor(255, 0, 0);
                             GameCanvas.invalidMove = false;
                          } else {
                             GameCanvas.offscreenGraphics.setColor(255, 255, 255);
                          }
                          GameCanvas.inputContext = 0;
                          // A full redraw runs only when redraw is set and the cursor did not
                          // move. A moved cursor repaints just the selection, and fullRedraw
                          // forces a full redraw in either case.
                          if (!GameCanvas.redraw || GameCanvas.cursorMoved) {
                          } else {
                              drawBoardGrid();
                              drawMarkers(GameCanvas.offscreenGraphics);
                              drawBoardPieces();
                              drawCursor();
                          }
                          // A moved cursor repaints only the old and new cursor cells plus the
                          // hints, instead of the whole board.
                          if (GameCanvas.cursorMoved)
                              drawSelection(graphics);
                          // fullRedraw repaints everything even after the cursor-only repaint
                          // above. Grid, hints, pieces and cursor are drawn in that order, so
                          // pieces cover the hint squares.
                          if (GameCanvas.fullRedraw) {
                              drawBoardGrid();
                              drawMarkers(GameCanvas.offscreenGraphics);
                              drawBoardPieces();
                              drawCursor();
                          }
                       } // if
                       // The death dialog replaces the whole screen with image 14 and text 31. It
                       // is drawn after the board, so it covers it.
                       if (GameCanvas.deathDialog) {
                          GameCanvas.offscreenGraphics.drawImage(GameCanvas.images[14], 0, 0, 0);
                          GameCanvas.fontRenderer.drawWrapped(GameCanvas.offscreenGraphics, 31, GameCanvas.padding, 176 - GameCanvas.padding, GameCanvas.menuOffset, GameCanvas.menuBottom + GameCanvas.verticalGap, 0, 0);
                          drawSoftKeys(true, true, 23, 24);
                          GameCanvas.inputContext = 3;
                       }
                       if (GameCanvas.paused) {
                          if (GameCanvas.pauseSubmenu == 0){
                             GameCanvas.inputContext = 2;
                             drawMenuEntries();
                             drawSoftKeys(true, false, 21, 0);
                          }
                          if (GameCanvas.pauseSubmenu == 1){
                             GameCanvas.inputContext = 1;
                             drawScrollList(GameCanvas.helpLine);
                             drawSoftKeys(false, true, 0, 22);
                          }
                       }
                       // cursorMoved is cleared after use, so the selection repaint happens once
                       // for each cursor move.
                       if (GameCanvas.cursorMoved)
                           GameCanvas.cursorMoved = false;
                       GameCanvas.firstSceneDrawn = true;
                       break;
                   case 10: // Ekran klasyfikacji
                       GameCanvas.inputContext = 5;
                       drawScoreScreen();
                       break;
                   case 11: // Ekran wyników
                       drawResultsScreen();
                       GameCanvas.inputContext = 3;
                       break;
                   case 28:
                       GameCanvas.inputContext = 3;
                       drawDialog(GameCanvas.fontRenderer.getString(26), "", 0);
                       break;
                   case 12:
                       drawDialog(GameCanvas.fontRenderer.getString(26), "", 0);
                       GameCanvas.inputContext = 3;
                       break;
                   // Migający komunikat na planszy
                   case 50:
                       GameCanvas.inputContext = 5;
                       // Each blinkPending request gets exactly one paint, and resultsPage goes up
                       // by one each time.
                       if (GameCanvas.blinkPending) {
                           // Once resultsPage reaches 3, paints alternate between the plain board
                           // and image 28 according to blink2. Before that, the board is shown
                           // with the message box.
                           if (GameCanvas.resultsPage >= 3) {
                              if (!GameCanvas.blink2) {
                                   // Clearing blinkPending limits each request to one paint, while
                                   // resultsPage below counts up once per request.
                                   GameCanvas.blinkPending = false;
                                   drawBoardGrid();
                                   drawBoardPieces();
                              }
                              if (GameCanvas.blink2) {
                                   GameCanvas.blinkPending = false;
                                   GameCanvas.offscreenGraphics.drawImage(GameCanvas.images[28], 6, 208 - GameCanvas.images[28].getHeight() - 1, 0);
                              }
                           } else { // Plansza z okienkiem komunikatu
                              drawBoardGrid();
                              drawBoardPieces();
                              GameCanvas.blinkPending = false;
                              // leftEdge and topEdge go into the argument slots where other
                              // drawWrapped calls pass the text's top and bottom y. With
                              // cursorOffsetX 10 they are 90 and 118.
                              int leftEdge = (104 - GameCanvas.cursorOffsetX) - 4;
                              int topEdge = 104 + GameCanvas.cursorOffsetX + 4;
                              GameCanvas.offscreenGraphics.setColor(252, 168, 7); // Żółtawe tło powiadomienia
                              // The outer box spans x 30 to 145 and is 4 * cursorOffsetX tall,
                              // centred on y 104. The inner box is inset 2 px on every side. With
                              // cursorOffsetX 10, the outer box covers y 84 to 124.
                              GameCanvas.offscreenGraphics.fillRoundRect(30, 104 - GameCanvas.cursorOffsetX * 2, 115, 4 * GameCanvas.cursorOffsetX, 4, 4);
                              GameCanvas.offscreenGraphics.setColor(152, 57, 7); // Czerwonawe wnętrze powiadomienia
                              GameCanvas.offscreenGraphics.fillRoundRect(32, 104 - GameCanvas.cursorOffsetX * 2 + 2, 111, 4 * GameCanvas.cursorOffsetX - 4, 4, 4);
                              GameCanvas.fontRenderer.drawWrapped(GameCanvas.offscreenGraphics, 34, 46, 130, leftEdge, topEdge, 0, 0);
                           }
                           GameCanvas.resultsPage++;
                       } // if
                       break;
                   case 100: // Pierwsze logo na białym tle
                       // 16777215 is 0xFFFFFF, so both logo screens clear to white before the logo
                       // is centred.
                       GameCanvas.offscreenGraphics.setColor(16777215); // Biały
                       GameCanvas.offscreenGraphics.fillRect(0, 0, 176, 208); // Pełny prostokąt
                       GameCanvas.offscreenGraphics.drawImage(GameCanvas.logo, (176 - GameCanvas.logo.getWidth()) / 2, (208 - GameCanvas.logo.getHeight()) / 2, 0);
                       break;
                   case 101: // Drugie logo na białym tle
                       GameCanvas.offscreenGraphics.setColor(16777215);
                       GameCanvas.offscreenGraphics.fillRect(0, 0, 176, 208);
                       GameCanvas.offscreenGraphics.drawImage(GameCanvas.bpImage, (176 - GameCanvas.bpImage.getWidth()) / 2, (208 - GameCanvas.bpImage.getHeight()) / 2, 0);
                       break;
            } // switch
            // This runs after the main switch, so for menu states 20 to 27 the menu drawing lands
            // on top of anything the switch drew.
            if (GameCanvas.state >= 20) // ekrany menu
               drawCurrentScreen();
        } // if
    } // gameScene
} // class
