/*
 * Cursor over a list shown a page at a time: the inventory tabs (over a live Vector) and the
 * shop (a fixed count). It keeps the selected position inside the list and the first visible
 * row (top) so that the position stays on the page. Its frameTable holds the list frame, the first
 * step of animation seq of sprite set `set`.
 */
package game.entity;

import java.util.Vector;

import config.SpriteTable;

public class ListCursor extends Entity {

    int set;
    int seq;

    Vector items;

    int count;

    // Selected entry, -1 while the list is empty.
    int position;

    int top;

    int pageSize;

    public ListCursor(int set, int seq, int count) {
        frameTable = new int[4][5];
        for (int row = 0; row < frameTable.length; row++) {
            frameTable[row][0] = -99;
        }
        this.set = set;
        this.seq = seq;
        this.count = count;
        pageSize = 1;
        position = (count > 0) ? 0 : -1;
    }

    public ListCursor(int set, int seq, Vector items) {
        this(set, seq, items.size());
        this.items = items;
    }

    public void setPageSize(int rows) {
        pageSize = rows;
    }

    // Picks the sprite set and animation of the list frame.
    public void setFrameSprite(int set, int seq) {
        this.set = set;
        this.seq = seq;
    }

    /**
     * Re-reads the count, pulls the position back into the list and the page back onto the
     * position, and loads the list frame.
     */
    public void refresh() {
        if (items != null) {
            count = items.size();
        }
        if (count <= 0) {
            position = -1;
        } else if (position < 0) {
            position = 0;
        } else if (position >= count) {
            position = count - 1;
        }
        scroll();
        if (SpriteTable.stepTable[set] != null) {
            fillSegments(0, set, set, SpriteTable.stepTable[set][seq][0][0], 2);
        }
    }

    public int getSelectedIndex() {
        return position;
    }

    // Moves the position by delta, stopping at the first and last entries.
    public void moveCursor(int delta) {
        if (count <= 0) {
            return;
        }
        position += delta;
        if (position < 0) {
            position = 0;
        } else if (position >= count) {
            position = count - 1;
        }
        scroll();
    }

    private void scroll() {
        if (position < top) {
            top = position;
        } else if (position >= top + pageSize) {
            top = position - pageSize + 1;
        }
        if (top > count - pageSize) {
            top = count - pageSize;
        }
        if (top < 0) {
            top = 0;
        }
    }

    public int getTop() {
        return top;
    }

    public int getVisibleRows() {
        return pageSize;
    }

    public int getCount() {
        return count;
    }

    public int getPosition() {
        return position;
    }
}
