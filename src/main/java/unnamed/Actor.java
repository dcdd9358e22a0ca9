package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A person on the map, the hero among them. The id is the row of /npc.tbd: rows 0..3 are the
 * four heroes. Directions: 0 up, 1 down, 2 left, 3 right; animations 0..3 are the walks in those
 * directions, higher ones are played by the story. Positions are the sprite's top left in map
 * pixels.
 */
public class Actor {
    // the columns of /npc.tbd
    static String[] names;
    static String[] descriptions;
    static String[] dialogues;
    static byte[] types;
    static byte[] variants;

    String name;
    int type;
    int state;
    String script;
    int spriteId;
    Animation sprite;
    int posX;
    int posY;
    byte facing;
    int col;
    int row;
    int requestedDirection;
    int speed = 4;
    boolean moved;
    boolean frozen;
    boolean visible = true;
    int width;
    int height;
    int action;
    boolean triggered;
    // chasing and patrolling
    int targetX = -1;
    int targetY = -1;
    int chaseCounter;
    int chaseInterval = 3;
    int actionInterval;
    int actionTimer;
    // a walk the story gives: scriptLength steps in scriptDirection, again and again when looping
    boolean scripted;
    int scriptDirection;
    int scriptLength;
    int scriptStep;
    boolean loopScript;
    // an animation the story plays animationRepeats times before the person rests in restAnimation
    boolean playingAnimation;
    int animationRepeats;
    int restAnimation;
    byte animation;
    int frame;
    int frameTimer;
    int frameDuration = 2;
    boolean timed;
    int timeLeft;
    int boundsX;
    int boundsY;
    int boundsWidth;
    int boundsHeight;
    long lastTime;
    long startTime;
    long effectStart;
    long effectDuration;

    public Actor(int id) {
        name = names[id];
        type = types[id];
        state = variants[id];
        spriteId = GameCanvas.npcIds[id];
        // An empty dialogue column leaves script null, so a person from that row has no script
        // until an npc command gives one.
        if (dialogues[id].length() > 0) {
            script = dialogues[id];
        }
        loadSprite();
    }

    void loadSprite() {
        String key = String.valueOf(spriteId);
        sprite = GameCanvas.loadAnimation(key, new String[] { key }, null);
        width = sprite.width;
        height = sprite.height;
    }

    void draw(Graphics g, int x, int y) {
        if (!visible) {
            return;
        }
        Animation.Sequence sequence = sprite.animations[animation];
        // The modulo keeps a frame index from a longer animation in range after animateMove
        // switches animation without resetting the frame.
        sprite.drawFrame(g, sequence.frameIds[frame % sequence.frameCount], x, y);
    }

    void setDirection(int direction) {
        // Only 0..3 are meant; the byte also picks the walk animation in onMapEnter.
        facing = (byte) direction;
    }

    void move(int direction) {
        switch (direction) {
            case 0:
                posY -= speed;
                break;
            case 1:
                posY += speed;
                break;
            case 2:
                posX -= speed;
                break;
            case 3:
                posX += speed;
                break;
        }
        // The tile is the one under the sprite's centre, with tiles 16 pixels wide. Example: posX
        // 40 and width 24 give (40 + 12) / 16 = 3.
        col = (posX + (width >> 1)) / 16;
        row = (posY + (height >> 1)) / 16;
        moved = true;
    }

    /**
     * The hero's step: the same move, in the direction the keys chose.
     */
    void step(int direction) {
        move(direction);
    }

    /**
     * Faces the point (x, y), along the axis on which it lies farther away.
     */
    void aimAt(int x, int y) {
        int dx = x - (posX + (width >> 1));
        int dy = y - (posY + (height >> 1));
        if (Math.abs(dx) > Math.abs(dy)) {
            setDirection(dx > 0 ? 3 : 2);
        } else {
            setDirection(dy > 0 ? 1 : 0);
        }
    }

    boolean isNear(Actor other) {
        // Manhattan distance between the two top-left corners, under 96 pixels (six tiles).
        return Math.abs(other.posX - posX) + Math.abs(other.posY - posY) < 96;
    }

    /**
     * The other is on the side this person faces.
     */
    boolean canSee(Actor other) {
        switch (facing) {
            case 0:
                return other.posY < posY;
            case 1:
                return other.posY > posY;
            case 2:
                return other.posX < posX;
            default:
                return other.posX > posX;
        }
    }

    /**
     * A target point is set and not yet reached; reaching it clears it.
     */
    boolean hasTarget() {
        // A negative targetX means no target, so no point with x below 0 can be a target.
        if (targetX < 0) {
            return false;
        }
        // Within one step (speed pixels, counted along both axes) counts as reached, because a
        // step of 4 can pass over the exact point. Example: 3 pixels away with speed 4 is reached.
        if (Math.abs(targetX - (posX + (width >> 1))) + Math.abs(targetY - (posY + (height >> 1))) <= speed) {
            targetX = -1;
            targetY = -1;
            return false;
        }
        return true;
    }

    /**
     * The next direction of a patrol, turning clockwise: up, right, down, left.
     */
    int nextDirection(int direction) {
        switch (direction) {
            case 0:
                return 3;
            case 3:
                return 1;
            case 1:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * The direction from this person to the tile (col, row); on the same tile, the direction
     * opposite to the given facing.
     */
    int directionTo(int col, int row, int facing) {
        // Integer division on the centre gives the same tile as move() computes.
        int dx = col - (posX + (width >> 1)) / 16;
        int dy = row - (posY + (height >> 1)) / 16;
        if (dx == 0 && dy == 0) {
            // Standing on the tile itself means turning round: up gives down, left gives right.
            return facing == 0 ? 1 : facing == 1 ? 0 : facing == 2 ? 3 : 2;
        }
        if (Math.abs(dx) > Math.abs(dy)) {
            return dx > 0 ? 3 : 2;
        }
        return dy > 0 ? 1 : 0;
    }

    boolean intersects(int x, int y, int w, int h) {
        // The rectangles are half-open, so sprites that only touch edges do not intersect.
        return x < posX + sprite.width && posX < x + w && y < posY + sprite.height && posY < y + h;
    }

    boolean overlaps(int x, int y, int w, int h) {
        return intersects(x, y, w, h);
    }

    void resetMotion() {
        moved = false;
        frame = 0;
        frameTimer = 0;
    }

    /**
     * On a new map: the sprite's images are read again (leaving a map drops them) and any walk or animation
     * of the old map ends.
     */
    void onMapEnter() {
        // frames is null only after dispose().
        if (sprite.frames == null) {
            loadSprite();
        }
        resetMotion();
        scripted = false;
        playingAnimation = false;
        // The walk animations 0..3 match the directions, so the person shows the walk of the way
        // it faces.
        animation = facing;
        col = (posX + (width >> 1)) / 16;
        row = (posY + (height >> 1)) / 16;
    }

    void animateMove(int direction) {
        animation = (byte) direction;
        nextFrame();
    }

    void animateIdle(int direction) {
        // A story animation keeps playing while the person stands still; otherwise the walk rests
        // on its first frame.
        if (playingAnimation) {
            nextFrame();
        } else {
            animation = (byte) direction;
            frame = 0;
            frameTimer = 0;
        }
    }

    void nextFrame() {
        frameTimer++;
        // The frame changes on every (frameDuration + 1)-th call: with 2, on every third tick.
        if (frameTimer > frameDuration) {
            frameTimer = 0;
            frame = (frame + 1) % sprite.animations[animation].frameCount;
        }
    }

    /**
     * Drops the sprite's images; onMapEnter reads them again.
     */
    void dispose() {
        sprite.frames = null;
    }
}
