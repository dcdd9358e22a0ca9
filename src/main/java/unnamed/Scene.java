package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Plays the first animation of a sprite. The owner counts frameTimer; the scene moves to the
 * next frame when the timer reaches the shown frame's delay.
 */
public class Scene {
    Animation sprite;
    int frameIndex;
    int frameTimer;

    public Scene(int frame) {
        frameIndex = frame;
    }

    void load(String name, String image, String palette) {
        sprite = GameCanvas.loadAnimation(name, new String[] { image }, palette == null ? null : new String[] { palette });
    }

    void setFrame(int frame) {
        frameIndex = frame;
    }

    void draw(Graphics g, int x, int y) {
        if (sprite == null || sprite.animations == null || sprite.animations.length == 0) {
            return;
        }
        Animation.Sequence sequence = sprite.animations[0];
        // An index past the sequence, from the constructor or setFrame, starts over at frame 0.
        if (frameIndex >= sequence.frameCount) {
            frameIndex = 0;
        }
        // The frame is centred on x, y.
        sprite.drawFrame(g, sequence.frameIds[frameIndex], x - (sprite.width >> 1), y - (sprite.height >> 1));
        // Steps once frameTimer reaches delay - 1; a timer of 0 never steps. The scene never
        // resets frameTimer itself.
        if (frameTimer >= sprite.frameDelays[frameIndex].delay - 1 && frameTimer > 0) {
            frameIndex = (frameIndex + 1) % sequence.frameCount;
        }
    }
}
