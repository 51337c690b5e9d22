/*
 * A toggleable, non-physical element whose moving end, once activated, shifts sideways by
 * beamSpeed on each move in its facing direction. Each step activates every overlapping kind-3
 * entity as a Collectible and asks the game to cut groups in the end's rectangle. That rectangle
 * is pieceWidth by pieceHeight at pos + offset + shift. paint draws the end animation, only while
 * moving, then the platform, passing 0 when facing left and 1 otherwise. reset clears moving and
 * shift.
 */
import javax.microedition.lcdui.Graphics;

public final class MovingPlatform extends Element {
    public static int pieceWidth = MathUtil.fromInt(8);
    public static int pieceHeight = MathUtil.fromInt(4);
    /**
     * These static fields are shared by every platform, so onTypeChanged on any instance
     * overwrites beamOrigin for all of them.
     */
    public static int[] beamOrigin = Vec2Util.fixedCopy(Vec2Util.of(2, 0));
    public static int beamSpeed = EntityManager.toPixels(60);
    public boolean moving;
    public int[] offset;
    public int shift;

    // animation drawn at the moving end
    public static Animation beamAnimation = new Animation(GamePlay.spriteSheet, 45);

    public MovingPlatform(int type) {
        super(type);
        offset = Vec2Util.create();
        Vec2Util.setXY(coords, getWidth() >> 1, getHeight() >> 1);
        // offset depends on facingLeft and beamOrigin, so it is set here and recomputed in
        // saveState.
        updateOffset();
        setSprite(89);
        sprite.looping = false;
    }

    public final void onTypeChanged() {
        Vec2Util.setXY(coords, frameData[kind][7], frameData[kind][8]);
        Vec2Util.setXY(beamOrigin, frameData[kind][9], frameData[kind][10]);
    }

    public final boolean isPhysical() {
        return false;
    }

    public final boolean isToggleable() {
        return true;
    }

    public final void onActivate() {
        moving = true;
    }

    public final boolean move() {
        if (moving) {
            advanceBeam();
        }
        // This always returns false, whether or not the end moved.
        return false;
    }

    public final void advanceBeam() {
        final int step = facingLeft ? -beamSpeed : beamSpeed;

        int nextOffset = pos[0] + offset[0] + shift;
        int ty = pos[1] + offset[1];

        // keep advancing while the moving end is within the level bounds
        if ((nextOffset + pieceWidth >= 0) && (nextOffset <= EntityManager.limitX)) {
            shift += step;
        }

        int nx = pos[0] + offset[0] + shift;
        Actor entity = null;
        // activate collectibles touched by the moving end
        for (int i = 0; i < EntityManager.entityCount; i++) {
            // The cast below relies on every kind-3 entity being a Collectible.
            if (((entity = EntityManager.entities[i]).kind == 3)
                    && CollisionUtil.rectsOverlap(nx, ty, pieceWidth, pieceHeight,
                    entity.pos[0], entity.pos[1], entity.getWidth(),
                    entity.getHeight())) {
                ((Collectible) entity).onActivate();
            }
        }

        getGame().cutGroupsIn(nx, ty, pieceWidth, pieceHeight);
    }

    public final void updateOffset() {
        if (!facingLeft) {
            Vec2Util.setXY(offset, beamOrigin[0], offset[1]);
        } else {
            // When facing left the origin is mirrored from the right edge; for example, width 32,
            // origin x 2 and piece 8 give 22.
            Vec2Util.setXY(offset, getWidth() - beamOrigin[0] - pieceWidth, offset[1]);
        }
    }

    public final void paint(Graphics g) {
        LevelState.resetClip(g);

        final int step = facingLeft ? 0 : 1;
        int fx = step == 0 ? 0 : pieceWidth;

        int nx = pos[0] + offset[0] + shift;
        int ny = pos[1] + offset[1];

        // paint the moving end only if moving
        if (moving) {
            beamAnimation.paintFrame(g, MathUtil.toInt(nx + fx), MathUtil.toInt(ny), step);
        }

        // paint the platform itself
        fx = (step == 0 ? 0 : getBoxWidth());
        sprite.paintFrame(g, MathUtil.toInt(pos[0] + getOffsetX() + fx), MathUtil.toInt(pos[1] + getOffsetY()), step);

        if (moving) {
            sprite.advance();
        }
    }

    public final void reset() {
        super.reset();
        moving = false;
        shift = 0;
    }

    public final void saveState() {
        super.saveState();
        // This runs after super.saveState, so offset matches the facing at that point.
        updateOffset();
    }
}
