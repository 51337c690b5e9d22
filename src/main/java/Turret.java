/**
 * Actor that launches whatever stands on it upward.
 */
public final class Turret extends Actor {

    /**
     * The range is static, so it is shared by every turret, and onTypeChanged on any turret
     * changes it for all of them.
     */
    public static int shotRange = EntityManager.toPixels(140);

    public boolean firing = false;

    public Turret(final int type) {
        super(type);
        setSprite(85);
    }

    public final boolean isPhysical() {
        return false;
    }

    /**
     * Recalculate shot range
     */
    public final void onTypeChanged() {
        // Column 7 of the kind's frameData row is turned into an int and then into pixels.
        shotRange = EntityManager
                .toPixels(MathUtil.toInt(Actor.frameData[kind][7]));
    }

    /**
     * Stops the sprite while firing, until it reaches its end
     */
    public final void paintOverlay() {
        if (firing) {
            // While firing, the sprite advances on every paint, and firing clears once
            // frame reads 0.
            sprite.advance();
            if (0 == sprite.frame) {
                firing = false;
            }
        }
    }

    /**
     * Launches the actor upward when it stands on top
     */
    public final void onStand(final Actor other) {
        // Only an actor that is directly above and adjacent is launched; its vertical velocity
        // becomes the negative shot range.
        if (CollisionUtil.isAboveAdjacent(other, this)) {
            other.velocity[1] = -shotRange;
            firing = true;
        }
    }

    public final void reset() {
        super.reset();
        firing = false;
    }
}
