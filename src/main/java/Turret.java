/**
 * Actor that launches whatever stands on it upward.
 */
public final class Turret extends Actor {

    /**
     * The launch speed is static, so it is shared by every turret, and onTypeChanged on any turret
     * changes it for all of them.
     */
    public static int launchSpeed = EntityManager.toPixels(140);

    public boolean firing = false;

    public Turret(final int type) {
        super(type);
        setSprite(85);
    }

    public final boolean isPhysical() {
        return false;
    }

    /**
     * Recalculate the launch speed
     */
    public final void onTypeChanged() {
        // Column 7 of the kind's frameData row is turned into an int and then into pixels.
        launchSpeed = EntityManager
                .toPixels(MathUtil.toInt(Actor.frameData[kind][7]));
    }

    /**
     * Advances the sprite while firing, until it wraps to its first frame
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
        // becomes the negative launch speed.
        if (CollisionUtil.isAboveAdjacent(other, this)) {
            other.velocity[1] = -launchSpeed;
            firing = true;
        }
    }

    public final void reset() {
        super.reset();
        firing = false;
    }
}
