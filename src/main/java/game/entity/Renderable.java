/*
 * Declares the image operations a renderable object offers over two-dimensional arrays of MIDP
 * lcdui Image frames. The operations cover loading frames, sets, sprites and named frames,
 * applying palettes, transforming frames (flip, mirror, scale, trim, rotate, crop, tint), and
 * releasing or resetting them. It also declares cutting a rectangular region out of a single
 * image. Most methods take the whole frame array, and some add limits such as maxSubSets or
 * maxCount.
 */
package game.entity;

import javax.microedition.lcdui.Image;

public interface Renderable {


    void setPalette(int[] elements);


    void loadFrameSet(javax.microedition.lcdui.Image[][] images,
                      int maxSubSets);

    void loadFrames(javax.microedition.lcdui.Image[][] images);

    void setFrameSize(javax.microedition.lcdui.Image[][] images, int maxSubSets,
                      int maxCount);

    void releaseFrames(javax.microedition.lcdui.Image[][] images);

    /**
     * The only method here that also receives a Vector, a type, an index array and a three-level
     * frame table alongside the images.
     */
    void loadSprites(javax.microedition.lcdui.Image[][] images,
                     java.util.Vector vector, int type, int[] indices, short[][][] frames);

    void flipFrames(javax.microedition.lcdui.Image[][] images);

    void loadPalettes(javax.microedition.lcdui.Image[][] images);

    void mirrorFrames(javax.microedition.lcdui.Image[][] images,
                      int maxCount);

    void scaleFrames(javax.microedition.lcdui.Image[][] images);

    void trimFrames(javax.microedition.lcdui.Image[][] images);

    void clearFrames(javax.microedition.lcdui.Image[][] images);

    void setFrameIndex(javax.microedition.lcdui.Image[][] images,
                       int byteVal);

    void loadNamedFrames(javax.microedition.lcdui.Image[][] images,
                         String[][] names, int defType);

    void unloadFrames(javax.microedition.lcdui.Image[][] images);

    void preloadFrames(javax.microedition.lcdui.Image[][] images);

    void rotateFrames(javax.microedition.lcdui.Image[][] images);

    void cropFrames(javax.microedition.lcdui.Image[][] images);

    void fillFrames(javax.microedition.lcdui.Image[][] images);

    void resetFrames(javax.microedition.lcdui.Image[][] images);

    void drawFrames(javax.microedition.lcdui.Image[][] images);

    void tintFrames(javax.microedition.lcdui.Image[][] images);

    /**
     * The region is given as x and y plus width w and height h within img.
     */
    Image extractRegion(Image img, int x, int y, int w, int h);

}
