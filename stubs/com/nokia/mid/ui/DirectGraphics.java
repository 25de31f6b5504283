// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves; DirectUtils gives
// the implementation.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics
{
    /**
     * Only this manipulation and drawImage exist here, unlike Nokia's fuller interface.
     */
    int FLIP_HORIZONTAL = 8192;

    /**
     * Draws img at (x, y) like Graphics.drawImage; manipulation FLIP_HORIZONTAL mirrors it.
     */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
