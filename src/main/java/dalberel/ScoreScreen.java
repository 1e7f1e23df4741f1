/*
 * Shows a result screen after a round and returns the button the player picks: LEFT selects option
 * 0, RIGHT option 1, and OK ends the loop. Each pass draws a backdrop with looping strips at the
 * top and bottom, drifting clouds, rising sprites, a win or loss banner with stars, the value of
 * GameScreen.scoreShown as digit glyphs and two buttons, then sleeps to a 125 ms budget. All
 * animation offsets live in fields, so the motion carries on from frame to frame. releaseImages
 * runs in finally on every exit.
 */
package dalberel;

import javax.microedition.lcdui.Image;

import unnamed.KeyState;
import unnamed.Painter;

public final class ScoreScreen implements Callback {
   private GameApp canvas = GameApp.current;
   private boolean running;
   /**
    * Offsets of the front strip, drawn at y -23 and 496; each advances one px per frame modulo the
    * strip width.
    */
   private int midScrollX;
   /**
    * Offsets of the back strip, drawn at y -6 and 484; same modulo step, but the source window is
    * read from the other end of the image.
    */
   private int topScrollX;
   private int lowerScrollX;
   private int bottomScrollX;
   /**
    * 0 or 1, returned on OK; it starts at 0, so OK pressed at once returns 0, the same value the
    * exception path returns.
    */
   private int selectedOption;
   private int cloudX1 = 20;
   private int cloudX2 = 550;
   private int cloudX3 = 424;
   /**
    * Vertical positions of five sprites; each frame raises them 5 px, and a sprite wholly above
    * the top edge restarts at SCREEN_HEIGHT.
    */
   private int rowY1 = 114;
   private int rowY2 = 336;
   private int rowY3 = 59;
   private int rowY4 = 420;
   private int rowY5 = 560;

   /**
    * Blocks until OK is pressed and returns selectedOption, or 0 if an exception escapes the loop;
    * won chooses the banner half and whether filled stars cover the empty ones.
    */
   public final int runScoreScreen(boolean won, Sprite session) {
      this.running = true;

      try {
         KeyState keys = this.canvas.keyState();
         Painter painter = this.canvas.painter();

         while (this.running) {
            if (keys.isPressed(KeyState.LEFT)) {
               this.selectedOption = 0;
            } else if (keys.isPressed(KeyState.RIGHT)) {
               this.selectedOption = 1;
            } else if (keys.isPressed(KeyState.OK)) {
               this.running = false;
            }

            if (!this.running) {
               // Breaking before drawing means OK paints no further frame; the return below runs
               // next, then the finally block.
               break;
            }

            long frameStart = System.currentTimeMillis();
            Image background = ImageBank.get(ImageBank.RESULT_BACKGROUND);
            Image cloud = ImageBank.get(ImageBank.CLOUD);
            Image frontStrip = ImageBank.get(ImageBank.FRONT_STRIP);
            Image backStrip = ImageBank.get(ImageBank.BACK_STRIP);
            Image badge = ImageBank.get(ImageBank.RESULT_BADGE);
            Image scoreCaption = ImageBank.get(ImageBank.SCORE_CAPTION);
            Image starFilled = ImageBank.get(ImageBank.STAR_FILLED);
            Image starEmpty = ImageBank.get(ImageBank.STAR_EMPTY);
            Image resultTitle = ImageBank.get(ImageBank.RESULT_TITLE);
            Image spriteLeft = ImageBank.get(ImageBank.SPRITE_LEFT);
            Image spriteFarRight = ImageBank.get(ImageBank.SPRITE_FAR_RIGHT);
            Image spriteRight = ImageBank.get(ImageBank.SPRITE_RIGHT);
            Image spriteCenter = ImageBank.get(ImageBank.SPRITE_CENTER);
            Image spriteFarLeft = ImageBank.get(ImageBank.SPRITE_FAR_LEFT);
            Image banner = ImageBank.get(ImageBank.RESULT_BANNER);
            Image buttonText = ImageBank.get(ImageBank.BUTTON_TEXT);
            Image button = ImageBank.get(ImageBank.BUTTON);
            Image buttonSelected = ImageBank.get(ImageBank.BUTTON_SELECTED);
            painter.drawImage(background, 0, 0, 20);

            // the back strip scrolls at the top and bottom and wraps around
            int backWidth = backStrip.getWidth();
            int backHeight = backStrip.getHeight();
            // How far the strip can slide while one region still covers the full screen width.
            int maxOffset = backWidth - SCREEN_WIDTH;
            // Example with a strip 800 wide and SCREEN_WIDTH 640: maxOffset is 160, so at offset
            // 100 one region from source x 60 fills the screen; at offset 300 a 140-wide piece
            // from source x 500 goes at x 0 and a 500-wide piece from source x 0 follows at x 140.
            this.topScrollX = (this.topScrollX + 1) % backWidth;
            if (this.topScrollX <= maxOffset) {
               painter.drawRegion(backStrip, maxOffset - this.topScrollX, 0, SCREEN_WIDTH, backHeight, 0, 0, -6, 20);
            } else {
               painter.drawRegion(backStrip, backWidth - this.topScrollX, 0, SCREEN_WIDTH - (backWidth - this.topScrollX), backHeight, 0, 0, -6, 20);
               painter.drawRegion(backStrip, 0, 0, backWidth - this.topScrollX, backHeight, 0, SCREEN_WIDTH - (backWidth - this.topScrollX), -6, 20);
            }

            this.bottomScrollX = (this.bottomScrollX + 1) % backWidth;
            if (this.bottomScrollX <= maxOffset) {
               painter.drawRegion(backStrip, maxOffset - this.bottomScrollX, 0, SCREEN_WIDTH, backHeight, 0, 0, 484, 20);
            } else {
               painter.drawRegion(backStrip, backWidth - this.bottomScrollX, 0, SCREEN_WIDTH - (backWidth - this.bottomScrollX), backHeight, 0, 0, 484, 20);
               painter.drawRegion(backStrip, 0, 0, backWidth - this.bottomScrollX, backHeight, 0, SCREEN_WIDTH - (backWidth - this.bottomScrollX), 484, 20);
            }

            // Clouds move one px left per frame and go back to SCREEN_WIDTH once the right edge
            // reaches 0.
            int cloudWidth = cloud.getWidth();
            if (this.cloudX1 + cloudWidth <= 0) {
               this.cloudX1 = SCREEN_WIDTH;
            } else {
               this.cloudX1--;
            }

            if (this.cloudX2 + cloudWidth <= 0) {
               this.cloudX2 = SCREEN_WIDTH;
            } else {
               this.cloudX2--;
            }

            if (this.cloudX3 + cloudWidth <= 0) {
               this.cloudX3 = SCREEN_WIDTH;
            } else {
               this.cloudX3--;
            }

            painter.drawImage(cloud, this.cloudX1, 152, 20);
            painter.drawImage(cloud, this.cloudX2, 180, 20);
            painter.drawImage(cloud, this.cloudX3, 265, 20);
            if (won) {
               // The banner holds two halves side by side: the left half is drawn for a win, the
               // right half otherwise.
               painter.drawRegion(banner, 0, 0, banner.getWidth() / 2, banner.getHeight(), 0, 260, 55, 20);
            } else {
               painter.drawRegion(banner, banner.getWidth() / 2, 0, banner.getWidth() / 2, banner.getHeight(), 0, 260, 55, 20);
            }

            // Three empty stars sit at x 125, 255 and 385; on a win, filled stars are drawn over
            // all three.
            for (int i = 0; i < 3; ++i) {
               painter.drawImage(starEmpty, 125 + i * 130, 130, 20);
            }

            if (won) {
               for (int i = 0; i < 3; ++i) {
                  painter.drawImage(starFilled, 125 + i * 130, 130, 20);
               }
            }

            // The caption image has two stacked halves and only the lower one is drawn.
            int captionHeight = scoreCaption.getHeight() / 2;
            painter.drawRegion(scoreCaption, 0, captionHeight, scoreCaption.getWidth(), captionHeight, 0, 155, 300, 20);

            // score digits are cut from a strip of ten glyphs
            int score = GameScreen.scoreShown;
            int digitsX = 180 + scoreCaption.getWidth();
            Image digits = ImageBank.get(ImageBank.DIGITS);
            String scoreText = String.valueOf(score);

            // Each character minus 48, the code of '0', picks one of ten equal glyph slices; with
            // a 200-wide strip, "305" uses source x 60, 0 and 100 and lands at digitsX, digitsX +
            // 21 and digitsX + 42.
            for (int i = 0; i < scoreText.length(); ++i) {
               painter.drawRegion(digits, (scoreText.charAt(i) - 48) * digits.getWidth() / 10, 0, digits.getWidth() / 10, digits.getHeight(), 0, digitsX + i * (digits.getWidth() / 10 + 1), 303, 0);
            }

            painter.drawImage(badge, 395, 258, 20);
            // Each sprite sheet holds five equal frames, and the third one, at source x 2 times
            // spriteWidth, is always drawn.
            int spriteWidth = spriteLeft.getWidth() / 5;
            int spriteHeight = spriteLeft.getHeight();
            // With sprites 60 high, the one starting at y 59 is at -61 after 24 frames, so it
            // resets on the 25th.
            if (this.rowY1 + spriteHeight <= 0) {
               this.rowY1 = SCREEN_HEIGHT;
            } else {
               this.rowY1 -= 5;
            }

            if (this.rowY2 + spriteHeight <= 0) {
               this.rowY2 = SCREEN_HEIGHT;
            } else {
               this.rowY2 -= 5;
            }

            if (this.rowY3 + spriteHeight <= 0) {
               this.rowY3 = SCREEN_HEIGHT;
            } else {
               this.rowY3 -= 5;
            }

            if (this.rowY4 + spriteHeight <= 0) {
               this.rowY4 = SCREEN_HEIGHT;
            } else {
               this.rowY4 -= 5;
            }

            if (this.rowY5 + spriteHeight <= 0) {
               this.rowY5 = SCREEN_HEIGHT;
            } else {
               this.rowY5 -= 5;
            }

            painter.drawRegion(spriteFarLeft, 2 * spriteWidth, 0, spriteWidth, spriteHeight, 0, 43, this.rowY1, 20);
            painter.drawRegion(spriteCenter, 2 * spriteWidth, 0, spriteWidth, spriteHeight, 0, 214, this.rowY2, 20);
            painter.drawRegion(spriteFarRight, 2 * spriteWidth, 0, spriteWidth, spriteHeight, 0, 560, this.rowY3, 20);
            painter.drawRegion(spriteLeft, 2 * spriteWidth, 0, spriteWidth, spriteHeight, 0, 100, this.rowY4, 20);
            painter.drawRegion(spriteRight, 2 * spriteWidth, 0, spriteWidth, spriteHeight, 0, 439, this.rowY5, 20);
            int frontWidth = frontStrip.getWidth();
            int frontHeight = frontStrip.getHeight();
            // Here the source x grows with the offset, so the strip slides left; with an 800-wide
            // strip at offset 700, the 100 px tail goes at x 0 and a 700 px piece from source x 0
            // follows at x 100.
            this.midScrollX = (this.midScrollX + 1) % frontWidth;
            if (this.midScrollX <= frontWidth - SCREEN_WIDTH) {
               painter.drawRegion(frontStrip, this.midScrollX, 0, SCREEN_WIDTH, frontHeight, 0, 0, -23, 20);
            } else {
               painter.drawRegion(frontStrip, this.midScrollX, 0, frontWidth - this.midScrollX, frontHeight, 0, 0, -23, 20);
               painter.drawRegion(frontStrip, 0, 0, this.midScrollX, frontHeight, 0, frontWidth - this.midScrollX, -23, 20);
            }

            this.lowerScrollX = (this.lowerScrollX + 1) % frontWidth;
            if (this.lowerScrollX <= frontWidth - SCREEN_WIDTH) {
               painter.drawRegion(frontStrip, this.lowerScrollX, 0, SCREEN_WIDTH, frontHeight, 0, 0, 496, 20);
            } else {
               painter.drawRegion(frontStrip, this.lowerScrollX, 0, frontWidth - this.lowerScrollX, frontHeight, 0, 0, 496, 20);
               painter.drawRegion(frontStrip, 0, 0, this.lowerScrollX, frontHeight, 0, frontWidth - this.lowerScrollX, 496, 20);
            }

            painter.drawImage(resultTitle, 6, 2, 20);
            int leftColumn;
            int rightColumn;
            // The selected button takes its text from column 1 of the text sheet and the other
            // from column 0; the sheet is two columns by three rows, and rows 1 and 2 hold the
            // left and right labels.
            if (this.selectedOption == 0) {
               leftColumn = 1;
               rightColumn = 0;
            } else {
               leftColumn = 0;
               rightColumn = 1;
            }

            int textWidth = buttonText.getWidth() / 2;
            int textHeight = buttonText.getHeight() / 3;
            if (this.selectedOption == 0) {
               painter.drawImage(buttonSelected, 115, 390, 20);
            } else {
               painter.drawImage(button, 115, 390, 20);
            }

            painter.drawRegion(buttonText, leftColumn * textWidth, textHeight, textWidth, textHeight, 0, 135, 398, 20);
            if (this.selectedOption == 1) {
               painter.drawImage(buttonSelected, 355, 390, 20);
            } else {
               painter.drawImage(button, 355, 390, 20);
            }

            painter.drawRegion(buttonText, rightColumn * textWidth, 2 * textHeight, textWidth, textHeight, 0, 375, 398, 20);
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

         return this.selectedOption;
      } catch (Exception e) {
         // Printed and swallowed; the method then returns 0, and finally still releases images.
         e.printStackTrace();
         return 0;
      } finally {
         releaseImages();
      }
   }

   /**
    * Releases each of the 19 image IDs the loop fetches, including DIGITS, which is looked up
    * inside the score drawing; called from finally on every exit.
    */
   private static void releaseImages() {
      ImageBank.release(ImageBank.RESULT_TITLE);
      ImageBank.release(ImageBank.RESULT_BACKGROUND);
      ImageBank.release(ImageBank.CLOUD);
      ImageBank.release(ImageBank.FRONT_STRIP);
      ImageBank.release(ImageBank.BACK_STRIP);
      ImageBank.release(ImageBank.DIGITS);
      ImageBank.release(ImageBank.RESULT_BADGE);
      ImageBank.release(ImageBank.SCORE_CAPTION);
      ImageBank.release(ImageBank.STAR_FILLED);
      ImageBank.release(ImageBank.STAR_EMPTY);
      ImageBank.release(ImageBank.SPRITE_FAR_RIGHT);
      ImageBank.release(ImageBank.SPRITE_RIGHT);
      ImageBank.release(ImageBank.SPRITE_CENTER);
      ImageBank.release(ImageBank.SPRITE_FAR_LEFT);
      ImageBank.release(ImageBank.SPRITE_LEFT);
      ImageBank.release(ImageBank.RESULT_BANNER);
      ImageBank.release(ImageBank.BUTTON_TEXT);
      ImageBank.release(ImageBank.BUTTON);
      ImageBank.release(ImageBank.BUTTON_SELECTED);
   }
}
