/*
 * Provides a full-screen vertical menu for the game, drawn as colored horizontal bands. The
 * subclass supplies what happens on fire and on soft-key selection. The cursor and the one-hot
 * selected array move together through setCursor and moveCursor. paint() scrolls the list so that
 * the cursor row stays within visibleRows. keyReleased turns raw key codes into cursor moves or
 * callbacks, and does nothing while locked is true.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class MenuCanvas extends FullCanvas implements CommandListener {
        
    
    public LandlordGame app;
    /**
     * When true, keyReleased ignores every key. reset() and unlock() clear it. Since it is
     * volatile, a change made on another thread is seen by the event thread.
     */
    public volatile boolean locked = false;
    public boolean showMarkers = false;
    public StringList menu = null;
    /**
     * Holds one entry per menu item: 1 for the item under the cursor and 0 for the rest. When
     * showMarkers is on, paint draws the flag image next to each nonzero entry.
     */
    public int[] selected = null;
    public int cursor = 0;
    public int rowHeight = 0;
    public int visibleRows = 8;
    public String leftLabel = null;
    public String rightLabel = null;
    public Command leftCommand = null;
    public Command rightCommand = null;
    private Image flagImage = null;


    public MenuCanvas(final LandlordGame app, final boolean showMarkers, String leftLabel, String rightLabel) {
        
        this.app = app;
        // visibleRows is taken from app.menuRows, so the layout adapts to whatever that value is.
        this.visibleRows = this.app.menuRows;
        this.app.setFullScreen(this);
        this.showMarkers = showMarkers;
        this.flagImage = TextUtils.loadImage("flag");
        
        // When the app paints its own soft-key labels, they are stored for paint() and
        // keyReleased. Otherwise the canvas registers itself as the command listener.
        if (app.paintsSoftKeys()) {
            this.leftLabel = leftLabel;
            this.rightLabel = rightLabel;
        } 
        else {
            if (this.leftCommand != null) {
                this.addCommand(this.leftCommand);
            }    
            if (this.rightCommand != null) {
                this.addCommand(this.rightCommand);
            }
            this.setCommandListener(this);
        }

        // The screen is split into visibleRows + 1 bands, and the extra bottom band holds the
        // soft-key labels. For example, a height of 208 with 8 rows gives 208 / 9 = 23 pixels per
        // row.
        this.rowHeight = this.app.screenHeight / (this.visibleRows + 1);
        
    }
    
    
    public final void reset() {

        this.cursor = 0;
        this.locked = false;

    }
    
    
    /**
     * A non-null list replaces the menu and reallocates selected. A null list keeps the current
     * menu and only resets the marks. In both cases item 0 is marked, but cursor is left
     * unchanged, so reset() or setCursor(0) keeps the two in step.
     */
    public final void setMenu(final StringList list) {
        
        if (list != null) {
            this.menu = list;
            this.selected = new int[this.menu.size];
        }
        
        this.selected[0] = 1;
        for (int i = 1; i < this.menu.size; ++i) {
            this.selected[i] = 0;
        }
        repaint();
        
    }
    
    
    /**
     * A position outside 0..size-1 is ignored. This method does not repaint.
     */
    public final void setCursor(final int pos) {
        
        if (pos >= 0 && pos < this.menu.size) {
            for (int i = 0; i < this.menu.size; ++i) {
                this.selected[i] = 0;
            }
            this.selected[pos] = 1;
            this.cursor = pos;
        }

    }
    
    
    public final void unlock() {

        this.locked = false;

    }
    
    
    public final void paint(Graphics g) {
        
        g.setFont(app.font);
        g.setColor(0x2AA2F8);
        // The nine background bands always cover rows 0 to 8 with fixed colors, whatever
        // visibleRows is.
        g.fillRect(0, 0, this.app.screenWidth, this.app.screenHeight);

        g.setColor(0xF5C734);
        g.fillRect(0, 0, this.app.screenWidth, this.rowHeight);
        g.setColor(0xF89462);
        g.fillRect(0, this.rowHeight, this.app.screenWidth, this.rowHeight);
        this.drawSeparator(g, this.rowHeight);
        g.setColor(0x2AA2F8);
        g.fillRect(0, this.rowHeight * 2, this.app.screenWidth, this.rowHeight);
        this.drawSeparator(g, this.rowHeight * 2);
        g.setColor(0x9CE655);
        g.fillRect(0, this.rowHeight * 3, this.app.screenWidth, this.rowHeight);
        this.drawSeparator(g, this.rowHeight * 3);
        g.setColor(0xCF7FFA);
        g.fillRect(0, this.rowHeight * 4, this.app.screenWidth, this.rowHeight);
        this.drawSeparator(g, this.rowHeight * 4);
        g.setColor(0xF48B5B);
        g.fillRect(0, this.rowHeight * 5, this.app.screenWidth, this.rowHeight);
        this.drawSeparator(g, this.rowHeight * 5);
        g.setColor(0xD8BA42);
        g.fillRect(0, this.rowHeight * 6, this.app.screenWidth, this.rowHeight);
        this.drawSeparator(g, this.rowHeight * 6);
        g.setColor(0xF89462);
        g.fillRect(0, this.rowHeight * 7, this.app.screenWidth, this.rowHeight);
        this.drawSeparator(g, this.rowHeight * 7);
        g.setColor(0x2AA2F8);
        g.fillRect(0, this.rowHeight * 8, this.app.screenWidth, this.rowHeight);
        this.drawSeparator(g, this.rowHeight * 8);
        
        // first visible item, scrolled so the cursor stays on screen
        int show = 0;
        if (this.cursor > this.visibleRows - 1) {
            // For example, with 8 visible rows and the cursor on item 10, show becomes 3. Items 3
            // to 10 are drawn, and the cursor sits on the last screen row.
            show = this.cursor - this.visibleRows + 1;
        }
        
        for (int row = show; row < show + this.visibleRows && row <= this.menu.size - 1; ++row) {
            if (this.showMarkers) {
                g.setColor(0x000000);
                if (this.selected[row] != 0) {
                    g.drawImage(this.flagImage, this.app.screenWidth - this.flagImage.getWidth() - 1, this.rowHeight * (row - show) + (this.rowHeight - this.app.font.getHeight()) / 2, 0);
                }
            } 
            else {
                g.setColor(0x000000);
            }
            
            int offX = (this.app.screenWidth - this.app.font.stringWidth((String)this.menu.get(row))) / 2;
            // Text wider than the screen is left-aligned at x = 0 instead of getting a negative
            // offset.
            if (offX < 0) {
                offX = 0;
            }
            
            // The item is vertically centered in its band, with its screen slot counted from the
            // first shown item.
            g.drawString((String)this.menu.get(row), offX, this.rowHeight * (row - show) + (this.rowHeight - this.app.font.getHeight()) / 2, 0);
        }
        if (this.app.paintsSoftKeys()) {
            g.setColor(0x000000);
            if (this.leftLabel != null) {
                g.drawString(this.leftLabel, 2, this.app.screenHeight - this.rowHeight + (this.rowHeight - this.app.font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            }
            if (this.rightLabel != null) {
                g.drawString(this.rightLabel, this.app.screenWidth - this.app.font.stringWidth(this.rightLabel) - 2, this.app.screenHeight - this.rowHeight + (this.rowHeight - this.app.font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            }
        }
        
    }
    
    
    /**
     * Draws a two-pixel divider, with a black line at y and a white line just below it.
     */
    public final void drawSeparator(final Graphics g, final int y) {
        
        g.setColor(0x000000);
        g.drawLine(0, y, this.app.screenWidth, y);
        g.setColor(0xFFFFFF);
        g.drawLine(0, y + 1, this.app.screenWidth, y + 1);

    }
    
    
    public final void keyReleased(int key) {

        if (this.locked) {
            return;
        }

        int gameAction = 999;

        // getGameAction can throw for a code that maps to no key. If it does, gameAction keeps
        // 999, which matches none of the Canvas actions tested below.
        try {
            gameAction = this.getGameAction(key);
        } catch (Exception e) {}

        // Motorola devices may report negative key codes
        if (this.app.platformName.indexOf("MOTO") >= 0) {
            key = key >= 0 ? key : -key;
        }

        // Soft keys are checked first, so a code equal to a soft key never moves the cursor, even
        // if it also maps to a game action. A soft key does nothing when its label is null.
        if (key == app.getSoftKeyLeft()) {
            if (this.leftLabel != null) {
                this.onLabelSelected(this.leftLabel);
            }    
        } 
        else if (key == app.getSoftKeyRight()) {
            if (this.rightLabel != null) {
                this.onLabelSelected(this.rightLabel);
            }
        } 
        else if (key == app.getKeyDown() || gameAction == Canvas.DOWN) {
            this.moveCursor(1);
        } 
        else if (key == app.getKeyUp() || gameAction == Canvas.UP) {
            this.moveCursor(-1);
        } 
        else if (key == app.getKeyFire() || gameAction == Canvas.FIRE) {
            // When the platform name contains "NOKIA", the fire key is ignored in this handler.
            if (app.platformName.indexOf("NOKIA") >= 0) {
                return;
            }
            this.fire();
        }

    }
    
    
    public abstract void fire();
    
    
    public abstract void onLabelSelected(final String label);
    

    public abstract void commandAction(Command com, Displayable dis);
    
    
    /**
     * The cursor is clamped, not wrapped. Pressing up on item 0 keeps it at 0, and pressing down
     * on the last item keeps it there. The old mark is cleared before the move and the new one set
     * after, so exactly one entry stays marked.
     */
    private void moveCursor(final int dir) {
        
        this.selected[this.cursor] = 0;
        this.cursor += dir;

        if (this.cursor < 0) {
            this.cursor = 0;
        } 
        else if (this.cursor > this.menu.size - 1) {
            this.cursor = this.menu.size - 1;
        }

        this.selected[this.cursor] = 1;
        this.repaint(0, 0, this.app.screenWidth, this.app.screenHeight);
   
    }
    
    
}
