public final class SlidingBlock extends Actor {
    public SlidingBlock(int type) {
        super(type);
        setSprite(117);
    }

    public final boolean isPhysical() {
        return true;
    }

    @Override
    public final void bounce(Actor other, int[] v) {
        // inelastic collision
        if (!other.isPhysical()) {
            velocity[0] = MathUtil.div(MathUtil.mul(velocity[0], 8), 10);
            velocity[1] = MathUtil.div(MathUtil.mul(velocity[1], 8), 10);
            velocity = CollisionUtil.rotateVector(velocity, v);
        } else {
            velocity[0] = MathUtil.div(MathUtil.mul(velocity[0], 8), 10);
            velocity[1] = MathUtil.div(MathUtil.mul(velocity[1], 8), 10);
            if (!other.canBePushed()) {
                other.velocity = CollisionUtil.projectOntoAxis(velocity, v);
            }
            velocity = CollisionUtil.rotateVector(velocity, v);
        }
        settle();
    }

    public final void settle() {
        if (MathUtil.abs(velocity[1]) < MathUtil.toFixed(1)) {
            velocity[1] = 0;
            // check if moving
            if (isMoving()) {
                if (MathUtil.abs(velocity[0]) < MathUtil.toFixed(2)) {
                    // translate and undo on collision
                    translate(velocity);
                    if (collidesAny()) {
                        translate(VectorUtil.negate(velocity));
                    }
                }
            }
        }
    }

    public final void paintOverlay() {
        final int vx = MathUtil.abs(velocity[0]);
        if (vx > 0) {
            sprite.nextFrame();
        }
        if (vx >= MathUtil.toFixed(1)) {
            sprite.nextFrame();
        }
        if (vx >= MathUtil.toFixed(2)) {
            sprite.nextFrame();
        }
        if (vx >= MathUtil.toFixed(4)) {
            sprite.nextFrame();
        }
    }
}
