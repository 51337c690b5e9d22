/**
 * A physical actor that keeps 80% of each velocity component on every bounce and then reflects its
 * velocity off the contact. Against a physical other that cannot be pushed, the other first gets
 * the damped velocity projected onto the contact axis. settle then zeroes small vertical speed and
 * may nudge the block one step. The sprite advances zero to four times per overlay paint,
 * depending on horizontal speed.
 */
public final class SlidingBlock extends Actor {
    public SlidingBlock(int type) {
        super(type);
        setSprite(117);
    }

    public final boolean isPhysical() {
        return true;
    }

    @Override
    public final void bounce(Actor other, int[] refRectXY) {
        // inelastic collision
        if (!other.isPhysical()) {
            // Integer math truncates toward zero: 25 becomes 20, while 1 becomes 0.
            velocity[0] = velocity[0] * 8 / 10;
            velocity[1] = velocity[1] * 8 / 10;
            velocity = CollisionUtil.reflectVector(velocity, refRectXY);
        } else {
            velocity[0] = velocity[0] * 8 / 10;
            velocity[1] = velocity[1] * 8 / 10;
            if (!other.canBePushed()) {
                other.velocity = CollisionUtil.projectOntoAxis(velocity, refRectXY);
            }
            velocity = CollisionUtil.reflectVector(velocity, refRectXY);
        }
        settle();
    }

    public final void settle() {
        // Below one unit of vertical speed, vertical velocity is dropped. A moving block slower
        // than two units horizontally then takes one step, which is reversed if it overlaps
        // anything.
        if (MathUtil.absFixed(velocity[1]) < MathUtil.fromInt(1)) {
            velocity[1] = 0;
            // check if moving
            if (isMoving()) {
                if (MathUtil.absFixed(velocity[0]) < MathUtil.fromInt(2)) {
                    // translate and undo on collision
                    translate(velocity);
                    if (collidesAny()) {
                        translate(Vec2Util.negate(velocity));
                    }
                }
            }
        }
    }

    public final void paintOverlay() {
        // For example, a horizontal speed of 1.5 units passes the first two thresholds, so the
        // sprite advances twice.
        final int vx = MathUtil.absFixed(velocity[0]);
        if (vx > 0) {
            sprite.advance();
        }
        if (vx >= MathUtil.fromInt(1)) {
            sprite.advance();
        }
        if (vx >= MathUtil.fromInt(2)) {
            sprite.advance();
        }
        if (vx >= MathUtil.fromInt(4)) {
            sprite.advance();
        }
    }
}
