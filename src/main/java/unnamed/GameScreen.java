/*
 * Draws every game screen onto a fixed 240x320 full-screen canvas and turns key events into
 * numeric action codes for the game model. The constructor creates the model with this screen as
 * its renderer and starts a thread whose loop updates the model, repaints and sleeps to hold a
 * steady frame time. paint stores the Graphics in a field and passes control to the model, so the
 * draw methods only have a valid target while a paint is running. The draw methods read a shared
 * int array handed in through setState, plus the model's fields, for values such as the frame
 * tick, current room and health. The frameCounter field drives the menu and map animations. Every
 * method starts by comparing one guard field with an entry of SplashCanvas.keys and returns at
 * once, or returns a neutral value, when they differ.
 */
package unnamed;

import game.entity.Entity;
import game.entity.GameModel;
import game.entity.ListCursor;
import game.entity.Renderable;

import config.GameConfig;
import config.GameText;
import config.SpriteTable;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends Canvas implements Renderable, Runnable
{
   /**
    * Not drawn by this class; run appends the text of any exception that ends the game loop to it.
    */
   String statusText = "word:";
   GameModel model;
   GameMIDlet midlet;
   public String appName;
   public String appVersion;
   public String appVendor;
   /**
    * Target frame period in milliseconds; run sleeps for whatever part of it the update and paint
    * did not use.
    */
   public int frameDelay = 60;
   public int screenWidth;
   public int screenHeight;
   public int centerX;
   public int centerY;
   /**
    * Set at the top of each loop pass in run; the loop subtracts it from the time after the paint
    * to get frameTime.
    */
   long frameStart;
   long frameTime;
   long pauseStart;
   long lastFrame;
   long savedTime;
   long tickTime;

   /**
    * Negative key codes for the soft keys, clear/back, centre fire and the four directions,
    * matched next to the keypad digits in the two key-mapping methods.
    */
   final int softLeft = -6;

   final int softRight = -7;

   final int keyBack = -10;

   final int keyFire = -5;

   final int keyLeft = -3;

   final int keyRight = -4;

   final int keyDown = -2;

   final int keyUp = -1;

   /**
    * Replaced by each paint call. The draw methods use this field without a null check (only
    * drawSplash has one), so they need a Graphics stored by a paint.
    */
   Graphics graphics;
   Font font;

   /**
    * Used as a placeholder until setState swaps in the caller's array. The draw code reads slot 0
    * as a frame tick, slot 1 as a stage or script frame, slot 4 as the current room index, and
    * other slots for health, heart rate, curtain, dialogue and text styles.
    */
   int[] state = new int[100];
   String loadingCaption = "Загрузка ... ";
   /**
    * Indices 0 to 5 are the main menu entries drawMainMenu shows by pos. Indices 7 to 10 are the
    * four pause-menu buttons drawSystemMenu draws. The empty entries keep the two groups apart.
    */
   String  []menuItems = {
     "Начать","Продолжить","Настроить", "Узнать", "Узнать еще", "Уйти", "", "Продолжить", "Настроить", "Узнать", "Покинуть",""
   };
   /**
    * Drawn one per line, 19 pixels apart, on the help page of drawMainMenu; the empty tail entries
    * only take up space.
    */
   String []helpLines = {
    "Управление:", "2 - вверх", "4 - влево", "6 - вправо", "8 - вниз", "5 - атаковать/использовать", "3 - осмотреть/изучить", "1 - посмотреть карту", "7 - блокнот", "лев. софт - системное меню", "прав. софт - меню героя", "", ""
   };
   String [][]emptyTexts = new String[0][];
   Image overlayImage;
   int frameCounter = 0;
   /**
    * Sized to the screen in the constructor and drawn over the main menu each frame.
    */
   ParticleSystem particles;
   Image secondSplashImage;
   boolean soundEnabled = false;
   /**
    * Loaded on first need by drawSplash and kept for later frames.
    */
   public Image firstSplashImage;
   //Rows per option count: {background rows, text offset, line step}
   int [][]slotTable = {{}, {0, 7, 18}, {1, -4, 18}, {2, -13, 18}, {3, -23, 18}, {4, -32, 18}, {5, -41, 18}};
   /**
    * itemTotal, visibleRows and windowStart are scratch values. drawShop and drawInventory
    * overwrite them on every frame from the list cursor before drawing rows.
    */
   int itemTotal = 0;
   int columnCount = 4;
   int visibleRows = 7;
   /**
    * Added to every row's y in the shop and inventory lists; no code in this class changes it from
    * 0.
    */
   int scrollOffset = 0;
   int windowStart = 0;
   int offsetX;
   int offsetY;
   /**
    * Vertical step between list rows in the shop, inventory and notes screens.
    */
   int rowHeight = 24;
   /**
    * Sprite indices on sheet 3 for weapon icons, indexed directly by weapon item id, for example
    * item 7 uses sprite 113.
    */
   int []weaponIcons = {101, 75, 75, 78, 119, 77, 77, 113, 76, 76};
   /**
    * Sprite indices for medicine icons, indexed by item id minus 15, so medicine ids must fall in
    * 15 to 19.
    */
   int []medkitIcons = {81, 83, 79, 80, 84};
   /**
    * Sprite indices for enemy portraits, indexed by the enemy type stored in state[61] or
    * state[63]; a 0 entry means no portrait is drawn.
    */
   int []enemyIcons = {0, 115, 116, 63, 63, 64, 64, 64, 67, 0, 0, 0};

   //Each method only works while these match SplashCanvas.keys
   public static int guard8 = 15976;
   public static int guard9 = 32190;
   public static int guard10 = 60832;
   public static int guard11 = 30119;
   public static int guard12 = 56175;
   public static int guard13 = 23172;

   public GameScreen(GameMIDlet midlet)
   {
      super();
      // The canvas covers the whole display, soft key area included, because the soft-key labels
      // are drawn by this class at the bottom corners.
      setFullScreenMode(true);
      this.midlet = midlet;
      // The model receives this screen as its Renderable, which is how paint's call to
      // model.render reaches the draw methods.
      model = new GameModel(this);
      repaint();
      serviceRepaints();
      // Starts the loop in run. The screen size fields below are assigned after this call.
      startThread();
      // Logical screen size is fixed rather than read from the canvas; the centre works out to
      // 120,160.
      screenWidth = 240;
      screenHeight = 320;
      centerX = screenWidth >> 1;
      centerY = screenHeight >> 1;
      // Particle bounds follow the fixed screen size set just above.
      particles = new ParticleSystem(2, 6, screenWidth, screenHeight);
   }

   public void run()
   {
      if (GameScreen.guard10 != SplashCanvas.keys[10]) return;
      try
      {
         // Runs until model.exitRequested becomes true, which stop() sets.
         while (!model.exitRequested)
         {
            frameStart = currentTime();
            model.update();
            repaint ();
            serviceRepaints();
            // Frame time covers both the update and the synchronous paint. With frameDelay 60 and
            // a 25 ms frame, the thread sleeps 35 ms. A frame longer than 60 ms gets no sleep, so
            // the loop falls behind rather than dropping updates.
            frameTime = currentTime() - frameStart;
            if (frameTime < frameDelay) Thread.sleep(frameDelay - frameTime);
         }
      }
      catch (Exception e)
      {
          e.printStackTrace();
          statusText = statusText + e.toString();
          repaint ();
          serviceRepaints();
      }
      // Reached both after a normal exit request and after a failure, so the MIDlet always quits
      // once the loop ends.
      GameMIDlet.quit();
   }

   public void paint(Graphics g)
   {
      if (GameScreen.guard11 != SplashCanvas.keys[11]) return;
      try
      {
         graphics = g;
         // The clip is reset to the full screen on every paint because several draw methods narrow
         // it and a failure part-way could leave it narrowed.
         graphics.setClip(0, 0, screenWidth, screenHeight);
         // The small system font is fetched and set each paint. drawTextBlock and
         // drawPassword-style layouts measure strings with this font, so it must be set before
         // model.render.
         font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
         graphics.setFont(font);
         // The model chooses which draw method to call for its current phase.
         model.render();
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }

   public void keyPressed (int keyCode)
   {
      if (GameScreen.guard11 != SplashCanvas.keys[11]) return;
      // A key with no mapping is passed on as -1, so the model must ignore that code.
      model.pressKey(mapKeyToAction(keyCode));

      //Password entry also takes digits
      if (model.phase == GameModel.PHASE_PUZZLE && model.puzzleType == 2) model.pressKey(mapDigitToAction(keyCode));
   }

   public void keyReleased (int keyCode)
   {
      if (GameScreen.guard10 != SplashCanvas.keys[10]) return;
      // Release mapping must match keyPressed exactly so that every code the model saw pressed is
      // also released.
      model.releaseKey(mapKeyToAction(keyCode));

      //Password entry also takes digits
      if (model.phase == GameModel.PHASE_PUZZLE && model.puzzleType == 2) model.releaseKey(mapDigitToAction(keyCode));
   }

   private int mapKeyToAction (int keyCode)
   {
      if (GameScreen.guard11 != SplashCanvas.keys[11]) return 0;
      // Stays -1 for any key not listed, such as 0, * or #.
      int res = -1;
      switch (keyCode)
      {
         case softRight:
         res = 6;
         break;
         case softLeft:
         res = 5;
         break;
         case keyFire:
         // Fire and keypad 5 both map to 4. The directions map as down 1, left 2, right 3 and up
         // 0, each from both the arrow code and its keypad digit.
         case Canvas.KEY_NUM5:
         res = 4;
         break;
         case keyRight:
         case Canvas.KEY_NUM6:
         res = 3;
         break;
         case keyLeft:
         case Canvas.KEY_NUM4:
         res = 2;
         break;
         case keyDown:
         case Canvas.KEY_NUM8:
         res = 1;
         break;
         case keyUp:
         case Canvas.KEY_NUM2:
         res = 0;
         break;
         // Keys 1, 3, 7 and 9 take the same codes that mapDigitToAction gives them, 11, 13, 17 and
         // 19, so these keys mean the same thing in both mappings.
         case Canvas.KEY_NUM1:
         res = 11;
         break;
         case Canvas.KEY_NUM3:
         res = 13;
         break;
         case Canvas.KEY_NUM7:
         res = 17;
         break;
         case Canvas.KEY_NUM9:
         res = 19;
         break;
      }
      return res;
   }

   private int mapDigitToAction (int keyCode)
   {
      if (GameScreen.guard8 != SplashCanvas.keys[8]) return 0;
      // Digit n maps to 10+n, for example key 0 to 10 and key 8 to 18. Only the soft keys and fire
      // keep their action codes here; arrow keys give -1.
      int res = -1;
      switch (keyCode)
      {
         case softRight:
         res = 6;
         break;
         case softLeft:
         res = 5;
         break;
         case keyFire:
         res = 4;
         break;
         case Canvas.KEY_NUM0:
         res = 10;
         break;
         case Canvas.KEY_NUM1:
         res = 11;
         break;
         case Canvas.KEY_NUM2:
         res = 12;
         break;
         case Canvas.KEY_NUM3:
         res = 13;
         break;
         case Canvas.KEY_NUM4:
         res = 14;
         break;
         case Canvas.KEY_NUM5:
         res = 15;
         break;
         case Canvas.KEY_NUM6:
         res = 16;
         break;
         case Canvas.KEY_NUM7:
         res = 17;
         break;
         case Canvas.KEY_NUM8:
         res = 18;
         break;
         case Canvas.KEY_NUM9:
         res = 19;
         break;
      }
      return res;
   }

   public void drawSplash(Image [][]frames, int idx)
   {
      if (GameScreen.guard10 != SplashCanvas.keys[10]) return;
      // The only draw method that checks for a missing Graphics; it draws nothing until the first
      // paint has stored one.
      if (null == graphics) return;
      clearScreen();
      // state[1] picks the splash stage: 0 shows the first logo with a progress cover, 1 the
      // second logo, and 2 the first image of sheet 0 on black.
      if (state[1] == 0)
      {
         graphics.setColor(GameConfig.whiteColor);
         graphics.fillRect(0, 0, screenWidth, screenHeight);
         if (firstSplashImage == null)
         {
            // Loaded once on first use and reused on later frames.
            firstSplashImage = model.loadImage("/"
                                   + "1" + ".txt");
         }
         graphics.drawImage(firstSplashImage, screenWidth>>1, screenHeight>>1, Graphics.VCENTER | Graphics.HCENTER);
         //Progress bar
         graphics.setColor(GameConfig.whiteColor);
         // A white 128x20 box slides right by 8 pixels per step of state[0]. For example state[0]
         // = 5 puts it at x 68 to 195, so it covers less of the logo as the count grows.
         graphics.fillRect(28+state[0]*8, 185, 128, 20);
      }
      else if (state[1] == 1)
      {
         if (secondSplashImage == null)
         {
            secondSplashImage = model.loadImage("/"
                                   + "sp" + ".txt");
         }
         graphics.setColor(GameConfig.whiteColor);
         graphics.fillRect(0, 0, screenWidth, screenHeight);
         graphics.drawImage(secondSplashImage, centerX, centerY, Graphics.VCENTER | Graphics.HCENTER);
      }
      else if (state[1] == 2)
      {
         // Stage 2 drops the second logo so its memory can be reclaimed; it is loaded again if
         // stage 1 is ever shown again.
         secondSplashImage = null;
         graphics.setColor (0);
         graphics.fillRect (0, 0, screenWidth, screenHeight);
         graphics.drawImage(frames[0][0], centerX, centerY, Graphics.VCENTER | Graphics.HCENTER);
      }
   }

   public void drawSoundPrompt (Image [][]frames)
   {
      if (GameScreen.guard12 != SplashCanvas.keys[12]) return;
      clearScreen();
      graphics.setColor (GameConfig.textColor);
      graphics.drawString("Включить звук?", centerX, centerY, Graphics.HCENTER |Graphics.BASELINE);
      // Resetting the counter here makes the main menu animation start from its first frame after
      // this prompt.
      frameCounter = 0;
      // The two answers sit in the bottom corners above the left and right soft keys, the
      // affirmative on the left.
      graphics.drawString("Да ", 4, screenHeight - 4, Graphics.LEFT | Graphics.BASELINE);
      graphics.drawString("Нет ",screenWidth - 4, screenHeight - 4, Graphics.RIGHT | Graphics.BASELINE);
   }

   public void drawLoading (Image [][]frames)
   {
      if (GameScreen.guard9 != SplashCanvas.keys[9]) return;
      clearScreen();
      drawEntitySprites (model.loadingSprite, frames, centerX, centerY);
      graphics.setColor(GameConfig.textColor);

      // model.tipIndex selects a group of tip lines, drawn centred 20 pixels apart starting 20
      // pixels below the loading sprite.
      for (int i = 0; i < GameText.loadingTips[model.tipIndex].length; i++)
      {
         graphics.drawString(GameText.loadingTips[model.tipIndex][i], centerX, centerY + 20 + 20 * i, Graphics.HCENTER | Graphics.BASELINE);
      }
   }

   public void drawClock (Image [][]frames)
   {
      if (GameScreen.guard9 != SplashCanvas.keys[9]) return;
      clearScreen();
      graphics.setColor(GameConfig.textColor);
      graphics.drawString("Часы тикают...", centerX, screenHeight - 40, Graphics.HCENTER |Graphics.BASELINE);
   }

   //mode: 0 - main menu, 1 - sound, 2 - help, 3 - about, 4 - new game confirmation
   public void drawMainMenu(Image [][]frames, int mode, int pos)
   {
      if (GameScreen.guard12 != SplashCanvas.keys[12]) return;
      clearScreen();
      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      // The counter wraps back to 100 before it can overflow, which keeps the 40-frame and 4-frame
      // cycles running.
      frameCounter++;
      if (frameCounter > 100000) frameCounter = 100;
      if (mode == 0)
      {
         // The last image of sheet 1 is the menu backdrop, drawn from the top-left corner.
         graphics.drawImage(frames[1][frames [1].length - 1], 0, 0, Graphics.TOP | Graphics.LEFT);
         for (int i = 0; i < model.menuSprites.length; i++)
         {
            // Each menu sprite follows a 40-frame cycle but is drawn only in its first 20 frames.
            // For example counter 57 gives index 17, so the sprite is drawn at menuPaths[i][17];
            // counter 65 gives 25, so it is hidden.
            int fIndex = frameCounter % 40;
            if (fIndex < 20) drawEntitySprites (model.menuSprites[i], frames,
                                                    SpriteTable.menuPaths[i][fIndex][0],
                                                    SpriteTable.menuPaths[i][fIndex][1]
                                                    );
         }
         drawNavButtons (frames, true, false);

         // The two arrow sprites sit at 143 and 207, either side of the item label centred at 175.
         drawEntitySprites (model.leftSprite, frames, 143, 268);
         drawEntitySprites (model.rightSprite, frames, 207, 268);

         graphics.setColor (GameConfig.whiteColor);
         // pos indexes menuItems directly, so on the main menu it must be 0 to 5.
         graphics.drawString(menuItems[pos], 175, 274, Graphics.HCENTER |Graphics.BASELINE);
         // Particles are drawn last so they appear over the menu art and text.
         particles.render(graphics);
      }
      else if (mode == 4)
      {
         graphics.setColor (GameConfig.textColor);
         graphics.drawString("Старая жизнь будет утеряна", centerX, 60, Graphics.HCENTER |Graphics.BASELINE);
         graphics.drawString("вы уверены?", centerX, 80, Graphics.HCENTER |Graphics.BASELINE);
         drawNavButtons (frames, true, true);
      }
      else if (mode == 1)
      {
         drawBackground (frames);
         graphics.setColor(GameConfig.textColor);

         //Volume bars
         int [][]dots=
          new int[][]
          {
            {centerX-60, 210},
            {(centerX - 9) - 20*2,210},
            {(centerX - 9) - 20*1,210},
            {(centerX - 9),210},
            {(centerX - 9) + 20*1,210},
            {(centerX - 9) + 20*2,210}
          };
         // Bar i is 1+8*i pixels tall, with its bottom at y 210, and the bars are 20 pixels apart.
         // For example bar 3 spans y 185 to 210 at x centerX-9.
         for (int i = 1; i <= 5; i++)
         {
            graphics.drawRect(dots[i][0], dots[i][1]-(1+i*8), 18, 1+i*8);
         }
         // Filled bars show the volume level, so model.volume must be in 0 to 5; 0 leaves every
         // outline empty.
         for (int i = 1; i <= model.volume; i++)
         {
            graphics.fillRect(dots[i][0], dots[i][1]-(1+i*8), 18, 1+i*8);
         }
         drawEntitySprites (model.leftSprite, frames, centerX - 60, 200);
         drawEntitySprites (model.rightSprite, frames, centerX + 60, 200);
         drawNavButtons (frames, true, false);
      }
      else if (mode == 2)
      {
         drawBackground (frames);
         graphics.setColor(GameConfig.textColor);
         int y = 30;
         // Help lines run down from y 30 in 19-pixel steps, so the 13 entries end near y 258.
         for (int i = 0; i < helpLines.length; i++)
         {
            graphics.drawString(helpLines[i], 10, y, Graphics.BASELINE |Graphics.LEFT);
            y+=19;
         }
         drawNavButtons (frames, false, true);
      }
      else if (mode == 3)
      {
         drawBackground (frames);
         graphics.setColor(GameConfig.textColor);
         int y = 30;
         for (int i = 0; i < GameText.creditLines.length; i++)
         {
            graphics.drawString(GameText.creditLines[i], 10, y, Graphics.BASELINE |Graphics.LEFT);
            y+=19;
         }
         drawNavButtons (frames, false, true);
      }
   }

   public void drawBlank (Image [][]frames)
   {
      if (GameScreen.guard11 != SplashCanvas.keys[11]) return;
   }

   public void drawWorld(Image [][]frames, Vector ents, int entCount, int []vp, short [][][]layers)
   {
      if (GameScreen.guard13 != SplashCanvas.keys[13]) return;
      int part = 0;
      clearScreen();

      boolean scene = true;
      //The world is only drawn once the intro frames are over
      if (!(state[7] > 0 && state[0] > 8))
      {
         if (state[7] < 0 && model.locationSprite.started == 1) drawEntitySprites (model.locationSprite, frames, centerX, screenHeight - 60);
         scene = false;
      }

      // vp[4],vp[5] is the viewport's top-left and vp[7],vp[8] its size. The background and
      // entities are clipped to it and cannot spill onto the HUD.
      graphics.setClip(vp[4], vp[5], vp[7], vp[8]);

      if (scene) drawBgLayers (frames, vp, layers);

      if (scene)
      {
         for (int i = 0; i < entCount; i++)
         {
            Entity ent = (Entity)ents.elementAt( i);
            // Screen position is world position plus the scroll (vp[2],vp[3]) and the viewport
            // origin (vp[4],vp[5]). The vertical position also adds vp[6]. posZ rather than a y
            // field gives the ground line.
            int cx = ent.posX + vp[2] + vp[4];
            int cy = ent.posZ + vp[3] + vp[5] + vp[6];

            // Kind 99, kind 0 and kind 1 with type index 5 get a small ground shadow before their
            // sprites, so the shadow sits under them.
            if (ent.kind == 99
                || ent.kind == 0
                || (ent.kind == 1 && ent.typeIndex == 5))
            {
               drawShadow (0, cx, cy);
            }

            // Kind 99 gets a bobbing marker 80 pixels above its feet. Icon 2 with a 2-frame bob
            // while model.playerHeld is positive, otherwise icon 1 with a 4-frame bob when any
            // use, examine or crate target is set.
            if (ent.kind == 99)
            {
               if (model.playerHeld > 0) this.drawMarker (frames, cx, cy - 80, 2, 2);
               else if (model.useTarget >= 0 || model.examineTarget >= 0 || model.crateTarget >= 0) this.drawMarker (frames, cx, cy - 80, 1, 4);
            }
            try
            {
               // Each frameTable row holds sheet, sprite index, x offset, y offset and layer. A
               // sheet value of -99 ends the list for this entity.
               for (part = 0; part < ent.frameTable.length; part++)
               {
                  if (ent.frameTable[part][0] == -99) break;
                  int layer = ent.frameTable[part][4];

                  // Layer 2 parts are drawn as stored, anchored bottom-left. Layer -2 parts below
                  // use transform 2, the MIDP mirror, anchored bottom-right so the mirrored part
                  // lines up. Parts on any other layer are not drawn here.
                  if (layer == 2)
                  {
                     int val = ent.frameTable[part][0];
                     int index = ent.frameTable[part][1];
                     int cx1 = cx + ent.frameTable[part][2];
                     int cy2 = cy + ent.frameTable[part][3];
                     drawSprite(frames, val, index, cx1, cy2, 0, Graphics.BOTTOM | Graphics.LEFT);
                  }
                  else if (layer == -2)
                  {
                     int val = ent.frameTable[part][0];
                     int index = ent.frameTable[part][1];
                     int cx1 = cx + ent.frameTable[part][2];
                     int cy2 = cy + ent.frameTable[part][3];
                     drawSprite(frames, val, index, cx1, cy2, 2, Graphics.BOTTOM | Graphics.RIGHT);
                  }
               }
            }
            catch (Exception ex)
            {
               System.out.println("error:" + ent.frameTable[part][0] + "," + ent.frameTable[part][1]);
            }
         }
      }

      // Clip goes back to the full screen so the foreground layer and HUD can draw outside the
      // viewport.
      graphics.setClip(0, 0, screenWidth, screenHeight);

      if (scene)
      {
         // Foreground tiles come after the entities so they cover them.
         drawFgLayer (frames, vp, layers);

         drawStatusBars (frames);

         // While model.locationBanner is positive, a framed plate with the current location's name
         // is shown at the screen centre.
         if (model.locationBanner > 0)
         {
            graphics.setColor (GameConfig.whiteColor);
            drawSprite (frames, 3, 88, centerX, centerY, 0, Graphics.BOTTOM | Graphics.HCENTER);
            drawSprite (frames, 3, 90, centerX, centerY, 0, Graphics.TOP | Graphics.HCENTER);
            graphics.drawString(GameText.locationNames[model.location], centerX, centerY + 8, Graphics.HCENTER |Graphics.BASELINE);
         }
      }

      if (scene && model.popupOpen)
      {
         graphics.setColor(GameConfig.highlightColor);
         if (model.popupIndex >= 0)
         {
            // The option count picks a slotTable row, so it must be 1 to 6. For 2 options: frame
            // top at 160-8-19 = 133, one middle piece at 149, bottom at 165, and text baselines at
            // 156 and 174.
            int maxItems = GameText.optionTexts[model.popupIndex].length;
            int bkOffset = centerY - (slotTable[maxItems][0]*16>>1) - 19;
            drawSprite (frames, 3, 88, centerX, bkOffset, 0, Graphics.TOP | Graphics.HCENTER);
            bkOffset+=16;
            for (int i = 0; i < slotTable[maxItems][0]; i++)
            {
               drawSprite (frames, 3, 89, centerX, bkOffset, 0, Graphics.TOP | Graphics.HCENTER);
               bkOffset+=16;
            }
            drawSprite (frames, 3, 90, centerX, bkOffset, 0, Graphics.TOP | Graphics.HCENTER);
            bkOffset+=16;
            drawSprite (frames, 3, 94, screenWidth-2, bkOffset-2, 0, Graphics.BOTTOM | Graphics.RIGHT);

            for (int i = 0; i < GameText.optionTexts[model.popupIndex].length; i++)
            {
               graphics.drawString(GameText.optionTexts[model.popupIndex][i], centerX, centerY + slotTable[maxItems][1] + slotTable[maxItems][2]*i, Graphics.HCENTER |Graphics.BASELINE);
            }
         }
      }
      // When state[65] is 1 everything drawn so far is blanked, but the dialogue, curtain and
      // script effect below still show.
      clearScreenAt (1);
      if (scene)
      {
         drawDialogue (frames);
         drawCurtain (frames, 0);
         // state[3] = 1 turns on the scripted effect whose id is in state[2].
         if (state[3] == 1) drawScriptEffect (frames, state[2]);
      }
      // When state[65] is 2 the whole frame, overlays included, ends up black.
      clearScreenAt (2);
   }

   public void drawEmptyScreen (Image [][]frames)
   {
      if (GameScreen.guard9 != SplashCanvas.keys[9]) return;
      clearScreen();
      drawBackground (frames);
      drawNavButtons (frames, true, true);
   }

   public void drawGameOver (Image [][]frames)
   {
      if (GameScreen.guard8 != SplashCanvas.keys[8]) return;
      clearScreen();
      drawBackground (frames);
      graphics.setColor(GameConfig.textColor);
      graphics.drawString("Игра окончена! Смерть!", centerX, centerY, Graphics.HCENTER |Graphics.BASELINE);
      drawNavButtons (frames, true, false);
   }

   public void drawEnding (Image [][]frames)
   {
      if (GameScreen.guard12 != SplashCanvas.keys[12]) return;
      String []endingNames =
      {"","Стивен+Анна", "Герберт+Анна", "Герберт"};
      clearScreen();
      // model.endingPage picks text on a background, the first image of sheet 0, or the second
      // image of sheet 0 on white.
      if (model.endingPage == 0)
      {
         drawBackground (frames);
         graphics.setColor(GameConfig.textColor);
         graphics.drawString("Игра окончена! " + endingNames[model.endingType], centerX, screenHeight - 40, Graphics.HCENTER |Graphics.BASELINE);
      }
      else if (model.endingPage == 1)
      {
         graphics.drawImage(frames[0][0], centerX, 80, Graphics.TOP | Graphics.HCENTER);
      }
      else if (model.endingPage == 2)
      {
         graphics.setColor(GameConfig.whiteColor);
         graphics.fillRect(0, 0, screenWidth, screenHeight);
         graphics.drawImage(frames[0][1], centerX, centerY, Graphics.BOTTOM | Graphics.HCENTER);
      }
      drawNavButtons (frames, false, true);
   }

   public void drawSavePrompt (Image [][]frames, int pos)
   {
      if (GameScreen.guard8 != SplashCanvas.keys[8]) return;
      clearScreen();
      drawBackground (frames);
      graphics.setColor(GameConfig.textColor);
      // saveState 0 asks, 1 and 2 both show progress, and 3 confirms; any other value leaves only
      // the background and buttons.
      if (model.saveState == 0)
      {
         graphics.drawString("Записать?", centerX, centerY, Graphics.HCENTER |Graphics.BASELINE);
      }
      else if (model.saveState == 1
      || model.saveState == 2)
      {
         graphics.drawString("Записываю...", centerX, centerY, Graphics.HCENTER |Graphics.BASELINE);
      }
      else if (model.saveState == 3)
      {
         graphics.drawString("Записано!", centerX, centerY, Graphics.HCENTER |Graphics.BASELINE);
      }
      drawNavButtons (frames, true, true);
   }

   public void drawSystemMenu (Image [][]frames, int pos)
   {
      if (GameScreen.guard11 != SplashCanvas.keys[11]) return;
      clearScreen();
      drawBackground (frames);
      graphics.setColor(GameConfig.textColor);
      //Pause menu items start at index 7
      int selected = pos - 7;
      // pos is the menuItems index of the chosen entry. For example pos 9 gives selected 2, so the
      // third of the four buttons, at y 67+90 = 157, gets the highlight.
      for (int i = 0; i < 4; i++)
      {
         if (i == selected)
         {
            drawButton (frames, centerX, 67 + i*45, menuItems[i + 7], 1);
         }
         else
         {
            drawButton (frames, centerX, 67 + i*45, menuItems[i + 7], 0);
         }
      }
      drawNavButtons (frames, true, true);
   }

   public void drawPause (Image [][]frames)
   {
      if (GameScreen.guard10 != SplashCanvas.keys[10]) return;
      drawBackground (frames);
      graphics.setColor (GameConfig.textColor);
      graphics.drawString("Пауза", centerX, 100, Graphics.HCENTER |Graphics.BASELINE);
      drawNavButtons (frames, false, true);
   }

   public void drawTextBlock (Image [][]frames, String [][] texts, int shift)
   {
      if (GameScreen.guard13 != SplashCanvas.keys[13]) return;
      clearScreen();
      int globPos = 20;
      // A single group with a single line is centred on the screen; otherwise every line starts at
      // x 20.
      if (texts.length == 1)
      {
         if (texts[0].length == 1)
         {
            globPos = centerX - (font.stringWidth(texts[0][0]) / 2);
         }
      }
      // state[66] 0 draws the framed background and 1 leaves plain black. Any other value leaves
      // the screen as cleared above.
      switch (state[66]/*bgStyle*/)
      {
         case 0:
         drawBackground (frames);
         break;
         case 1:
         clearScreen();
         break;
         default:
      }
      switch (state[67]/*fgStyle*/)
      {
         case 0:
         // On a plain black background, style 0 fades the text in through grey levels from
         // GameConfig.textFade. Once model.textStep runs past the table the last level is held.
         if (state[66] == 1)
         {
            int grey = 0;
            if (model.textStep >= GameConfig.textFade.length)
            {
               grey = GameConfig.textFade[GameConfig.textFade.length - 1];
            }
            else grey = GameConfig.textFade [model.textStep];
            graphics.setColor (grey, grey, grey);
         }
         else graphics.setColor(GameConfig.whiteColor);
         break;
         case 1:
         if (model.textStep >= GameConfig.textColors.length) graphics.setColor (GameConfig.textColors [GameConfig.textColors.length - 1]);
         else graphics.setColor (GameConfig.textColors [model.textStep]);
         break;
         default:
      }
      // Text is clipped to the band from y 30 to y 290.
      graphics.setClip(0, 30, screenWidth, screenHeight - 60);
      int globalVShift = 0;
      // Text stays hidden for the first three steps, 0 to 2.
      if (model.textStep > 2)
      {
         for (int i = 0; i < texts.length; i++)
         {
            for (int j = 0; j < texts[i].length; j++)
            {
               if ((shift + globalVShift + GameConfig.lineHeight) >= 20
                   && ((shift + globalVShift + GameConfig.lineHeight)) <= screenHeight) graphics.drawString(texts[i][j], globPos, shift + globalVShift + GameConfig.lineHeight, Graphics.BASELINE |Graphics.LEFT);
               globalVShift +=GameConfig.lineHeight;
            }
         }
      }
      graphics.setClip(0, 0, screenWidth, screenHeight);
      drawNavButtons (frames, false, true);
   }

   public void drawPuzzle (Image [][]frames)
   {
      if (GameScreen.guard12 != SplashCanvas.keys[12]) return;
      int globPos = centerX;
      int shift = 120;
      clearScreen();
      String [] messages = new String[]{"", "Успешно!", "Неудачно!",
      "5 - резать", "слабые звенья", "отмечены", "красным", "5 - изучение",
        "Нажмите 5 для продолжения"};
      if (model.puzzleType == 0)
      {
         //Chain of links
         int xbase = globPos - (model.puzzle[3]>>1);
         // Links per row is row width over link width. For example width 200 and link width 20
         // give 10 per row, so link 13 is in row 1 at xbase + 260 - 200 = xbase + 60 and y 160.
         int linksPerRow = model.puzzle[3] / model.puzzle[9];
         int rowCount = model.puzzle[4];
         for (int i = 0; i < (rowCount*linksPerRow); i++)
         {
            int row = i / linksPerRow;
            int xoff = xbase + i * model.puzzle[9] - row * model.puzzle[3];
            int yoff = shift + row * 40;
            int c = -1;
            int bn = 0;
            // Each marked link has three slots from index 10. The first holds its pixel position,
            // which the division turns into a link index, and the third holds its flag. A later
            // match overwrites an earlier one.
            for (int j = 0; j < model.puzzle[5]; j++)
            {
               if (i == model.puzzle[10 + j*3] / model.puzzle[9])
               {
                  c = j;
                  bn = model.puzzle[10 + j*3 + 2];
               }
            }
            // Marked links use sprite 100 when their flag is 1 and 99 otherwise; unmarked links
            // use 98.
            if (c >= 0)
            {
               if (bn == 1)drawSprite (frames, 3, 100, xoff, yoff, 0, Graphics.VCENTER|Graphics.LEFT);
               else drawSprite (frames, 3, 99, xoff, yoff, 0, Graphics.VCENTER|Graphics.LEFT);
            }
            else
            {
               drawSprite (frames, 3, 98, xoff, yoff, 0, Graphics.VCENTER|Graphics.LEFT);
            }
         }
         //Cursor
         int off = model.puzzle[0] % model.puzzle[3];
         if (model.puzzleResult == 0)
         {
            int yoff = shift + model.puzzle[9]*model.puzzle[1];
            drawSprite (frames, 3, 95, xbase + off - 2, yoff, 0, Graphics.VCENTER|Graphics.LEFT);
         }
         else
         {
            int yoff = shift + model.puzzle[9]*model.puzzle[1];
            drawSprite (frames, 3, 96, xbase + off - 2, yoff, 0, Graphics.VCENTER|Graphics.LEFT);
         }
         graphics.setColor (GameConfig.textColor);
         if (model.puzzleResult > 0)
         {
            graphics.drawString(messages[model.puzzleResult], centerX, 200, Graphics.HCENTER |Graphics.BASELINE);
            graphics.drawString(messages[8], centerX, 220, Graphics.HCENTER |Graphics.BASELINE);
         }
         else
         {
            for (int i = 3; i <= 6; i++)
            {
               graphics.drawString(messages[i], centerX, 200+(i-3)*30, Graphics.HCENTER |Graphics.BASELINE);
            }
         }
      }
      else if (model.puzzleType == 2)
      {
         drawBackground (frames);
         graphics.setColor (GameConfig.textColor);
         if (model.puzzleResult == 0)
         {
            graphics.drawString("Пожалуйста, введите пароль", centerX, 60, Graphics.HCENTER |Graphics.BASELINE);
            // puzzle[10] is the number of digits. Slot i+1 holds the entered digit, or a negative
            // value that shows as an underscore. Each position sits 10 pixels further right.
            for (int i = 0; i < model.puzzle[10]; i++)
            {
               String line = "_";
               if (model.puzzle[i + 1] >= 0) line = "" + model.puzzle[i + 1];
               int sw = font.stringWidth(line);
               graphics.drawString(line, centerX - sw*4 + i*10, centerY + 20, Graphics.HCENTER |Graphics.BASELINE);
            }
            drawNavButtons (frames, true, false);
         }
         else if (model.puzzleResult == 1)
         {
            graphics.drawString("Правильный пароль!", centerX, 60, Graphics.HCENTER |Graphics.BASELINE);
            drawNavButtons (frames, true, false);
         }
         else if (model.puzzleResult == 2)
         {
            graphics.drawString("Неверный пароль!", centerX, 60, Graphics.HCENTER |Graphics.BASELINE);
            // After a wrong password both soft-key buttons are shown; the other results show only
            // the left one.
            drawNavButtons (frames, true, true);
         }
      }
   }

   public void drawHeroMenu (Image [][]frames)
   {
      if (GameScreen.guard10 != SplashCanvas.keys[10]) return;
      clearScreen();
      drawInventory (frames, model.inventoryTab);
      if (model.choiceOpen)
      {
         int maxItems = GameText.optionTexts[model.choiceIndex].length;
         // Same popup layout as in drawWorld, but the frame starts 3 pixels lower (offset 16
         // instead of 19).
         int bkOffset = centerY - (slotTable[maxItems][0]*16>>1) - 16;
         drawSprite (frames, 3, 88, centerX, bkOffset, 0, Graphics.TOP | Graphics.HCENTER);
         bkOffset+=16;
         for (int i = 0; i < slotTable[maxItems][0]; i++)
         {
            drawSprite (frames, 3, 89, centerX, bkOffset, 0, Graphics.TOP | Graphics.HCENTER);
            bkOffset+=16;
         }
         drawSprite (frames, 3, 90, centerX, bkOffset, 0, Graphics.TOP | Graphics.HCENTER);
         bkOffset+=16;
         drawSprite (frames, 3, 94, screenWidth - 2, bkOffset-2, 0, Graphics.BOTTOM | Graphics.RIGHT);

         graphics.setColor (GameConfig.textColor);
         for (int i = 0; i < GameText.optionTexts[model.choiceIndex].length; i++)
         {
            graphics.drawString(GameText.optionTexts[model.choiceIndex][i], centerX, centerY + slotTable[maxItems][1] + slotTable[maxItems][2]*i, Graphics.HCENTER |Graphics.BASELINE);
         }
      }
   }

   public void drawMap (Image [][]frames)
   {
      if (GameScreen.guard11 != SplashCanvas.keys[11]) return;
      // The counter also advances here, which drives the blinking player marker in drawMapCell.
      frameCounter++;
      if (frameCounter > 100000) frameCounter = 100;

      graphics.setColor (0x2A2018);
      graphics.fillRect (0, 0, screenWidth, screenHeight);

      graphics.setColor (0xF1E0A6);
      graphics.drawString("Карта", centerX, 0, Graphics.HCENTER |Graphics.TOP);

      graphics.setClip(GameConfig.mapLeft, GameConfig.mapTop, GameConfig.mapWidth, GameConfig.mapHeight);
      // Column 11 of a room row is its location id; only rooms with this id are drawn.
      short cc = model.rooms [state[4]][11];
      //Neighbouring rooms of the same location, then the current one
      for (int i = state[4] + 1; i < model.roomDataSizes.length; i++)
      {
         // The walk stops at the first room of another location. A location's rooms therefore need
         // neighbouring indices to all appear.
         if (drawMapCell (frames, i, cc, GameConfig.mapScale, model.mapX, model.mapY, model.rooms [i][13]) == 0) break;
      }
      for (int i = state[4] - 1; i >= 0; i--)
      {
         if (drawMapCell (frames, i, cc, GameConfig.mapScale, model.mapX, model.mapY, model.rooms [i][13]) == 0) break;
      }
      // The current room is drawn last so its cell and blinking marker sit on top of the others.
      drawMapCell (frames, state[4], cc, GameConfig.mapScale, model.mapX, model.mapY, model.rooms [state[4]][13]);
      graphics.setClip(0, 0, screenWidth, screenHeight);

      // Arrow sprites appear only for the directions the model reports as open.
      if (model.canGoUp) drawSprite (frames, 3, 106, centerX, 20, 0, Graphics.TOP | Graphics.HCENTER);
      if (model.canGoDown) drawSprite (frames, 3, 107, centerX, GameConfig.mapTop + GameConfig.mapHeight + 2, 0, Graphics.TOP | Graphics.HCENTER);
      if (model.canGoLeft) drawSprite (frames, 3, 104, 2, (GameConfig.mapLeft + GameConfig.mapWidth)>>1, 0, Graphics.VCENTER | Graphics.LEFT);
      if (model.canGoRight) drawSprite (frames, 3, 105, screenWidth - 2, (GameConfig.mapLeft + GameConfig.mapWidth)>>1, 0, Graphics.VCENTER | Graphics.RIGHT);

      //Legend
      graphics.setColor (0x887C53);
      graphics.fillRect (44, 237, 20, 10);
      graphics.setColor (0xCFBC7D);
      graphics.drawRect (44, 237, 20, 10);
      graphics.setColor (0x332920);
      graphics.fillRect (44, 257, 20, 10);
      graphics.setColor (0xC2B484);
      graphics.drawRect (44, 257, 20, 10);
      graphics.setColor (0xF1E0A6);
      graphics.drawString("Здесь я уже побывал", 70, 237, Graphics.TOP |Graphics.LEFT);
      graphics.drawString("А здесь - нет", 70, 257, Graphics.TOP |Graphics.LEFT);

      // Legend icons 110, 112 and 111 are the same sprites drawMapCell uses for the player and the
      // two kinds of marked objects.
      drawSprite (frames, 3, 110, 4, 285, 0, Graphics.TOP|Graphics.LEFT);
      graphics.drawString("Я", 16, 295, Graphics.LEFT |Graphics.BASELINE);

      drawSprite (frames, 3, 112, 90, 285, 0, Graphics.TOP|Graphics.LEFT);
      graphics.drawString("Пурпур", 102, 295, Graphics.LEFT |Graphics.BASELINE);

      drawSprite (frames, 3, 111, 160, 285, 0, Graphics.TOP|Graphics.LEFT);
      graphics.drawString("Магазин", 172, 295, Graphics.LEFT |Graphics.BASELINE);

      if (model.mapMenuOpen)
      {
         int opt = model.mapMenuIndex;
         int maxItems = GameText.optionTexts[opt].length;
         int bkOffset = centerY - (slotTable[maxItems][0]*16>>1) - 16;
         drawSprite (frames, 3, 88, centerX, bkOffset, 0, Graphics.TOP | Graphics.HCENTER);
         graphics.setColor (0);
         // A dark box is filled behind the popup frame before the middle pieces are drawn over it.
         graphics.fillRect (3, bkOffset + 3, 236, 43);
         bkOffset+=16;
         for (int i = 0; i < slotTable[maxItems][0]; i++)
         {
            drawSprite (frames, 3, 89, centerX, bkOffset, 0, Graphics.TOP | Graphics.HCENTER);
            bkOffset+=16;
         }
         drawSprite (frames, 3, 90, centerX, bkOffset, 0, Graphics.TOP | Graphics.HCENTER);
         bkOffset+=16;
         drawSprite (frames, 3, 94, screenWidth-2, bkOffset-2, 0, Graphics.BOTTOM | Graphics.RIGHT);

         graphics.setColor (0xF1E0A6);
         for (int i = 0; i < GameText.optionTexts[opt].length; i++)
         {
            graphics.drawString(GameText.optionTexts[opt][i], centerX, centerY + slotTable[maxItems][1] + slotTable[maxItems][2]*i, Graphics.HCENTER |Graphics.BASELINE);
         }
      }

      drawNavButtons (frames, false, true);
   }

   public void drawNotes (Image [][]frames)
   {
      if (GameScreen.guard8 != SplashCanvas.keys[8]) return;
      String line;
      drawBackground (frames);
      drawNavButtons (frames, false, true);
      graphics.setColor(GameConfig.textColor);
      graphics.drawString("Блокнот:", centerX, 25, Graphics.HCENTER |Graphics.BASELINE);

      int xOffset = 30;
      int yOffset = 30;

      // The first note starts one row below y 30, at 54.
      yOffset+=rowHeight;

      for (int i = 0; i < model.notes.size(); i++)
      {
         // model.notes holds Integer indexes into GameText.noteTexts. Each note gets a filled
         // bullet left of its first line, and all its lines follow rowHeight apart.
         int idx = ((Integer)model.notes.elementAt( i)).intValue();
         graphics.fillArc(xOffset - 16, yOffset - 10, 10, 10, 0, 360);
         for (int j = 0; j < GameText.noteTexts[idx].length; j++)
         {
            line = GameText.noteTexts[idx][j];
            graphics.drawString(line, xOffset, yOffset, Graphics.BASELINE |Graphics.LEFT);
            yOffset+=rowHeight;
         }
      }
   }

   public void drawShop(Image [][]frames)
   {
      if (GameScreen.guard10 != SplashCanvas.keys[10]) return;
      drawBackground (frames);
      graphics.setColor(GameConfig.textColor);
      graphics.drawString("Купить", 20, 15, Graphics.LEFT |Graphics.TOP);
      // Only mode 0 draws the item list; any other mode shows just the heading and background.
      if (model.shopMode == 0)
      {
         drawSprite (frames, 3, 69, 110, 15, 0, Graphics.TOP|Graphics.LEFT);
         drawNumber (frames, 140, 17, model.coins, 1);

         // This value is immediately replaced by the shop cursor's own visible row count.
         visibleRows = 5;
         int baseX = 12;
         int baseY = 40;
         windowStart = model.shopCursor.getTop();
         visibleRows = model.shopCursor.getVisibleRows();
         itemTotal = GameModel.shopItems.length;
         drawScrollBar (frames, model.shopCursor, baseX, baseY);

         // The list is clipped to its visible rows. For example 5 rows give a clip height of 40 +
         // 120 + 6 = 166.
         graphics.setClip(0, 0, screenWidth, baseY + visibleRows*rowHeight + 6);
         for (int i = 0; i < GameModel.shopItems.length; i++)
         {
            // Rows before the cursor's top or past its last visible row are skipped.
            if (i >= windowStart + visibleRows) continue;
            if (i < windowStart) continue;
            // Column 4 set to 1 draws the name in the normal text colour; any other value greys
            // it.
            if (GameModel.shopItems [i][4] == 1) graphics.setColor(GameConfig.textColor);
            else graphics.setColor(0x998C7A);

            // Column 0 picks the name and column 5 the icon. Columns 1 and 3 are drawn as numbers
            // at x offsets 120 and 155. For example, for the top visible row the name baseline is
            // 40 - 2 + 24 = 62.
            graphics.drawString(GameText.itemNames[GameModel.shopItems [i][0]], baseX + 2 + 22, baseY + 2 - 4 + scrollOffset + ((i + 1 - windowStart) * rowHeight), Graphics.BASELINE |Graphics.LEFT);
            drawSprite (frames, 3, GameModel.shopItems[i][5], baseX + 2, baseY + 2 + scrollOffset + ((i - windowStart) * rowHeight) + 2, 0, Graphics.TOP |Graphics.LEFT);

            drawSprite (frames, 3, 108, baseX + 2 + 100, baseY + 2 + scrollOffset + ((i - windowStart) * rowHeight) + 8, 0, Graphics.TOP |Graphics.LEFT);
            drawNumber (frames, baseX + 2 + 120, baseY + 2 + scrollOffset + ((i - windowStart) * rowHeight) + 6, GameModel.shopItems[i][1], 1);
            drawNumber (frames, baseX + 2 + 155, baseY + 2 + scrollOffset + ((i - windowStart) * rowHeight) + 6, GameModel.shopItems[i][3], 1);
            // The selected row gets a light outline 204 pixels wide.
            if (i == model.shopSelection)
            {
               graphics.setColor (0xEEDCC2);
               graphics.drawRect (baseX + 2, baseY + scrollOffset + ((i - windowStart) * rowHeight) + 3, 204, rowHeight);
            }
         }
         graphics.setClip(0, 0, screenWidth, screenHeight);
         graphics.setColor(GameConfig.textColor);

         //Selected item details
         int itemIndex = GameModel.shopItems [model.shopSelection][0];
         int pictNum = GameModel.shopItems [model.shopSelection][5];
         drawSprite (frames, 3, pictNum, baseX + 2, baseY + 180 + 4, 0, Graphics.TOP |Graphics.LEFT);
         graphics.drawString(GameText.itemNames [GameModel.shopItems [model.shopSelection][0]], baseX + 2 + 40, baseY + 180 + 6, Graphics.TOP |Graphics.LEFT);
         graphics.drawString("У вас: ", baseX + 2, baseY + 200 + 9, Graphics.TOP |Graphics.LEFT);
         drawNumber (frames, baseX + 2 + 40, baseY + 200 + 11, model.itemCounts [itemIndex], 1);
         graphics.drawString("Макс: ", baseX + 150, baseY + 200 + 9, Graphics.TOP |Graphics.LEFT);
         drawNumber (frames, baseX + 190, baseY + 200 + 11, GameModel.shopItems [model.shopSelection][2], 1);
         graphics.setColor(GameConfig.textColor);
         graphics.drawString(model.descriptions [GameModel.shopItems [model.shopSelection] [6]], centerX, baseY + 200 + rowHeight + 13, Graphics.HCENTER |Graphics.TOP);
         if (model.shopPrompt)
         {
            int popupY = centerY - 16;
            drawSprite (frames, 3, 17, centerX, popupY, 0, Graphics.TOP | Graphics.HCENTER);
            popupY += 16;
            drawSprite (frames, 3, 15, centerX, popupY, 0, Graphics.TOP | Graphics.HCENTER);
            popupY += 16;
            drawSprite (frames, 3, 94, screenWidth-2, popupY - 2, 0, Graphics.BOTTOM | Graphics.RIGHT);
            graphics.setColor (GameConfig.highlightColor);
            // While the purchase prompt is open, column 4 of the selected item chooses the
            // message: 0 gives the no-room message and -1 the no-money message. Other values leave
            // the prompt empty.
            if (GameModel.shopItems [model.shopSelection][4] == 0)
            {
               graphics.drawString("Недостаточно места", centerX, centerY + 7, Graphics.HCENTER |Graphics.BASELINE);
            }
            else if (GameModel.shopItems [model.shopSelection][4] == -1)
            {
               graphics.drawString("Недостаточно денег", centerX, centerY + 7, Graphics.HCENTER |Graphics.BASELINE);
            }
         }
         drawNavButtons (frames, true, true);
      }
   }

   public void drawPlaceholder (Image [][]frames)
   {
      if (GameScreen.guard12 != SplashCanvas.keys[12]) return;
   }

   public void drawPrologue (Image [][]frames)
   {
      if (GameScreen.guard12 != SplashCanvas.keys[12]) return;
      clearScreen();
      // Each story page lasts 60 ticks. For example storyTimer 125 is page 2, tick 5. The page
      // fades in over the first storyFade.length ticks and out over the last ones, mirrored around
      // the middle, for example tick 57 uses storyFade[2].
      int page = model.storyTimer / 60;
      int fade = 0;
      if (page < GameText.storyTexts.length)
      {
         //Fade in and out within each page
         int tick = model.storyTimer % 60;
         if (tick < GameConfig.storyFade.length) fade = GameConfig.storyFade[tick];
         else if ((59 - tick) < GameConfig.storyFade.length)
         {
            fade = GameConfig.storyFade[59 - tick];
         }
         else
         {
            fade = GameConfig.storyFade[GameConfig.storyFade.length - 1];
         }
      }

      // Past the last page fade stays 0, so only the skip hint is drawn.
      graphics.setColor (fade,fade,fade);

      if (page < GameText.storyTexts.length)
      {
         for (int i = 0; i < GameText.storyTexts[page].length; i++)
         {
            graphics.drawString(GameText.storyTexts[page][i], 30, 100 + 30*i, Graphics.BASELINE |Graphics.LEFT);
         }
      }

      graphics.setColor(GameConfig.textColor);
      graphics.drawString("прав. софт - пропустить", centerX, screenHeight - 6, Graphics.HCENTER |Graphics.BASELINE);
   }

   public void setState(int[] s)
   {
      if (GameScreen.guard8 != SplashCanvas.keys[8]) return;
      // The array itself is kept, not copied, so later writes by the caller show on the next
      // frame.
      state = s;
   }

   private void drawBackground(Image [][]frames)
   {
      if (GameScreen.guard12 != SplashCanvas.keys[12]) return;
      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      // The frame is a top piece at y 0, 18 middle pieces from y 16 to 288, and a bottom piece at
      // 304, which together fill 320 pixels.
      drawSprite (frames, 3, 17, 0, 0, 0, Graphics.TOP | Graphics.LEFT);
      for (int i = 0; i < 18; i++)
      {
         drawSprite (frames, 3, 16, 0, 16 + 16*i, 0, Graphics.TOP | Graphics.LEFT);
      }
      drawSprite (frames, 3, 15, 0, 304, 0, Graphics.TOP | Graphics.LEFT);
   }

   private void drawScrollBar (Image [][]frames, ListCursor cursor, int px, int py)
   {
      if (GameScreen.guard11 != SplashCanvas.keys[11]) return;
      int trackOffset = 0;
      drawEntitySprites (cursor, frames, px, py);
      // The thumb moves 164 pixels over the whole list. For example position 5 of 11 items gives
      // 5*164/10 = 82. A list of 0 or 1 item keeps the thumb at the top and avoids dividing by
      // zero.
      if (cursor.getCount() > 1) trackOffset = (cursor.getPosition() * 164) / (cursor.getCount() - 1);

      drawSprite (frames, 3, 25, px + 211, py + 2 + trackOffset, 0, Graphics.TOP|Graphics.LEFT);
   }

   public void drawInventory (Image [][]frames, int index)
   {
      if (GameScreen.guard13 != SplashCanvas.keys[13]) return;
      String [] tabNames =
      {"Оружие ", "Медикаменты", "Прочее"};
      clearScreen();
      // The three tabs are drawn in order. The first has no left arrow and the last no right
      // arrow, and only the active one gets the normal text colour.
      for (int i = 0; i < 3; i++)
      {
         boolean leftArrow = true;
         boolean rightArrow = true;
         if (i == 0) leftArrow = false;
         else if (i == 2) rightArrow = false;
         if (i == index)
         {
            drawTab (frames, i, index, 0, 16, GameConfig.textColor, tabNames [index], leftArrow, rightArrow);
         }
         else
         {
            drawTab (frames, i, index, 0, 16, 0x998C7A, tabNames [i], leftArrow, rightArrow);
         }
      }

      // The active tab's cursor gives the first visible row and the row count; the list size comes
      // from the tab's inventory vector.
      windowStart = model.inventoryCursors [index].getTop();
      visibleRows = model.inventoryCursors [index].getVisibleRows();
      itemTotal = model.inventory [index].size ();
      int baseX = 12;
      int baseY = 64;
      drawScrollBar(frames, model.inventoryCursors [index], baseX, baseY);

      graphics.setClip(0, 0, screenWidth, baseY + visibleRows*rowHeight + 6);
      for (int i = 0; i < itemTotal; i++)
      {
         if (i >= windowStart + visibleRows) continue;
         if (i < windowStart) continue;

         graphics.setColor(GameConfig.textColor);
         int off = 0;
         // Inventory vectors hold Integer item ids, which index icons, names, categories and
         // counts.
         int j = ((Integer)model.inventory[index].elementAt( i)).intValue();
         if (index == 0)
         {
            off=24; drawSprite (frames, 3, weaponIcons[j], baseX + 2, baseY + 2 + scrollOffset + ((i+1 - windowStart) * rowHeight), 0, Graphics.BOTTOM |Graphics.LEFT);
         }
         else if (index == 1)
         {
            // Medicine icons are looked up at id minus 15, matching medkitIcons.
            off=24; drawSprite (frames, 3, medkitIcons[j - 15], baseX + 2, baseY + 2 + scrollOffset + ((i+1 - windowStart) * rowHeight), 0, Graphics.BOTTOM |Graphics.LEFT);
         }
         graphics.drawString(GameText.itemNames[j], baseX + 8 + off, baseY - 2 + scrollOffset + ((i+1 - windowStart) * rowHeight), Graphics.BASELINE |Graphics.LEFT);
         //Counts: their own for throwables and medicine, the ammo count for guns
         if ((index == 0 && GameText.itemCategories[j] == 4)
             ||
             index == 1)
         {
            drawNumber (frames, 120, baseY + 2 + scrollOffset + ((i-windowStart) * rowHeight) + 6, model.itemCounts [j], 1);
         }
         else if (index == 0 && GameText.itemCategories[j] == 3)
         {
            // Gun item 7 shows the count stored at itemCounts[13]; every other gun shows
            // itemCounts[14].
            if (j == 7)
            {
               drawNumber (frames, 120, baseY + 2 + scrollOffset + ((i-windowStart) * rowHeight) + 6, model.itemCounts [13], 1);
            }
            else
            {
               drawNumber (frames, 120, baseY + 2 + scrollOffset + ((i-windowStart) * rowHeight) + 6, model.itemCounts [14], 1);
            }
         }
         // The outline marks the row saved for this tab in model.inventorySelection.
         if (i == model.inventorySelection[index])
         {
             graphics.setColor (0xEEDCC2);
             graphics.drawRect (baseX + 1, baseY + ((i-windowStart) * rowHeight) + 2, 204, rowHeight);
             graphics.setColor (0);
          }
      }
      graphics.setClip(0, 0, screenWidth, screenHeight);

      // The weapon footer appears only when the weapon tab is open and holds at least one item.
      if (index == 0 && model.inventory [index].size () > 0)
      {
         int off = 24;
         drawSprite (frames, 3, 6, baseX, baseY + 102, 0, Graphics.TOP |Graphics.LEFT);
         //Equipped weapon
         if (model.equipped[0] >=0)
         {
            int val = ((Integer)model.inventory [0].elementAt( model.equipped [0])).intValue ();
            graphics.setColor (GameConfig.textColor);
            // Skill is kept in tenths of a percent at itemCounts[110 + weapon id]. For example 457
            // is shown as 45.7%.
            graphics.drawString("Владение: " + (model.itemCounts [110 + val] / 10) + "." + (model.itemCounts [110 + val] % 10) + "%", centerX, baseY + 230, Graphics.HCENTER |Graphics.BASELINE);
            drawSprite (frames, 3, weaponIcons[val], baseX + 2, baseY + 180 + 4, 0, Graphics.TOP |Graphics.LEFT);
            graphics.drawString(GameText.itemNames[val], baseX + 8 + off, baseY + 180 + rowHeight, Graphics.BASELINE |Graphics.LEFT);
            if (GameText.itemCategories[val] == 3)
            {
               if (val == 7)
               {
                  drawNumber (frames, baseX + 120, baseY + 180 + 8, model.itemCounts [13], 1);
               }
               else
               {
                  drawNumber (frames, baseX + 120, baseY + 180 + 8, model.itemCounts [14], 1);
               }
            }
         }
      }
      else if (index == 1)
      {
         graphics.setColor (GameConfig.textColor);

         // The selected medicine's description is read at its item id minus 15.
         if (model.inventorySelection [1] >= 0)
         {
            Integer medIndex = (Integer)model.inventory [1].elementAt( model.inventorySelection [1]);
            if (medIndex.intValue() >= 0)
            {
                  graphics.drawString(model.descriptions [medIndex.intValue() - 15], centerX, baseY + 195, Graphics.HCENTER |Graphics.BASELINE);
            }
         }

         int hpDraw = 200;
         int spDraw = 220;

         // A positive state[37] turns the life bar the alternate colour and adds a status word
         // beside it.
         if (state[37] > 0) graphics.setColor (0x6EE5D0);
         else graphics.setColor (0x8DC63F);
         drawSprite (frames, 3, 102, baseX + 36, baseY + hpDraw + 8, 0, Graphics.TOP |Graphics.LEFT);
         // The life bar is 108 pixels at full life, so 30 of 60 gives 54. state[28] must be
         // non-zero.
         graphics.fillRect (baseX + 36, baseY + hpDraw + 8, (state[26] * 108) / state[28], 15);
         graphics.setColor (0);
         String text;
         // Heart rate in state[29] picks one of four tiers, each with a colour and a word: below
         // 700, below 1100, below 1400, and the rest.
         if (state[29] < 700)
         {
            graphics.setColor (0x7DA7D9);
            text = "Спокоен";
         }
         else if (state[29] < 1100)
         {
            graphics.setColor (0x8A6DAB);
            text = "Взволнован";
         }
         else if (state[29] < 1400)
         {
            graphics.setColor (0xFE9705);
            text = "Напряжен";
         }
         else
         {
            graphics.setColor (0xDC3625);
            text = "Паника";
         }
         drawSprite (frames, 3, 102, baseX + 36, baseY + spDraw + 8, 0, Graphics.TOP |Graphics.LEFT);
         // The heart bar is always drawn at full width; only its colour shows the tier.
         graphics.fillRect (baseX + 36, baseY + spDraw + 8, 108, 15);
         graphics.setColor(GameConfig.textColor);

         graphics.drawString("Жизнь: ", baseX - 10, baseY + hpDraw + 25, Graphics.BASELINE |Graphics.LEFT);
         graphics.drawString("Сердце:", baseX - 10, baseY + spDraw + 25, Graphics.BASELINE |Graphics.LEFT);
         graphics.setColor (GameConfig.whiteColor);
         graphics.drawString("" + state[26] + "/" + state[28], baseX + 40, baseY + hpDraw + 25, Graphics.BASELINE |Graphics.LEFT);
         // The heart rate is shown divided by 10, for example 1250 as 125, which falls in the
         // third tier.
         graphics.drawString("" + (state[29] / 10), baseX + 40, baseY + spDraw + 25, Graphics.BASELINE |Graphics.LEFT);
         graphics.drawString(text, baseX + 160, baseY + spDraw + 25, Graphics.BASELINE |Graphics.LEFT);
         if (state[37] > 0)
         {
            graphics.drawString("Отравлен", baseX + 160, baseY + hpDraw + 25, Graphics.BASELINE |Graphics.LEFT);
         }
      }
      else if (index == 2)
      {
         graphics.setColor (GameConfig.textColor);
         if (model.inventorySelection [2] >= 0)
         {
            Integer itemIndex = (Integer)model.inventory [2].elementAt( model.inventorySelection [2]);
            // Items with ids 25 to 41 show the hint that key 5 examines them.
            if (itemIndex.intValue() >= 25 && itemIndex.intValue() <= 41)
            {
               graphics.drawString("5 - изучить", centerX, baseY + 195, Graphics.HCENTER |Graphics.BASELINE);
            }
         }
      }
   }

   private void drawTab (Image [][]frames, int tab, int activeTab, int itemX, int itemY, int color, String caption, boolean leftArrow, boolean rightArrow)
   {
      if (GameScreen.guard11 != SplashCanvas.keys[11]) return;
      // The active tab also draws the big panel under the tab row: a top piece at itemY+32, 15
      // middle pieces, and a bottom piece 288 pixels down.
      if (tab == activeTab)
      {
         //Active tab with its panel
         drawSprite (frames, 3, 17, itemX, itemY + 32, 0, Graphics.TOP|Graphics.LEFT);
         for (int i = 0; i < 15; i++)
         {
            drawSprite (frames, 3, 16, itemX, itemY + 32 + 16*i + 16, 0, Graphics.TOP|Graphics.LEFT);
         }
         drawSprite (frames, 3, 15, itemX, itemY + 32 + 240 + 16, 0, Graphics.TOP|Graphics.LEFT);

         // Tabs are 64 pixels wide, starting 4 pixels in, so tab 2 starts at x 132.
         drawSprite (frames, 3, 13, itemX + 4 + tab * 64, itemY, 0, Graphics.TOP|Graphics.LEFT);
         graphics.setColor (color);
         graphics.drawString(caption, itemX + 4 + tab * 64 + 32, itemY+4, Graphics.HCENTER|Graphics.TOP);
         if (leftArrow) drawSprite (frames, 3, 104, itemX + 4 + tab * 64 + 3, itemY+6, 0, Graphics.TOP|Graphics.LEFT);
         if (rightArrow) drawSprite (frames, 3, 105, itemX + 4 + tab * 64 + 64 - 3, itemY+6, 0, Graphics.TOP|Graphics.RIGHT);
      }
      else
      {
         drawSprite (frames, 3, 14, itemX + 4 + tab * 64, itemY + 2, 0, Graphics.TOP|Graphics.LEFT);
         // An inactive caption is clipped to its own 64x30 tab so long text cannot run into the
         // next tab; the clip is reset right after.
         graphics.setClip(itemX + 4 + tab * 64, itemY + 2, 64, 30);
         graphics.setColor (color);
         graphics.drawString(caption, itemX + 4 + tab * 64 + 32, itemY + 6, Graphics.HCENTER|Graphics.TOP);
         graphics.setClip(0, 0, screenWidth, screenHeight);
      }
   }

   private void drawBgLayers (Image [][]frames, int []vp, short [][][]layers)
   {
      if (GameScreen.guard12 != SplashCanvas.keys[12]) return;

      // The screen is cleared before the layers, so any area not covered by tiles stays black.
      graphics . setColor (0);
      graphics . fillRect (0, 0, screenWidth, screenHeight);

      graphics . setColor (GameConfig.whiteColor);

      // Layer coordinates are shifted by the scroll and viewport origin the same way entity
      // positions are, so tiles and entities line up.
      int sx = vp [2] + vp[4];
      int sy = vp [3] + vp[5];

      for (int i = 0; i < layers[0].length; i++)
      {
         // Each layer entry holds x, y, sheet, sprite index and a visibility flag; only entries
         // with flag 1 are drawn. Layer 0 is drawn completely before layer 1.
         if (layers [0] [i][4] == 1)
         {
            short num = layers[0][i][2];
            short idx = layers[0][i][3];
            int cx = layers [0][i][0] + sx;
            int cy = layers [0][i][1] + sy;
            drawSprite (frames, num, idx, cx, cy, 0, Graphics.TOP|Graphics.LEFT);
         }
      }
      for (int i = 0; i < layers[1].length; i++)
      {
         if (layers [1] [i][4] == 1)
         {
            short num = layers[1][i][2];
            short idx = layers[1][i][3];
            int cx = layers [1][i][0] + sx;
            int cy = layers [1][i][1] + sy;
            drawSprite (frames, num, idx, cx, cy, 0, Graphics.TOP|Graphics.LEFT);
         }
      }
   }

   private void drawFgLayer (Image [][]frames, int []vp, short [][][]layers)
   {
      if (GameScreen.guard8 != SplashCanvas.keys[8]) return;

      int sx = vp [2] + vp[4];
      int sy = vp [3] + vp[5];

      // The foreground layer uses the same entry format and offsets as the two background layers.
      // Its caller draws it after the entities and after the viewport clip is lifted.
      for (int i = 0; i < layers[2].length; i++)
      {
         if (layers [2] [i][4] == 1)
         {
            short num = layers[2][i][2];
            short idx = layers[2][i][3];
            int cx = layers [2][i][0] + sx;
            int cy = layers [2][i][1] + sy;
            drawSprite (frames, num, idx, cx, cy, 0, Graphics.TOP|Graphics.LEFT);
         }
      }
   }

   //Returns 0 when the room belongs to another location
   private int drawMapCell (Image [][]frames, int i, int cc, int scale, int ox, int oy, int visited)
   {
      if (GameScreen.guard9 != SplashCanvas.keys[9]) return 0;
      short c = model.rooms [i][11];
      int od = 0;
      int od1 = 0;
      int od2 = 0;
      // A room of another location returns 0 without drawing anything, which is the signal drawMap
      // uses to stop walking.
      if (c != cc) return 0;
      // Visited rooms get light fill, outline and text colours and unvisited ones dark colours.
      // Any other flag value leaves all three at black.
      if (visited == 0)
      {
         od = 0x332920;
         od1 = 0x887C53;
         od2 = 0xC2B484;
      }
      else if (visited == 1)
      {
         od = 0x887C53;
         od1 = 0xCFBC7D;
         od2 = 0xF1E0A6;
      }
      graphics.setColor(od);
      // A room's cell is its position relative to its location's origin, divided by scale. Columns
      // 8 and 9 hold the position and column 1 the width, and the height is column 2 minus column
      // 3. For example with scale 4, a room at x 400 whose location origin is at 200 lands 50
      // pixels right of ox.
      graphics.fillRect(ox + (model.rooms[i][8] - SpriteTable.locationOrigins[c][0])/scale, oy + (model.rooms[i][9] - SpriteTable.locationOrigins[c][1])/scale,model.rooms[i][1]/scale, (model.rooms[i][2] - model.rooms[i][3])/scale);
      graphics.setColor(od1);
      graphics.drawRect(ox + (model.rooms[i][8] - SpriteTable.locationOrigins[c][0])/scale, oy + (model.rooms[i][9] - SpriteTable.locationOrigins[c][1])/scale,model.rooms[i][1]/scale, (model.rooms[i][2] - model.rooms[i][3])/scale);
      graphics.setColor(od2);
      graphics.drawString(GameText.roomNames[i],ox + (model.rooms[i][8] - SpriteTable.locationOrigins[c][0])/scale, oy + (model.rooms[i][9] - SpriteTable.locationOrigins[c][1])/scale+12, Graphics.TOP | Graphics.LEFT);

      //Doors
      for (int j = 0; j < model.doors [i].length; j++)
      {
         int sx = ox + model.doors [i][j][0] / scale + (model.rooms[i][8] - SpriteTable.locationOrigins[c][0])/scale;
         int sy = oy + model.doors [i][j][1] / scale + (model.rooms[i][9] - SpriteTable.locationOrigins[c][1])/scale;
         // Door rows hold x, y, a side (0 top, 1 bottom, 2 left, 3 right) and a target room in
         // slot 4. Each side draws a 40-by-20 notch scaled down, jutting out of the room on that
         // side.
         switch (model.doors[i][j][3])
         {
            case 0:
            {
               graphics.setColor(od);
               graphics.fillRect(sx - 20/scale, sy - 20/scale, 40/scale, 20/scale+1);
               graphics.setColor(od1);
               graphics.drawLine(sx - 20/scale, sy, sx - 20/scale, sy - 20/scale);
               graphics.drawLine(sx + 20/scale, sy, sx + 20/scale, sy - 20/scale);
            }
            break;
            case 1:
            {
               graphics.setColor(od);
               graphics.fillRect(sx - 20/scale, sy, 40/scale, 20/scale);
               graphics.setColor(od1);
               graphics.drawLine(sx - 20/scale, sy, sx - 20/scale, sy + 20/scale);
               graphics.drawLine(sx + 20/scale, sy, sx + 20/scale, sy + 20/scale);
            }
            break;
            case 2:
            {
               graphics.setColor(od);
               graphics.fillRect(sx - 20/scale, sy - 20/scale, 20/scale+1, 40/scale);
               graphics.setColor(od1);
               graphics.drawLine(sx, sy - 20/scale, sx - 20/scale, sy - 20/scale);
               graphics.drawLine(sx, sy + 20/scale, sx - 20/scale, sy + 20/scale);
            }
            break;
            case 3:
            {
               graphics.setColor(od);
               graphics.fillRect(sx, sy - 20/scale, 20/scale, 40/scale);
               graphics.setColor(od1);
               graphics.drawLine(sx, sy - 20/scale, sx + 20/scale, sy - 20/scale);
               graphics.drawLine(sx, sy + 20/scale, sx + 20/scale, sy + 20/scale);
            }
            break;
         }

         //Door to another location
         if (model.rooms [model.doors [i][j][4]] [11] != cc)
         {
            int dx = 0;
            int dy = 0;
            switch (model.doors[i][j][3])
            {
               case 0:
               dy = -20 + 3;
               break;
               case 1:
               dy = 20 - 3;
               break;
               case 2:
               dx = -60;
               break;
               case 3:
               dx = 60;
               break;
            }
            graphics.drawString("В " + GameText.locationNames[model.rooms [model.doors [i][j][4]] [11]], sx + dx, sy + 7 + dy, Graphics.HCENTER |Graphics.BASELINE);
         }
      }
      int s = 0, m = 0;
      // A prop is marked when its slot 4 equals 1, or when SpriteTable.objectFlags for this room's
      // set (column 10) flags that object kind.
      for (int j = 0; j < model.propData[i].length; j++)
      {
         boolean draw = false;
         short num = model.propData[i][j][4];
         if (model.propData[i][j][4] == 1)
         {
            s = 1;
            draw = true;
         }
         else if (SpriteTable.objectFlags [model.rooms[i][10]][num][1][0] == 1)
         {
            m = 1;
            draw = true;
         }
         if (draw)
         {
         int sx = ox + model.propData [i][j][0] / scale + (model.rooms[i][8] - SpriteTable.locationOrigins[c][0])/scale;
         int sy = oy + (model.propData [i][j][1] - model.rooms[i][3])/scale + (model.rooms[i][9] - SpriteTable.locationOrigins[c][1])/scale;
         if (s == 1)drawSprite (frames, 3, 112, sx, sy, 0, Graphics.BOTTOM|Graphics.HCENTER);
         if (m == 1)drawSprite (frames, 3, 111, sx, sy, 0, Graphics.BOTTOM|Graphics.HCENTER);
         }
      }
      //Blinking player marker
      if (i == state[4])
      {
         int cx = ox + state[23]/scale + (model.rooms[i][8] - SpriteTable.locationOrigins[c][0])/scale;
         int cy = oy + state[24]/scale + (model.rooms[i][9] - SpriteTable.locationOrigins[c][1])/scale;
         // The icon swaps every 4 frames: counter 0 to 3 shows 110, 4 to 7 shows 118.
         int icon = frameCounter / 4 % 2 == 0 ? 110 : 118;
         drawSprite (frames, 3, icon, cx, cy, 0, Graphics.BOTTOM|Graphics.HCENTER);
      }
      return 1;
   }

   private void drawCurtain (Image[][]frames, int mode)
   {
      if (GameScreen.guard13 != SplashCanvas.keys[13]) return;
      // state[10] is the curtain's progress and state[12] its total steps, which must be non-zero
      // whenever the curtain runs. Mode 0 closes from top and bottom. For example 160/10 = 16
      // gives, at step 4, a top band 65 tall and a bottom band 68 tall starting at y 252.
      if (state[10] > 0)
      {
         graphics.setColor (0);
         if (mode == 0)
         {
            graphics.fillRect(0, 0, screenWidth, state [10]*(centerY / state[12]) + 1);
            graphics.fillRect(0, screenHeight - state [10]*(centerY / state[12] + 1), screenWidth, state [10]*(centerY / state[12] + 1));
         }
         else if (mode == 1)
         {
            // Mode 1 closes from the left and right edges, mode 2 from the top only and mode 3
            // from the left only, using the same step formula.
            graphics.fillRect(0, 0, state [10]*(centerX / state[12]) + 1, screenHeight);
            graphics.fillRect(screenWidth - state [10]*(centerX / state[12] + 1), 0, state [10]*(centerX / state[12] + 1), screenHeight);
         }
         else if (mode == 2)
         {
            graphics.fillRect(0, 0, screenWidth, state [10]*(screenHeight / state[12] + 1));
         }
         else if (mode == 3)
         {
            graphics.fillRect(0, 0, state [10]*(screenWidth / state[12] + 1), screenHeight);
         }
      }
   }

   private void drawDialogue (Image [][]frames)
   {
      if (GameScreen.guard13 != SplashCanvas.keys[13]) return;
      //Speaker portraits
      byte []portraits = {31, 0, 0, 0, 28, 0, 0, 27, 32, 30, 26, 29, 12, 13, 10, 9};
      // Both dialogue bands slide in 5 pixels per step of state[13] and stop at 48 pixels. For
      // example step 6 gives a top edge of 30 and a bottom edge of 290.
      int top = state[13] * 5;
      int bottom = screenHeight - state[13] * 5;
      if (top >= 48) top = 48;
      if (bottom <= screenHeight - 48) bottom = screenHeight - 48;
      if (state[13] > 0)
      {
         graphics.setColor (0);
         drawSprite (frames, 3, 87, 0, top, 0, Graphics.BOTTOM | Graphics.LEFT);
         drawSprite (frames, 3, 16, 0, top - 16, 0, Graphics.BOTTOM | Graphics.LEFT);
         drawSprite (frames, 3, 16, 0, top - 16 - 16, 0, Graphics.BOTTOM | Graphics.LEFT);
         drawSprite (frames, 3, 17, 0, top - 16 - 16 - 16, 0, Graphics.BOTTOM | Graphics.LEFT);
         drawSprite (frames, 3, 17, 0, bottom, 0, Graphics.TOP | Graphics.LEFT);
         drawSprite (frames, 3, 16, 0, bottom + 16, 0, Graphics.TOP | Graphics.LEFT);
         drawSprite (frames, 3, 16, 0, bottom + 16 + 16, 0, Graphics.TOP | Graphics.LEFT);
         drawSprite (frames, 3, 87, 0, bottom + 16 + 16 + 16, 0, Graphics.TOP | Graphics.LEFT);
         graphics.setColor (GameConfig.whiteColor);
         font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
         graphics.setFont(font);
         // Text appears only when state[22] is 1 and the band has reached its target step in
         // state[15]. state[18] to state[20] pick the line from GameText.dialogueTexts.
         if (state[22] == 1 && state[13] == state[15])
         {
            // Speaker 0 speaks in the bottom band with the portrait at the bottom left. Any other
            // speaker uses the top band with its portrait at the top right.
            if (state[21] == 0)
            {
               graphics.drawString(GameText.dialogueTexts[state[18]][state[19]][state[20]], 68, screenHeight - 6, Graphics.LEFT | Graphics.BASELINE);
               drawSprite (frames, 3, portraits[0], 2, screenHeight - 1, 0, Graphics.BOTTOM | Graphics.LEFT);
            }
            else
            {
               graphics.drawString(GameText.dialogueTexts[state[18]][state[19]][state[20]], 6, 6, Graphics.LEFT | Graphics.TOP);
               drawSprite (frames, 3, portraits[state[21]], screenWidth - 2, top - 2, 0, Graphics.BOTTOM | Graphics.RIGHT);
            }
            drawMarker (frames, centerX, screenHeight - 46, 2, 6);
         }
      }
   }

   private void clearScreenAt (int layer)
   {
      if (GameScreen.guard13 != SplashCanvas.keys[13]) return;
      // state[65] names the point in drawWorld at which the frame is blanked; any value other than
      // 1 or 2 never blanks it.
      if (state[65] == layer) clearScreen();
   }

   private void drawStatusBars (Image [][]frames)
   {
      if (GameScreen.guard12 != SplashCanvas.keys[12]) return;
      graphics.setColor (0);
      int px = 0;
      // The bottom panel is 48 pixels tall and is painted black before the bars and the panel
      // sprite are drawn over it.
      int py = screenHeight - 48;
      int panelHeight = 48;
      int tx = 0;
      int ty = 0;
      graphics.fillRect (px, py, screenWidth, panelHeight);
      graphics.setColor (0);
      //Heart rate bar, blinking on panic
      if (state[29] < 700) graphics.setColor (0x7DA7D9);
      else if (state[29] < 1100) graphics.setColor (0x8A6DAB);
      else if (state[29] < 1400) graphics.setColor (0xFE9705);
      else if (state[0] % 3 < 2) graphics.setColor (0xDC3625);
      graphics.fillRect (px + 52, py + 33, 136, 9);
      drawEntitySprites (model.bottomPanelSprite, frames, px, py);
      graphics.setColor (0x8DC63F);
      if (state[37] > 0) graphics.setColor (0x6EE5D0);
      // Life bar width is state[26]*108/state[28], so state[28] must be non-zero; for example 45
      // of 60 gives 81 pixels.
      graphics.fillRect (px + 52, py + 8, state[26] * 108 / state[28], 18);
      if (model.currentWeapon >= 0)
      {
         drawSprite (frames, 3, weaponIcons[model.currentWeapon], px + 164, py + 5, 0, Graphics.TOP | Graphics.LEFT);
         if (GameText.itemCategories[model.currentWeapon] == 3)
         {
            // For guns, a running reload shows one 3-pixel tick per 4 timer units, stacked upward.
            // For example reloadTimer 10 gives 2 ticks. When no reload is running, the clip's ammo
            // is shown instead.
            if (model.reloadTimer > 0)
            {
               graphics.setColor (GameConfig.whiteColor);
               for (int i = 0; i < model.reloadTimer / 4; i++)
               {
                  graphics.fillRect (px + 208 + 2, py + 18 - i * 4, 8, 3);
               }
            }
            else
            {
               drawNumber (frames, px + 208, py + 8, model.clipAmmo, 0);
            }
         }
         else if (GameText.itemCategories[model.currentWeapon] == 4)
         {
            drawNumber (frames, px + 208, py + 8, model.itemCounts [model.currentWeapon], 0);
         }
      }
      drawNumber (frames, px + 204, py + 30, model.coins, 0);
      // A positive state[33] replaces the top panel with a large enemy bar,
      // state[31]*182/state[33] wide. It is drawn only when the enemy type in state[61] has a
      // portrait.
      if (state[33] > 0)
      {
         if (enemyIcons[state[61]] > 0)
         {
            graphics.setColor (0xDC3625);
            drawSprite (frames, 3, 85, tx, ty, 0, Graphics.TOP | Graphics.LEFT);
            graphics.fillRect (tx + 4, ty + 6, state[31] * 182 / state[33], 35);
            drawSprite (frames, 3, enemyIcons[state[61]], tx + 190, ty + 6, 0, Graphics.TOP | Graphics.LEFT);
         }
      }
      else
      {
         // Otherwise the top panel shows the room and location names. When state[36] is positive,
         // a small enemy bar 52 pixels at full and an optional portrait for state[63] are also
         // shown.
         drawEntitySprites (model.topPanelSprite, frames, tx, ty);
         graphics.setColor (0xD8CAA6);
         graphics.drawString(GameText.roomNames[state[4]], tx + 12, ty + 41, Graphics.LEFT | Graphics.BASELINE);
         graphics.drawString(GameText.locationNames[model.rooms[state[4]][11]], tx + 12, ty + 21, Graphics.LEFT | Graphics.BASELINE);
         if (state[36] > 0)
         {
            graphics.setColor (0xDC3625);
            graphics.fillRect (tx + 133, ty + 8, state[35] * 52 / state[36], 18);
            if (state[63] > 0)
            {
               drawSprite (frames, 3, enemyIcons[state[63]], tx + 191, ty + 5, 0, Graphics.TOP | Graphics.LEFT);
            }
         }
      }
   }

   private void drawScriptEffect (Image [][]frames, int script)
   {
      if (GameScreen.guard10 != SplashCanvas.keys[10]) return;
      switch (script)
      {
         case 0:
         // Script 0 shows its two lines only while state[1] is 41 to 59.
         if (state[1] > 40 && state[1] < 60)
         {
            graphics.setColor (GameConfig.whiteColor);
            graphics.drawString("У нас одно лицо.", centerX, 80, Graphics.HCENTER | Graphics.BASELINE);
            graphics.drawString("Ты это я, я это ты.", centerX, 120, Graphics.HCENTER | Graphics.BASELINE);
            if (state[1] < 40) fadeText (0, 30, state[1]);
            else if (state[1] >= 80) fadeText (1, 80, state[1]);
         }
         break;
         case 4:
         // Script 4 shows two sprites from sheet 4 while state[1] is 22 to 40. The frame 4 -
         // state[1]%5 steps down from 4 to 0 and repeats.
         if (state[1] > 21 && state[1] < 41)
         {
            drawSprite (frames, 4, 4 - state[1] % 5, centerX - 10, centerY + 10, 0, Graphics.BOTTOM | Graphics.HCENTER);
            drawSprite (frames, 4, 4 - state[1] % 5, centerX + 10, centerY - 10, 0, Graphics.BOTTOM | Graphics.HCENTER);
         }
         break;
         default:
      }
   }

   private void fadeText (int mode, int start, int frame)
   {
      if (GameScreen.guard8 != SplashCanvas.keys[8]) return;
   }

   //Bobbing marker icon
   private void drawMarker (Image [][]frames, int x, int y, int icon, int period)
   {
      if (GameScreen.guard11 != SplashCanvas.keys[11]) return;
      drawSprite (frames, 3, 97, x, y, 0, Graphics.TOP | Graphics.HCENTER);
      // The icon 91+icon sits on base sprite 97 and drops 1 pixel on every tick of state[0] not
      // divisible by period, so period 2 bobs every other frame.
      if (state[0] % period == 0) drawSprite (frames, 3, 91 + icon, x, y, 0, Graphics.TOP | Graphics.HCENTER);
      else drawSprite (frames, 3, 91 + icon, x, y + 1, 0, Graphics.TOP | Graphics.HCENTER);
   }

   private void drawShadow (int type, int x, int y)
   {
      if (GameScreen.guard12 != SplashCanvas.keys[12]) return;
      // Type 0 is a 24-pixel-wide oval and type 1 a 40-pixel one, each built from five stacked
      // rectangles; other types draw nothing.
      switch (type)
      {
         case 0:
         graphics.setColor (0);
         graphics.fillRect (x - 12, y - 1, 24, 2);
         graphics.fillRect (x - 10, y - 2, 20, 1);
         graphics.fillRect (x - 4, y - 3, 8, 1);
         graphics.fillRect (x - 10, y + 1, 20, 1);
         graphics.fillRect (x - 4, y + 2, 8, 1);
         break;
         case 1:
         graphics.setColor (0);
         graphics.fillRect (x - 20, y - 1, 40, 2);
         graphics.fillRect (x - 16, y - 2, 32, 1);
         graphics.fillRect (x - 8, y - 3, 16, 1);
         graphics.fillRect (x - 16, y + 1, 32, 1);
         graphics.fillRect (x - 8, y + 2, 16, 1);
         break;
         default:
      }
   }

   //Draws up to 4 digits with sprite digits, returns the index of the highest digit
   private int drawNumber (Image [][]frames, int x, int y, int value, int style)
   {
      if (GameScreen.guard13 != SplashCanvas.keys[13]) return 0;
      int sprite = 0;
      int step = 0;
      if (style == 0)
      {
         sprite = 61;
         step = 8;
      }
      else if (style == 1)
      {
         sprite = 51;
         step = 12;
      }
      int rest = value;
      int []digits = new int[4];
      int last = 0;
      // Only the four lowest digits are kept. last ends up as the highest non-zero digit, or 0 for
      // value 0, so a zero still draws one digit.
      for (int i = 0; i < 4; i++)
      {
         digits[i] = rest % 10;
         rest /= 10;
         if (digits[i] != 0) last = i;
      }
      // Digits are drawn from the highest down, left to right, using sprite base minus digit. For
      // example 305 at step 12 draws 3 at x, 0 at x+12 and 5 at x+24, and the method returns 2.
      for (int i = 0; i <= last; i++)
      {
         drawSprite (frames, 3, sprite - digits[i], x + (last - i) * step, y, 0, Graphics.TOP | Graphics.LEFT);
      }
      return last;
   }

   private void drawTiled (Image image, int offset, int x, int tileWidth, int y, int anchor, int width)
   {
      if (GameScreen.guard10 != SplashCanvas.keys[10]) return;
      // Draws enough copies to cover width plus a tile on each side, shifted by offset modulo the
      // tile width. For example width 240 and tile 64 give i from -1 to 5, which is 7 copies.
      for (int i = -1; i < width / tileWidth + 3; i++)
      {
         graphics.drawImage (image, offset % tileWidth + tileWidth * i + x, y, anchor);
      }
   }

   protected void drawSprite (Image [][]frames, int sheet, int index, int x, int y, int transform, int anchor)
   {
      if (GameScreen.guard10 != SplashCanvas.keys[10]) return;
      // Row index of SpriteTable.rectTable for a sheet gives the source rectangle in slots 1 to 4
      // (x, y, width, height) inside the sheet's first image. transform uses the MIDP Sprite
      // transform codes.
      graphics.drawRegion (frames[sheet][0], SpriteTable.rectTable[sheet][index][1], SpriteTable.rectTable[sheet][index][2], SpriteTable.rectTable[sheet][index][3], SpriteTable.rectTable[sheet][index][4], transform,
                           x, y, anchor);
   }

   protected void drawRotated180 (Image image, int x, int y, int anchor, Graphics g)
   {
      if (GameScreen.guard11 != SplashCanvas.keys[11]) return;
      // Transform 3 is the MIDP 180-degree rotation of the whole image, drawn with the given
      // Graphics rather than the stored one.
      g.drawRegion (image, 0, 0, image.getWidth(), image.getHeight(), 3, x, y, anchor);
   }

   private void drawNavButtons (Image [][]frames, boolean left, boolean right)
   {
      if (GameScreen.guard10 != SplashCanvas.keys[10]) return;
      // The left button sprite sits in the bottom-left corner and the right one in the
      // bottom-right, above the matching soft keys.
      if (left) drawSprite (frames, 3, 4, 0, screenHeight, 0, Graphics.BOTTOM | Graphics.LEFT);
      if (right) drawSprite (frames, 3, 2, screenWidth, screenHeight, 0, Graphics.BOTTOM | Graphics.RIGHT);
   }

   private void drawButton (Image [][]frames, int x, int y, String text, int status)
   {
      if (GameScreen.guard12 != SplashCanvas.keys[12]) return;
      drawSprite (frames, 3, 12, x, y, 0, Graphics.TOP | Graphics.HCENTER);
      drawSprite (frames, 3, 10, x, y + 16, 0, Graphics.TOP | Graphics.HCENTER);
      // A selected button gets an outline 208 by 31 pixels and brighter text; others get dimmer
      // text.
      if (status == 1)
      {
         graphics.setColor (0xF0D0A0);
         graphics.drawRect (x - 104, y, 208, 31);
         graphics.setColor (0xDAD1CF);
      }
      else
      {
         graphics.setColor (0xAA9F99);
      }
      graphics.drawString(text, x, y + 22, Graphics.BASELINE | Graphics.HCENTER);
   }

   private void drawEntitySprites (Entity ent, Image [][]frames, int cx, int cy)
   {
      if (GameScreen.guard13 != SplashCanvas.keys[13]) return;
      for (int j = 0; j < ent.frameTable.length; j++)
      {
         // Unlike drawWorld, entries with -99 are only skipped here, so entries after one are
         // still drawn, and every part uses the plain bottom-left placement whatever its layer
         // slot says.
         if (ent.frameTable[j][0] != -99)
         {
            int val = ent.frameTable[j][0];
            int index = ent.frameTable[j][1];
            int cx1 = cx + ent.frameTable[j][2];
            int cy2 = cy + ent.frameTable[j][3];
            drawSprite(frames, val, index, cx1, cy2, 0, Graphics.BOTTOM | Graphics.LEFT);
         }
      }
   }

   public Image cropImage (Image image, int x, int y, int w, int h)
   {
      if (GameScreen.guard13 != SplashCanvas.keys[13]) return null;
      Image result = null;
      try
      {
         // A region that runs past the image prints both sizes before the call, which then throws
         // and is caught below, leaving the result null.
         if (x + w > image.getWidth() || y + h > image.getHeight())
         {
            System.out.println(image.getWidth() + "," + image.getHeight());
            System.out.println(x + "," + y + "," + w + "," + h);
         }
         result = Image.createImage (image, x, y, w, h, 0);
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
      return result;
   }

   public void clearScreen ()
   {
      if (GameScreen.guard9 != SplashCanvas.keys[9]) return;
      graphics.setColor (0);
      graphics.fillRect (0, 0, screenWidth, screenHeight);
   }

   public void startThread ()
   {
      if (GameScreen.guard13 != SplashCanvas.keys[13]) return;
      new Thread(this).start();
   }

   public void stop ()
   {
      if (GameScreen.guard13 != SplashCanvas.keys[13]) return;
      // Only sets the flag; the loop in run sees it at its next pass and then quits the MIDlet.
      model.exitRequested = true;
   }

   protected long currentTime ()
   {
      // Returns 0 when the guard differs. run then measures every frame as 0 ms and always sleeps
      // the full frameDelay.
      if (GameScreen.guard12 != SplashCanvas.keys[12]) return 0L;
      return System.currentTimeMillis();
   }

   protected void hideNotify ()
   {
      if (GameScreen.guard10 != SplashCanvas.keys[10]) return;
      // Only an active world phase is switched to pause; menus and other phases stay as they were.
      // Music stops whenever the canvas is hidden.
      if (model.phase == GameModel.PHASE_WORLD)
      {
         model.phase = GameModel.PHASE_PAUSE;
      }
      model.stopMusic();
   }

   protected void showNotify ()
   {
      if (GameScreen.guard13 != SplashCanvas.keys[13]) return;
      // Music restarts only when volume is above 0. The phase is left alone, so a game paused by
      // hideNotify stays paused.
      if (model.volume > 0)
      {
         model.playMusicLoop();
      }
   }

   public long usedMemory ()
   {
      if (GameScreen.guard12 != SplashCanvas.keys[12]) return 0L;
      // Heap in use is the runtime's total heap minus its free heap at the moment of the call.
      return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
   }
}
