/*
 * Lays out and scrolls a list of menu elements inside a rectangular area, for subclasses that fill
 * it in layout. Per-menu state, the active element index and the scroll position areaY, lives in
 * arrays indexed by menuIndex and sized to the menu count. A pass runs clearElements, then
 * addElement calls, then calculateMenu, which totals element heights, picks the content width,
 * sets the scroll position by selectMode and recomputes the scroll bar. As an SmsListener it shows
 * rootMenu after a sent message or menuSelectionHistory after a failure.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class Menu implements SmsListener {
    private int elementCount;
    public int refreshFlag;
    public int cursor;
    public boolean needsRedraw;
    public int menuIndex;
    public int itemAreaOriginX, itemAreaOriginY;
    public int itemAreaHeight;
    public int itemAreaWidth;
    /**
     * clearElements sets this to -1; calculateMenu acts on 0 (keep the active element in view) and
     * 1 (show from the top), and addElement records no positions in mode 1.
     */
    public int selectMode;
    public int itemAreaRightX, centerX;
    public int itemAreaTopY;
    public int itemAreaAlignX;
    public int itemTextSpacing;
    public int scrollMax;
    public int scrollOffset;
    public int scrollThumb;
    public int itemContentWidth;
    /**
     * Scroll position per menu, in pixels from the top of the content; a negative value asks
     * calculateMenu to compute it in mode 0.
     */
    public int[] areaY;
    public int totalHeight;
    private int maxWidth;
    public Vector elements;
    public Vector elementPositions;
    private int[] itemWidths;
    public int[] activeElement;
    public String[] labels;
    private int[] labelX, labelY;
    public GameCanvas canvas;
    public int targetX;
    public int targetY;
    public int rootMenu;
    public int menuSelectionHistory;
    public int alignFlags;

    public Menu(GameCanvas canvas, int menuCount) {
        elementCount = menuCount;
        refreshFlag = 0;
        needsRedraw = true;
        rootMenu = 0;
        menuSelectionHistory = 0;
        this.canvas = canvas;

        elements = null;
        elementPositions = null;
        itemWidths = new int[elementCount];
        activeElement = new int[elementCount];
        areaY = new int[elementCount];

        /* Set initial items */
        for (int i = 0; i < elementCount; ++i) {
            itemWidths[i] = 0;
            activeElement[i] = 0;
            areaY[i] = 0;
        }

        /* Set labels array size */
        labels = new String[3];
        labels[0] = "";
        labels[1] = "";
        labels[2] = "";
        labelX = new int[3];
        labelX[0] = -1;
        labelX[1] = -1;
        labelX[2] = -1;
        labelY = new int[3];
        labelY[0] = -1;
        labelY[1] = -1;
        labelY[2] = -1;

        /* Create elements vector */
        elements = new Vector();
        elementPositions = new Vector();
        // itemAreaAlignX must be set before setArea, which uses it for itemAreaRightX.
        itemAreaAlignX = 5;
        itemTextSpacing = 2;

        /* Set menu area */
        setArea(0, 0, 240, 320);
        alignFlags = Graphics.HCENTER|Graphics.TOP;
    }

    public final void showMenu(int menu) {
        /* Show menu with selected element unset */
        layout(menu, -1);
    }

    public abstract void layout(int menu, int selected);

    public void setTarget(int x, int y) {
        /* Set target location to x, y */
        targetX = x;
        targetY = y;

        /* Refresh menu */
        refreshFlag = 1;
    }

    public final void setLabel(int index, String str, int x, int y) {
        /* Update element */
        labels[index] = str;
        labelX[index] = x;
        labelY[index] = y;
    }

    /**
     * The != test compares references, so a label is skipped only when it holds the empty-string
     * literal that the constructor and clearElements store. A set label moves the target to that
     * label's stored position.
     */
    public final void selectLabel(int index) {
        /* Check if label is set */
        if (labels[index] != "")
            setTarget(labelX[index], labelY[index]);
    }

    /**
     * Scales the scroll position and the visible height onto a track of scrollMax-3 pixels using
     * integer division. For example, itemAreaHeight 300, totalHeight 600 and areaY 150 give
     * scrollOffset 150*297/600 = 74 and scrollThumb 300*297/600 = 148. Content that fits gets
     * offset 0 and a thumb covering the whole track.
     */
    public final void countScrollBar() {
        try {
            /*
                If menu totalHeight > itemAreaHeight, move the
                scroll bar depending on the ratio.
             */
            if (totalHeight > itemAreaHeight) {
                scrollOffset =
                    (areaY[menuIndex]*(scrollMax-3)/totalHeight);
                scrollThumb = itemAreaHeight*
                    (scrollMax-3)/totalHeight;
            } else {
                scrollOffset = 0;
                scrollThumb = scrollMax-3;
            }
        } catch (Exception x) {
            Log.log("General::GUI::countScrollBar = "+x);
        }
    }

    /**
     * Only MeasuredItem elements can be recoloured; any other element type raises a
     * ClassCastException, which is caught and logged here.
     */
    public final void selectLine(int index) {
        try {
            /* Images and titles are not highlighted */
            MenuElement element =
                (MenuElement)elements.elementAt(index);
            if ((!(element instanceof ImageSprite))
                && (!(element instanceof MenuTitle))) {
                /* Highlight line by changing color */
                MeasuredItem item = (MeasuredItem)element;
                item.color = 0xFFC724;
            }
        } catch (Exception x) {
            Log.log("General::GUI::selectLine = "+x);
        }
    }

    /**
     * Unlike selectLine, this has no try block, so a bad index or an element that is not a
     * MeasuredItem throws to the caller.
     */
    public final void deselectLine(int index) {
        /* Images and titles are not highlighted */
        MenuElement element =
            (MenuElement)elements.elementAt(index);
        if ((!(element instanceof ImageSprite))
            && (!(element instanceof MenuTitle))) {
            /* Restore normal line color */
            MeasuredItem item = (MeasuredItem)element;
            item.color = 0xCFC09B;
        }
    }

    /**
     * Prepares for a new layout, with widths that assume a scroll bar until calculateMenu finds
     * the content fits. For example, width 240, itemAreaAlignX 5 and itemTextSpacing 2 give
     * itemContentWidth 233, itemAreaRightX 235 at origin 0, and centerX 116 for HCENTER.
     */
    public final void clearElements() {
        /* Reset item area width and right edge */
        itemContentWidth = itemAreaWidth-itemAreaAlignX-itemTextSpacing;
        itemAreaRightX = itemAreaOriginX+itemAreaWidth-itemAreaAlignX;

        /* Set center of menu */
        if ((alignFlags&Graphics.HCENTER) != 0)
            centerX = itemAreaOriginX+(itemContentWidth >> 1);
        else centerX = itemAreaOriginX;

        /* Reset element count and labels */
        elements.setSize(0);
        elementPositions.setSize(0);
        // Only labels 0 and 1 are cleared; label 2 keeps its text and position.
        setLabel(0, "", -1, -1);
        setLabel(1, "", -1, -1);
        // Because selectMode is reset here, calculateMenu skips both mode-specific steps unless
        // the caller sets 0 or 1 after clearing.
        this.selectMode = -1;
    }

    /**
     * If the summed element heights exceed itemAreaHeight, width is kept back for the scroll bar;
     * otherwise the content uses the full area width.
     */
    public final void calculateMenu() {
        try {
            totalHeight = 0;
            maxWidth = 0;

            for (int i = 0; i < elements.size(); ++i) {
                MenuElement element = (MenuElement)
                    elements.elementAt(i);
                totalHeight += element.height;
                if (element.width > maxWidth)
                    maxWidth = element.width;
            }

            /* Leave room for the scroll bar only when needed */
            if (totalHeight <= itemAreaHeight)
                itemContentWidth = itemAreaWidth;
            else itemContentWidth = itemAreaWidth-itemAreaAlignX-itemTextSpacing;

            /* Make sure the selected item is visible */
            if (this.selectMode == 0) {
                if (elements.size() > 0)
                    selectLine(activeElement[menuIndex]);

                /* A negative offset means the scroll position must be computed */
                if (areaY[menuIndex] < 0) {
                    // With elements 20 pixels high, active element 5 and a system font 16 high,
                    // the offset is 100-16 = 84. It is then clamped to
                    // 0..totalHeight-itemAreaHeight; with totalHeight 400 and itemAreaHeight 300
                    // the bound is 100, so areaY stays 84. Subtracting the font height leaves that
                    // many pixels of content visible above the active element.
                    if (totalHeight > itemAreaHeight) {
                        int offset = 0;
                        for (int i = 0;
                            i < activeElement[menuIndex];
                            ++i)
                            offset +=
                                ((MenuElement)
                                elements.elementAt(i))
                                .height;
                        areaY[menuIndex] = offset-Fonts.systemFont
                            .getHeight();
                        if (areaY[menuIndex] < 0)
                            areaY[menuIndex] = 0;
                        if (areaY[menuIndex] >
                            (totalHeight-itemAreaHeight))
                            areaY[menuIndex] =
                                totalHeight-itemAreaHeight;
                    } else areaY[menuIndex] = 0;
                }
            }

            if (this.selectMode == 1) {
                /* Show from the top */
                areaY[menuIndex] = 0;
            }

            /* Update scroll bar */
            countScrollBar();
        } catch (Exception x) {
            // Logs the per-menu array sizes alongside menuIndex so that an out-of-range menu index
            // can be spotted.
            Log.log("General::GUI::calculateMenu = "+x);
            Log.log("areaY.length = "+areaY.length);
            Log.log("activeElement.length = "+activeElement.length);
            Log.log("menu = "+menuIndex);
        }
    }

    public final void addElement(MenuElement element) {
        /* Add element to element list */
        addElement(element, -1, -1);
    }

    public final void addElement(MenuElement element, int x) {
        /* Add element to element list */
        addElement(element, x, -1);
    }

    /**
     * x and y are stored as a two-int array in elementPositions, with -1 from the shorter
     * overloads. In select mode 1 nothing is stored, so elementPositions and elements then no
     * longer line up by index.
     */
    public final void addElement(MenuElement element, int x, int y) {
        /* Positions are not recorded in select mode 1 */
        if (this.selectMode != 1) {
            if (elementPositions == null)
                elementPositions = new Vector();
            int[] elementPosition = new int[2];
            elementPosition[0] = x;
            elementPosition[1] = y;
            elementPositions.addElement(elementPosition);
        }

        /* Append to list */
        elements.addElement(element);
    }

    /**
     * Keeps back one system-font line at the bottom, so height 320 with a font 16 high gives
     * itemAreaHeight 304; scrollMax follows itemAreaHeight.
     */
    public final void setArea(int x, int y, int width, int height) {
        /* Set menu bounds */
        itemAreaOriginX = x;
        itemAreaOriginY = y;

        /* Set area size */
        itemAreaWidth = width;

        /* Set height minus bottom bar */
        itemAreaHeight = height-Fonts.systemFont.getHeight();

        /* Update other variables */
        itemAreaRightX = itemAreaOriginX+itemAreaWidth-itemAreaAlignX;
        itemAreaTopY = itemAreaOriginY;
        scrollMax = itemAreaHeight;
    }

    public final void markDirty() {
        /* Refresh menu items */
        needsRedraw = true;
    }

    /**
     * Both SMS callbacks redisplay a menu through layout with no selected element and mark the
     * menu for redraw.
     */
    public void onSmsSent() {
        /* Show the root menu */
        showMenu(rootMenu);
        markDirty();
    }

    public void onSmsFailed() {
        /* Show the menu stored in the selection history */
        showMenu(menuSelectionHistory);
        markDirty();
    }
}
