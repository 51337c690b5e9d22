import javax.microedition.lcdui.Graphics;

public final class MovingPlatform extends Element {
    public static int pieceWidth = MathUtil.toFixed(8);
    public static int pieceHeight = MathUtil.toFixed(4);
    public static int[] frames = VectorUtil.fixedCopy(VectorUtil.of(2, 0));
    public static int speed = EntityManager.toPixels(60);
    public boolean moving;
    public int[] offset;
    public int shift;

    // animation drawn at the moving end
    public static Animation beamAnimation = new Animation(GamePlay.animation, 45);

    public MovingPlatform(int type) {
        super(type);
        offset = VectorUtil.create();
        VectorUtil.setXY(anchor, getWidth() >> 1, getHeight() >> 1);
        updateOffset();
        setSprite(89);
        sprite.autoPlay = false;
    }

    public final void readFrameData() {
        VectorUtil.setXY(anchor, frameData[kind][7], frameData[kind][8]);
        VectorUtil.setXY(frames, frameData[kind][9], frameData[kind][10]);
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

    public final boolean update() {
        if (moving) {
            move();
        }
        return false;
    }

    public final void move() {
        final int dir = facingLeft ? -speed : speed;

        int nextOffset = pos[0] + offset[0] + shift;
        int ty = pos[1] + offset[1];

        // keep advancing while the moving end is within the level bounds
        if ((nextOffset + pieceWidth >= 0) && (nextOffset <= EntityManager.limitX)) {
            shift += dir;
        }

        int nx = pos[0] + offset[0] + shift;
        Actor entity = null;
        // activate collectibles touched by the moving end
        for (int i = 0; i < EntityManager.entityCount; i++) {
            if (((entity = EntityManager.entities[i]).kind == 3)
                    && CollisionUtil.rectsOverlap(nx, ty, pieceWidth, pieceHeight,
                    entity.pos[0], entity.pos[1], entity.getWidth(),
                    entity.getHeight())) {
                ((Collectible) entity).onActivate();
            }
        }

        getGame().checkArea(nx, ty, pieceWidth, pieceHeight);
    }

    public final void updateOffset() {
        if (!facingLeft) {
            VectorUtil.setXY(offset, frames[0], offset[1]);
        } else {
            VectorUtil.setXY(offset, getWidth() - frames[0] - pieceWidth, offset[1]);
        }
    }

    public final void paint(Graphics g) {
        LevelState.applyView(g);

        final int dir = facingLeft ? 0 : 1;
        int fx = dir == 0 ? 0 : pieceWidth;

        int nx = pos[0] + offset[0] + shift;
        int ny = pos[1] + offset[1];

        // paint the moving end only if moving
        if (moving) {
            beamAnimation.draw(g, MathUtil.toInt(nx + fx), MathUtil.toInt(ny), dir);
        }

        // paint the platform itself
        fx = (dir == 0 ? 0 : getSpriteWidth());
        sprite.draw(g, MathUtil.toInt(pos[0] + getDrawOffsetX() + fx), MathUtil.toInt(pos[1] + getDrawOffsetY()), dir);

        if (moving) {
            sprite.nextFrame();
        }
    }

    public final void reset() {
        super.reset();
        moving = false;
        shift = 0;
    }

    public final void relayout() {
        super.relayout();
        updateOffset();
    }
}
