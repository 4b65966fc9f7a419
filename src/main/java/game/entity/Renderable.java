/*
 * Declares the screens a renderable host draws from two-dimensional arrays of MIDP lcdui Image
 * frames: one method per game screen (splash, sound prompt, loading, clock, menus, text, map,
 * world, pause, puzzles, inventory, notes, shop, diary, record, ending, game over), and
 * setState, which hands the host the model's counters every tick. It also declares cutting a
 * rectangular region out of a single image. Most methods take the whole frame array, and some
 * add a screen mode or a cursor position.
 */
package game.entity;

import javax.microedition.lcdui.Image;

public interface Renderable {


    void setState(int[] elements);


    void drawSplash(javax.microedition.lcdui.Image[][] images,
                      int maxSubSets);

    void drawSoundPrompt(javax.microedition.lcdui.Image[][] images);

    void drawScene(javax.microedition.lcdui.Image[][] images, int mode,
                      int maxCount);

    void drawOptions(javax.microedition.lcdui.Image[][] images);

    /**
     * The only method here that also receives a Vector, a type, an index array and a three-level
     * frame table alongside the images.
     */
    void drawWorld(javax.microedition.lcdui.Image[][] images,
                     java.util.Vector vector, int type, int[] indices, short[][][] frames);

    void drawEmptyScreen(javax.microedition.lcdui.Image[][] images);

    void drawMap(javax.microedition.lcdui.Image[][] images);

    void drawMenu(javax.microedition.lcdui.Image[][] images,
                      int maxCount);

    void drawPause(javax.microedition.lcdui.Image[][] images);

    void drawGameOver(javax.microedition.lcdui.Image[][] images);

    void drawEnding(javax.microedition.lcdui.Image[][] images);

    void drawRecord(javax.microedition.lcdui.Image[][] images,
                       int byteVal);

    void drawTextBlock(javax.microedition.lcdui.Image[][] images,
                         String[][] names, int defType);

    void drawPassword(javax.microedition.lcdui.Image[][] images);

    void drawChoices(javax.microedition.lcdui.Image[][] images);

    void drawBlank(javax.microedition.lcdui.Image[][] images);

    void drawNotes(javax.microedition.lcdui.Image[][] images);

    void drawShop(javax.microedition.lcdui.Image[][] images);

    void drawPlaceholder(javax.microedition.lcdui.Image[][] images);

    void drawClock(javax.microedition.lcdui.Image[][] images);

    void drawDiary(javax.microedition.lcdui.Image[][] images);

    /**
     * The region is given as x and y plus width w and height h within img.
     */
    Image cropImage(Image img, int x, int y, int w, int h);

}
