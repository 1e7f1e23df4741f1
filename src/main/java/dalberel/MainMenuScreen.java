/*
 * Runs a blocking menu loop with six selectable rows on the left and a detail pane on the right
 * listing the canvas.entries of the selected row. Focus moves between the two sides through the
 * confirming flag. UP and DOWN move the row only while the rows have focus. RIGHT moves focus to
 * the pane and then to its second page, and LEFT steps back the same way. Each pass handles at
 * most one key, redraws the full frame and sleeps to a 125 ms budget, and releaseImages runs in
 * finally on every exit.
 */
package dalberel;

import javax.microedition.lcdui.Image;

import unnamed.KeyState;
import unnamed.Painter;

public final class MainMenuScreen implements Callback {
   private GameApp canvas = GameApp.current;
   private boolean running;
   /**
    * Row index 0 to 5; it selects the highlighted button and the first index into canvas.entries,
    * which is read at entries 0 to 4 of that row.
    */
   private int selectedRow;
   /**
    * Pane page: 0 shows entries 0 to 3 and 1 shows entry 4; the counter under the pane draws it
    * plus one over 2.
    */
   private int choice;
   /**
    * True while the pane has focus; it freezes the row, removes the row highlight and lights one
    * page arrow.
    */
   private boolean confirming;
   private int scrollX1 = 20;
   private int scrollX2 = 550;
   private int scrollX3 = 424;

   public final void runMainMenu() {
      this.running = true;

      try {
         KeyState keys = this.canvas.keyState();
         Painter painter = this.canvas.painter();

         while (this.running) {
            if (keys.isPressed(262145)) {
               this.running = false;
            } else if (keys.isPressed(KeyState.UP)) {
               if (!this.confirming && this.selectedRow > 0) {
                  this.selectedRow--;
               }
            } else if (keys.isPressed(KeyState.DOWN)) {
               if (!this.confirming && this.selectedRow < 5) {
                  this.selectedRow++;
               }
            } else if (keys.isPressed(KeyState.LEFT)) {
               // LEFT backs out in two steps: on page 2 it returns to page 1, and on page 1 it
               // hands focus back to the rows.
               if (this.confirming) {
                  if (this.choice == 0) {
                     this.confirming = false;
                  } else {
                     this.choice = 0;
                  }
               }
            } else if (keys.isPressed(KeyState.RIGHT)) {
               // The first RIGHT only moves focus to page 1 of the pane; a second RIGHT turns to
               // page 2, and further presses keep it there.
               if (this.confirming) {
                  this.choice = 1;
               } else {
                  this.confirming = true;
                  this.choice = 0;
               }
            } else if (keys.isPressed(KeyState.OK)) {
               // OK changes no field of this screen; it calls GameScreen.logScores and the loop
               // goes on.
               GameScreen.logScores();
            }

            if (!this.running) {
               return;
            }

            long frameStart = System.currentTimeMillis();
            Image background = ImageBank.get(ImageBank.BACKGROUND);
            Image leftPanel = ImageBank.get(ImageBank.LEFT_PANEL);
            Image panel = ImageBank.get(ImageBank.PANEL);
            Image rowButton = ImageBank.get(ImageBank.ROW_BUTTON);
            Image title = ImageBank.get(ImageBank.RANKING_TITLE);
            Image arrows = ImageBank.get(ImageBank.PAGE_ARROWS);
            Image arrowsSelected = ImageBank.get(ImageBank.PAGE_ARROWS_SELECTED);
            Image entryFrameLocked = ImageBank.get(ImageBank.ENTRY_FRAME_LOCKED);
            Image entryFrame = ImageBank.get(ImageBank.ENTRY_FRAME);
            Image hintBar = ImageBank.get(ImageBank.HINT_BAR);
            Image countLabel = ImageBank.get(ImageBank.COUNT_LABEL);
            Image rowLabels = ImageBank.get(ImageBank.ROW_LABELS);
            Image rowLabelsShadow = ImageBank.get(ImageBank.ROW_LABELS_SHADOW);
            Image slash = ImageBank.get(ImageBank.SLASH);
            Image rowButtonSelected = ImageBank.get(ImageBank.ROW_BUTTON_SELECTED);
            Image cloud = ImageBank.get(ImageBank.CLOUD);
            this.canvas.setLayerVisible(19, true);
            painter.drawImage(background, 0, 0, 20);
            int cloudWidth = cloud.getWidth();
            if (this.scrollX1 + cloudWidth <= 0) {
               this.scrollX1 = SCREEN_WIDTH;
            } else {
               this.scrollX1--;
            }

            if (this.scrollX2 + cloudWidth <= 0) {
               this.scrollX2 = SCREEN_WIDTH;
            } else {
               this.scrollX2--;
            }

            if (this.scrollX3 + cloudWidth <= 0) {
               this.scrollX3 = SCREEN_WIDTH;
            } else {
               this.scrollX3--;
            }

            painter.drawImage(cloud, this.scrollX1, 152, 20);
            painter.drawImage(cloud, this.scrollX2, 180, 20);
            painter.drawImage(cloud, this.scrollX3, 265, 20);
            painter.drawImage(title, 220, 19, 20);
            painter.drawImage(leftPanel, 28, 102, 20);
            painter.drawImage(hintBar, 73, 455, 20);
            painter.drawImage(panel, 235, 102, 20);
            painter.drawImage(countLabel, 250, 448, 20);
            painter.setColor(0);
            GameScreen.drawScore(painter, GameScreen.bubbleShown, 255 + countLabel.getWidth(), 453);
            // This color stays current through the row loop and becomes savedColor, which the
            // entry drawing restores after a locked entry switches to 0.
            painter.setColor(13421772);
            int buttonWidth = rowButton.getWidth();
            int buttonHeight = rowButton.getHeight();
            int labelWidth = rowLabels.getWidth();
            // The label image stacks six labels vertically, one per row, so one slice is a sixth
            // of its height and row n is cut from y n times that.
            int labelHeight = rowLabels.getHeight() / 6;

            for (int row = 0; row < 6; ++row) {
               // Rows are spaced by the button height plus 10; with buttons 40 high, row 2 sits at
               // y 230 and its label at 240, that is 137 + 100 + 3.
               int labelY = 137 + (buttonHeight + 10) * row;
               // The highlighted button and the shadowed label appear only while the rows have
               // focus; the shadow is drawn 2 px right of and below the label.
               if (!this.confirming && this.selectedRow == row) {
                  painter.drawRegion(rowButtonSelected, 0, 0, buttonWidth, buttonHeight, 0, 52, 130 + (buttonHeight + 10) * row, 20);
                  painter.drawRegion(rowLabelsShadow, 0, row * labelHeight, labelWidth, labelHeight, 0, 67, labelY + 5, 20);
                  painter.drawRegion(rowLabels, 0, row * labelHeight, labelWidth, labelHeight, 0, 65, labelY + 3, 20);
               } else {
                  painter.drawRegion(rowButton, 0, 0, buttonWidth, buttonHeight, 0, 52, 130 + (buttonHeight + 10) * row, 20);
                  painter.drawRegion(rowLabels, 0, row * labelHeight, labelWidth, labelHeight, 0, 65, labelY + 3, 20);
               }
            }

            // Text rows step by the locked frame height plus 4 and frames by the normal frame
            // height plus 4; with frames 50 high, entry 2 is framed at y 233 and its title drawn
            // at 248.
            int textRowHeight = entryFrameLocked.getHeight();
            int frameWidth = entryFrame.getWidth();
            int frameHeight = entryFrame.getHeight();
            int savedColor = painter.getColor();
            if (this.choice == 0) {
               for (int i = 0; i < 4; ++i) {
                  // A locked entry gets the locked frame and color 0 for its three strings; the
                  // color is reset after each entry so the next unlocked one uses savedColor.
                  if (this.canvas.entries[this.selectedRow][i].isLocked()) {
                     painter.drawRegion(entryFrameLocked, 0, 0, frameWidth, frameHeight, 0, 260, 125 + (frameHeight + 4) * i, 20);
                     painter.setColor(0);
                  } else {
                     painter.drawRegion(entryFrame, 0, 0, frameWidth, frameHeight, 0, 260, 125 + (frameHeight + 4) * i, 20);
                  }

                  painter.drawString(this.canvas.entries[this.selectedRow][i].title(), 280, 125 + (textRowHeight + 4) * i + 15, 20);
                  painter.drawString(this.canvas.entries[this.selectedRow][i].subtitle(), 280, 125 + (textRowHeight + 4) * i + 40, 20);
                  painter.drawString(String.valueOf(this.canvas.entries[this.selectedRow][i].score()), 550, 125 + (textRowHeight + 4) * i + 30, 20);
                  painter.setColor(savedColor);
               }
            } else {
               // the second page shows only the fifth entry
               if (this.canvas.entries[this.selectedRow][4].isLocked()) {
                  // Entry 4 reuses the slot at y 125, so the second page looks like the first with
                  // a single item.
                  painter.drawRegion(entryFrameLocked, 0, 0, frameWidth, frameHeight, 0, 260, 125, 20);
                  painter.setColor(0);
               } else {
                  painter.drawRegion(entryFrame, 0, 0, frameWidth, frameHeight, 0, 260, 125, 20);
               }

               painter.drawString(this.canvas.entries[this.selectedRow][4].title(), 280, 125 + 15, 20);
               painter.drawString(this.canvas.entries[this.selectedRow][4].subtitle(), 280, 125 + 40, 20);
               painter.drawString(String.valueOf(this.canvas.entries[this.selectedRow][4].score()), 550, 125 + 30, 20);
               painter.setColor(savedColor);
            }

            int arrowWidth = arrows.getWidth() / 2;
            int arrowHeight = arrows.getHeight();
            int rightArrowX = arrowWidth + 519;
            // Without pane focus both arrows are plain; with it, the arrow on the side of the
            // current page comes from the selected image, each arrow being one half of a two-arrow
            // sheet.
            if (this.confirming) {
               if (this.choice == 0) {
                  painter.drawRegion(arrowsSelected, 0, 0, arrowWidth, arrowHeight, 0, 459, 451, 20);
                  painter.drawRegion(arrows, 1 * arrowWidth, 0, arrowWidth, arrowHeight, 0, rightArrowX, 451, 20);
               } else if (this.choice == 1) {
                  painter.drawRegion(arrows, 0, 0, arrowWidth, arrowHeight, 0, 459, 451, 20);
                  painter.drawRegion(arrowsSelected, 1 * arrowWidth, 0, arrowWidth, arrowHeight, 0, rightArrowX, 451, 20);
               }
            } else {
               painter.drawRegion(arrows, 0, 0, arrowWidth, arrowHeight, 0, 459, 451, 20);
               painter.drawRegion(arrows, 1 * arrowWidth, 0, arrowWidth, arrowHeight, 0, rightArrowX, 451, 20);
            }

            GameScreen.drawScore(painter, this.choice + 1, 491, 457);
            painter.drawImage(slash, 506, 453, 20);
            GameScreen.drawScore(painter, 2, 524, 457);
            this.canvas.endPaint();

            this.canvas.flushGraphics();
            System.gc();
            // keep each frame at about 125 ms
            int delay;
            // A late frame gives a negative delay and only yields; otherwise the rest of the 125
            // ms is slept.
            if ((delay = (int)(125L - (System.currentTimeMillis() - frameStart))) <= 0) {
               Thread.sleep(0L);
            } else {
               Thread.sleep(delay);
            }
         }
      } catch (Exception e) {
         // Exceptions end the menu after printing; the finally block still releases images.
         e.printStackTrace();
      } finally {
         releaseImages();
      }

   }

   /**
    * Hands image IDs to ImageBank.release after the loop ends; called from finally, so it also
    * runs after an exception or the exit key.
    */
   private static void releaseImages() {
      ImageBank.release(ImageBank.BACKGROUND);
      ImageBank.release(ImageBank.LEFT_PANEL);
      ImageBank.release(ImageBank.PANEL);
      ImageBank.release(ImageBank.ROW_BUTTON);
      ImageBank.release(ImageBank.RANKING_TITLE);
      ImageBank.release(ImageBank.PAGE_ARROWS);
      ImageBank.release(ImageBank.PAGE_ARROWS_SELECTED);
      ImageBank.release(ImageBank.ENTRY_FRAME_LOCKED);
      ImageBank.release(ImageBank.ENTRY_FRAME);
      ImageBank.release(ImageBank.HINT_BAR);
      ImageBank.release(ImageBank.COUNT_LABEL);
      ImageBank.release(ImageBank.RANKING_ORNAMENT);
      ImageBank.release(ImageBank.RANKING_ORNAMENT_ALT);
      ImageBank.release(ImageBank.ROW_LABELS_SHADOW);
      ImageBank.release(ImageBank.ROW_LABELS);
      ImageBank.release(ImageBank.SLASH);
      ImageBank.release(ImageBank.ROW_BUTTON_SELECTED);
      ImageBank.release(ImageBank.CLOUD);
      ImageBank.release(ImageBank.BACKGROUND);
   }
}
