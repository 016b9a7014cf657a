/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves: only createImage, which
 * the game draws on. The emulator's mutable images have no alpha channel, so the colour is filled
 * without its alpha byte.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DirectUtils {

    private DirectUtils() {
    }

    public static Image createImage(int width, int height, int argb) {
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        g.setColor(argb & 0xFFFFFF);
        g.fillRect(0, 0, width, height);
        return image;
    }
}
