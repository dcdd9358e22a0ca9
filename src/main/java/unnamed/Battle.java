package unnamed;

/**
 * The keys. GameCanvas.keyPressed hands each key code here; the game reads keys by index and
 * each read that consumes a key takes it off, so one press acts once. Indexes: 0 up, 1 down,
 * 2 left, 3 right, 4 select (OK), 9 left soft key, 10 right soft key, 11 + d number key d.
 */
public class Battle {
    /**
     * 21 slots, because the highest index is 11 + 9 = 20 for the key '9'.
     */
    static boolean[] pressed = new boolean[21];
    static boolean[] down = new boolean[21];
    static boolean input;

    // key codes of the device: navigation and soft keys are negative, number keys are '0'..'9'
    static int keyIndex(int code) {
        switch (code) {
            case -1:
                return 0;
            case -2:
                return 1;
            case -3:
                return 2;
            case -4:
                return 3;
            case -5:
                return 4;
            case -6:
                return 9;
            case -7:
                return 10;
        }
        if (code >= '0' && code <= '9') {
            // Example: '5' gives 16.
            return 11 + code - '0';
        }
        return -1;
    }

    public static void pressKey(int code) {
        int index = keyIndex(code);
        if (index >= 0) {
            pressed[index] = true;
            down[index] = true;
        }
    }

    public static void updateKeys() {
        input = true;
    }

    /**
     * The key with this code is up again; a press of it that no state has read by now is dropped.
     */
    public static void releaseKey(int code) {
        int index = keyIndex(code);
        if (index >= 0) {
            down[index] = false;
            // Releasing also clears an unread press, so a short tap that no state read before the
            // release does nothing.
            pressed[index] = false;
        }
    }

    /**
     * Input stays on while a key is held down or a press waits to be read.
     */
    public static void refresh() {
        input = false;
        for (int i = 0; i < pressed.length; i++) {
            // Any held key or waiting press keeps input on for the next frame.
            if (pressed[i] || down[i]) {
                input = true;
            }
        }
    }

    public static boolean isKeyPressed(int index, boolean consume) {
        boolean result = pressed[index];
        if (consume) {
            // A read without consume leaves the press for a later reader.
            pressed[index] = false;
        }
        return result;
    }

    public static boolean hasKeyInput() {
        return input;
    }
}
