/**
 * A non-physical, toggleable actor that, once stood on, advances its sprite on each overlay paint.
 * On paints where the frame is 8, it activates every kind-25 entity whose wagon is not attached
 * and which overlaps a hit box beside it. The box is hitWidth by hitHeight, from frameData columns
 * 7 and 8. reset clears triggered.
 */
public final class TriggerSprite extends Actor {
    public boolean triggered;
    public int hitWidth;
    public int hitHeight;

    public TriggerSprite(int kind) {
        super(kind);
        setSprite(98);
    }

    @Override
    public final void onTypeChanged() {
        hitWidth = frameData[kind][7];
        hitHeight = frameData[kind][8];
    }

    @Override
    public final boolean isPhysical() {
        return false;
    }

    @Override
    public final boolean isToggleable() {
        return true;
    }

    @Override
    public final void onStand(Actor other) {
        triggered = true;
    }

    @Override
    public final void paintOverlay() {
        if (triggered) {
            sprite.advance();
            // the targets are hit when the animation reaches frame 8
            if (sprite.frame == 8) {
                hitTargets();
            }
        }
    }

    public final void hitTargets() {
        Actor entity = null;
        for (int i = 0; i < EntityManager.entityCount; i++) {
            // The cast relies on every kind-25 entity being a PetSprite.
            if ((entity = EntityManager.entities[i]).kind == 25 && !((PetSprite) entity).wagon.attached
                    && hitsTarget(entity)) {
                ((PetSprite) entity).activate();
            }
        }
    }

    public final boolean hitsTarget(Actor entity) {
        int dx;
        if (facingLeft) {
            dx = pos[0] - hitWidth;
        } else {
            dx = pos[0] + getWidth();
        }

        // The box starts at the actor's bottom edge. For example, pos (50,20), size 16x10 and
        // hitWidth 30 facing right give a box from x 66 and y 30.
        return CollisionUtil.rectsOverlap(dx, pos[1] + getHeight(), hitWidth,
                hitHeight, entity.pos[0], entity.pos[1], entity.getWidth(),
                entity.getHeight());
    }

    @Override
    public final void reset() {
        super.reset();
        triggered = false;
    }
}
