/**
 * A pickup collected when an actor of kind 1 stands on top of it within
 * {@link #pickupRange}; the value and range come from the kind's table
 * fields 9 and 10.
 */
public final class CollectibleItem extends Element {

    public boolean collected;

    /** Value reported by getSpeed once collected. */
    public static int bonusValue;

    /** Horizontal tolerance for standing on the pickup. */
    public static int pickupRange = MathUtil.fromInt(5);

    public CollectibleItem(int kind) {
        super(kind);
        setSprite(34);
    }

    @Override
    public final void onTypeChanged() {
        Vec2Util.setXY(coords,
                Actor.frameData[kind][7] + getOffsetX(),
                Actor.frameData[kind][8] + getOffsetY());
        bonusValue = Actor.frameData[kind][9];
        pickupRange = MathUtil.fromInt(GamePlay.itemTable[kind][10]);
    }

    @Override
    public final boolean isPhysical() {
        return true;
    }

    @Override
    public final int getSpeed() {
        if (collected) return bonusValue;
        return super.getSpeed();
    }

    @Override
    public final void onCollide(Actor by) {
        if (!collected && by.kind == 1 && CollisionUtil.isAboveWithin(this, by, pickupRange)) {
            by.kill(this);
            collected = true;
            loadSprite(41);
        }
    }

    @Override
    public final void reset() {
        super.reset();
        collected = false;
    }
}
