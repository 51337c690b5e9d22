/**
 * Actor that captures a matching actor within range.
 */
public final class Magnet extends Actor {

    /**
     * Holds the captured actor's kind rather than a reference; -1 means nothing has been captured,
     * and reset restores it.
     */
    public int capturedKind = -1;

    /**
     * This magnet's own range; onTypeChanged sets it to the column 7 value of frameData for its
     * kind, with no MathUtil conversion.
     */
    public int attractRange = MathUtil.fromInt(10);

    public Magnet(final int type) {
        super(type);
        setSprite((type == 36) ? 99 : 5);
    }

    /**
     * Reloads the capture range for the current kind
     */
    public final void onTypeChanged() {
        attractRange = frameData[kind][7];
    }

    public final boolean isPhysical() {
        return false;
    }

    /**
     * @return True if nothing has been captured yet
     */
    public final boolean hasNoTarget() {
        if (capturedKind == -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @return True if the actor is allowed to be captured
     */
    public final boolean canTarget(final Actor target) {
        // Kind 36 accepts any actor, kind 37 accepts only kinds 10, 5 and 1, and every other
        // magnet kind accepts nothing.
        if (kind == 36) {
            return true;
        } else if (kind == 37) {
            // only actor kinds 10, 5 and 1
            if (target.kind != 10 && target.kind != 5 && target.kind != 1) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    public final void onCollide(final Actor other) {
        // A collision is handled exactly like standing on the magnet.
        onStand(other);
    }

    /**
     * Captures the actor when it is close enough and remembers its kind
     */
    public final void onStand(final Actor other) {
        // A capture happens once: after capturedKind is set, hasNoTarget is false and later actors
        // are ignored until reset; the captured actor is killed with this magnet as the cause.
        if (hasNoTarget() && canTarget(other)
                && CollisionUtil.isAboveWithin(this, other, attractRange)) {
            capturedKind = other.kind;
            other.kill(this);
            if (kind == 37) {
                // Only kind 37 changes its sprite to match the captured kind, and a kind outside
                // 1, 5 and 10 loads nothing.
                switch (capturedKind) {
                case 1:
                    loadSprite(0);
                    break;
                case 5:
                    loadSprite(46);
                    break;
                case 10:
                    loadSprite(47);
                    break;
                }
            }
        }
    }

    /**
     * Plays the sprite of kind 36 once something has been captured
     */
    public final void paintOverlay() {
        // For kind 36, the sprite advances after a capture until its last frame, and then holds.
        if (kind == 36 && !hasNoTarget()) {
            if (!sprite.isLastFrame()) {
                sprite.advance();
                return;
            }
        }
    }

    public final void reset() {
        super.reset();
        capturedKind = -1;
    }
}
