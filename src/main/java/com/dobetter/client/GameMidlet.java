package com.dobetter.client;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * The MIDlet the device starts. It makes the one GameCanvas, whose own thread runs the game, and
 * shows it.
 */
public class GameMidlet extends MIDlet {
    public static GameMidlet instance;
    public GameCanvas canvas;

    public GameMidlet() {
        // Kept so exit() and getProperty() can reach the MIDlet from anywhere; both fail if called
        // before the host has built it.
        instance = this;
    }

    protected void startApp() {
        // startApp runs again after every pause, so the canvas and its game thread are made only
        // the first time.
        if (canvas == null) {
            canvas = new GameCanvas();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        release();
    }

    /**
     * Stops the music, the one resource that outlives the screen. The stopped player stays in
     * musicPlayer: the canvas's hideNotify, which the host calls while it ends the MIDlet, stops
     * it again when sound is on.
     */
    public void release() {
        if (GameCanvas.musicPlayer != null) {
            GameCanvas.musicPlayer.stop();
        }
    }

    /**
     * Ends the MIDlet at once.
     */
    public static void exit() {
        instance.destroyApp(true);
        // The host does not call destroyApp for a MIDlet that ends itself, so exit() calls it
        // first.
        instance.notifyDestroyed();
    }

    /**
     * Called by the game thread when its loop has ended.
     */
    public static void exitApp() {
        exit();
    }

    /**
     * The application property of that name, from the JAD or the manifest; null when not set.
     */
    public static String getProperty(String key) {
        return instance.getAppProperty(key);
    }
}
