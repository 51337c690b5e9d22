/**
 * A non-physical, toggleable actor that, when something stands on it, sets attracting and turns
 * each kind-6 entity inside a strip beside it to share its facing and sets it mobile. The strip's
 * width comes from frameData column 7 when the type changes. The strip sits left of the actor when
 * facing left, otherwise right, and spans the actor's height. While attracting, its non-looping
 * sprite advances on each overlay paint, and reset clears the flag.
 */
public final class AttractorSprite extends Actor {
    public int range;
    public boolean attracting = false;

    public AttractorSprite(int kind) {
        super(kind);
        setSprite(4);
        sprite.looping = false;
    }

    @Override
    public final void onTypeChanged() {
        // isInRange uses this width, so until this runs range is 0 and the strip has no width.
        range = frameData[kind][7];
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
        attractTargets();
    }

    public final void attractTargets() {
        attracting = true;
        Actor target = null;
        for (int i = 0; i < EntityManager.entityCount; i++) {
            // The cast on the next line relies on every kind-6 entity being a Bullet.
            if ((target = EntityManager.entities[i]).kind == 6 && isInRange(target)) {
                attract((Bullet) EntityManager.entities[i]);
            }
        }
    }

    @Override
    public final void paintOverlay() {
        if (attracting) {
            sprite.advance();
        }
    }

    public final void attract(Bullet bullet) {
        bullet.facingLeft = this.facingLeft;
        bullet.mobile = true;
    }

    public final boolean isInRange(Actor target) {
        int dx;

        // For example, with pos[0]=100, range=40 and width 16, facing left tests x 60..100 and
        // facing right tests x 116..156.
        dx = facingLeft ? pos[0] - range : pos[0] + getWidth();

        int dy = pos[1];
        int height = getHeight();

        return CollisionUtil.rectsOverlap(dx, dy, range, height,
                target.pos[0], target.pos[1], target.getWidth(), target.getHeight());
    }

    @Override
    public final void reset() {
        super.reset();
        // Clearing the flag stops paintOverlay from advancing the sprite after a reset.
        attracting = false;
    }
}
