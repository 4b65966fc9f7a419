/*
 * Declares the screens a renderable host draws from two-dimensional arrays of MIDP lcdui Image
 * frames: one method per game screen (splash, sound prompt, loading, clock, menus, text, map,
 * world, pause, puzzles, inventory, notes, shop, prologue, save prompt, ending, game over), and
 * setState, which hands the host the model's counters every tick. It also declares cutting a
 * rectangular region out of a single image. Most methods take the whole frame array, and some
 * add a screen mode or a cursor position.
 */
package game.entity;

import javax.microedition.lcdui.Image;

public interface Renderable {


    void setState(int[] counters);


    void drawSplash(javax.microedition.lcdui.Image[][] images,
                      int maxSubSets);

    void drawSoundPrompt(javax.microedition.lcdui.Image[][] images);

    void drawMainMenu(javax.microedition.lcdui.Image[][] images, int mode,
                      int cursor);

    void drawLoading(javax.microedition.lcdui.Image[][] images);

    /**
     * The only method here that also receives the entity draw list with its length, the viewport
     * and the room's three scenery layers alongside the images.
     */
    void drawWorld(javax.microedition.lcdui.Image[][] images,
                     java.util.Vector entities, int entityCount, int[] viewport, short[][][] layers);

    void drawEmptyScreen(javax.microedition.lcdui.Image[][] images);

    void drawMap(javax.microedition.lcdui.Image[][] images);

    void drawSystemMenu(javax.microedition.lcdui.Image[][] images,
                      int cursor);

    void drawPause(javax.microedition.lcdui.Image[][] images);

    void drawGameOver(javax.microedition.lcdui.Image[][] images);

    void drawEnding(javax.microedition.lcdui.Image[][] images);

    void drawSavePrompt(javax.microedition.lcdui.Image[][] images,
                       int cursor);

    void drawTextBlock(javax.microedition.lcdui.Image[][] images,
                         String[][] texts, int scroll);

    void drawPuzzle(javax.microedition.lcdui.Image[][] images);

    void drawHeroMenu(javax.microedition.lcdui.Image[][] images);

    void drawBlank(javax.microedition.lcdui.Image[][] images);

    void drawNotes(javax.microedition.lcdui.Image[][] images);

    void drawShop(javax.microedition.lcdui.Image[][] images);

    void drawPlaceholder(javax.microedition.lcdui.Image[][] images);

    void drawClock(javax.microedition.lcdui.Image[][] images);

    void drawPrologue(javax.microedition.lcdui.Image[][] images);

    /**
     * The region is given as x and y plus width w and height h within img.
     */
    Image cropImage(Image img, int x, int y, int w, int h);

}
