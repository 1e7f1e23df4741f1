/*
 * Runs a three-page information screen as a blocking loop that reads one key per pass, redraws the
 * whole frame, then sleeps to hold about eight frames a second. LEFT and RIGHT step a page index
 * clamped to 0 to 2 and record which arrow to highlight. The page index picks both the text block
 * and the counter shown. Three clouds drift left across the backdrop and re-enter from the right.
 * Every exit, normal or by exception, passes through releaseImages.
 */
package dalberel;

import javax.microedition.lcdui.Image;

import unnamed.KeyState;
import unnamed.Painter;
import unnamed.TextLayout;

public final class InfoScreen implements Callback {
   private GameApp canvas = GameApp.current;
   /**
    * Set false when the first key test in the loop matches; it is checked before any drawing, so
    * no frame is painted after that key.
    */
   private boolean running;
   /**
    * Page index kept within 0 to 2 by the LEFT and RIGHT handlers; it indexes INFO_TEXTS, and the
    * counter shows it plus one over 3.
    */
   private int level;
   /**
    * 0 highlights the left arrow and 1 the right; it changes even when the page is already at its
    * limit, so LEFT on the first page still lights the left arrow.
    */
   private int facing;
   /**
    * Cloud x positions; each frame subtracts one, and a cloud whose right edge reaches x 0 jumps
    * back to SCREEN_WIDTH. With a cloud 100 wide, the one starting at 20 is at -100 after 120
    * frames and resets on the next.
    */
   private int scrollX1 = 20;
   private int scrollX2 = 550;
   private int scrollX3 = 424;

   public final void runInfoScreen() {
      this.running = true;

      try {
         KeyState keys = this.canvas.keyState();
         Painter painter = this.canvas.painter();

         while (this.running) {
            if (keys.isPressed(262145)) {
               this.running = false;
            } else if (keys.isPressed(KeyState.LEFT)) {
               this.facing = 0;
               if (this.level > 0) {
                  this.level--;
               } else {
                  this.level = 0;
               }
            } else if (keys.isPressed(KeyState.RIGHT)) {
               this.facing = 1;
               if (this.level < 2) {
                  this.level++;
               } else {
                  this.level = 2;
               }
            }

            if (!this.running) {
               // Returning inside the try still runs the finally block, so images are released on
               // this path too.
               return;
            }

            long frameStart = System.currentTimeMillis();
            Image background = ImageBank.get(ImageBank.BACKGROUND);
            Image panel = ImageBank.get(ImageBank.PANEL);
            Image header = ImageBank.get(ImageBank.INFO_HEADER);
            Image title = ImageBank.get(ImageBank.INFO_TITLE);
            Image hintBar = ImageBank.get(ImageBank.HINT_BAR);
            Image arrows = ImageBank.get(ImageBank.PAGE_ARROWS);
            Image arrowsSelected = ImageBank.get(ImageBank.PAGE_ARROWS_SELECTED);
            Image slash = ImageBank.get(ImageBank.SLASH);
            Image cloud = ImageBank.get(ImageBank.CLOUD);
            this.canvas.setLayerVisible(20, true);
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
            painter.drawImage(panel, 137, 108, 20);
            painter.drawImage(header, 157, 134, 20);
            // The arrow image holds both arrows side by side, so half its width is one arrow; the
            // counter and slash are placed from x 380 plus that width.
            int arrowWidth = arrows.getWidth() / 2;

            // page counter, e.g. "1/3"
            GameScreen.drawScore(painter, this.level + 1, arrowWidth + 380 + 1, 458);
            painter.drawImage(slash, arrowWidth + 380 + 15, 456, 20);
            GameScreen.drawScore(painter, 3, arrowWidth + 380 + slash.getWidth() + 12, 458);
            if (this.facing == 0) {
               painter.drawRegion(arrowsSelected, 0, 0, arrowWidth, arrows.getHeight(), 0, 380, 452, 20);
               painter.drawRegion(arrows, 1 * arrowWidth, 0, arrowWidth, arrows.getHeight(), 0, arrowWidth + 432, 452, 20);
            } else if (this.facing == 1) {
               painter.drawRegion(arrows, 0, 0, arrowWidth, arrows.getHeight(), 0, 380, 452, 20);
               painter.drawRegion(arrowsSelected, 1 * arrowWidth, 0, arrowWidth, arrows.getHeight(), 0, arrowWidth + 432, 452, 20);
            }

            painter.drawImage(title, 220, 18, 20);
            painter.drawImage(hintBar, 17, 498, 20);
            painter.setColor(0);
            TextLayout.drawRows(painter, ImageBank.INFO_TEXTS[this.level], 5, 177, 150, 315, 248);
            this.canvas.endPaint();

            this.canvas.flushGraphics();
            System.gc();
            // keep each frame at about 125 ms
            int delay;
            // A frame that took 40 ms sleeps 85 ms; one that took 130 ms gives a negative delay
            // and only yields with sleep(0).
            if ((delay = (int)(125L - (System.currentTimeMillis() - frameStart))) <= 0) {
               Thread.sleep(0L);
            } else {
               Thread.sleep(delay);
            }
         }
      } catch (Exception e) {
         // Any exception, including an interrupted sleep, ends the screen; it is printed rather
         // than rethrown.
         e.printStackTrace();
      } finally {
         releaseImages();
      }

   }

   /**
    * Passes each of the nine image IDs fetched in the loop to ImageBank.release; it runs from the
    * finally block whether the loop ended by the exit key or by an exception.
    */
   private static void releaseImages() {
      ImageBank.release(ImageBank.BACKGROUND);
      ImageBank.release(ImageBank.PANEL);
      ImageBank.release(ImageBank.INFO_TITLE);
      ImageBank.release(ImageBank.HINT_BAR);
      ImageBank.release(ImageBank.PAGE_ARROWS);
      ImageBank.release(ImageBank.PAGE_ARROWS_SELECTED);
      ImageBank.release(ImageBank.SLASH);
      ImageBank.release(ImageBank.CLOUD);
      ImageBank.release(ImageBank.INFO_HEADER);
   }
}
