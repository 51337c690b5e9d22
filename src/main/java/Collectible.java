/**
 * A physical element that, when activated, records condition 1 with the game, marks itself not
 * alive and collected, and detaches its chain if linked. After that its non-looping sprite plays
 * while it is active.
 */
public final class Collectible extends Element {
    public boolean collected = false;

    public Collectible(int type) {
        super(type);
        Vec2Util.setXY(coords, getWidth() >> 1, getHeight());
        setSprite(122);
        sprite.looping = false;
    }

    public final void onTypeChanged() {
        // The column values go to int, are narrowed by toShort and go back to fixed point,
        // replacing the half-width, full-height anchor set in the constructor.
        final int linkX = GamePlay.toShort(MathUtil.toInt(frameData[kind][8]));
        final int linkY = GamePlay.toShort(MathUtil.toInt(frameData[kind][9]));
        Vec2Util.setXY(coords, MathUtil.fromInt(linkX), MathUtil.fromInt(linkY));
    }

    public final boolean isPhysical() {
        return true;
    }

    public final void paintOverlay() {
        if (active && collected) {
            sprite.advance();
        }
    }

    public final void onActivate() {
        getGame().recordCondition(1, this, null, null);
        alive = false;
        collected = true;

        if (isLinked()) {
            super.chain.detach();
        }
    }

    public final void reset() {
        super.reset();
        collected = false;
    }
}
