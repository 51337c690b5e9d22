/**
 * Actor that can be linked to another actor through a {@link DragItem}.
 */
public abstract class Element extends Actor {

    /** Parent chain reference (or null) */
    public DragItem chain = null;

    /** Link point offset (x, y) */
    public int[] coords = Vec2Util.create();

    public Element(final int type) {
        super(type);

        // The link point starts at x 0 and half the actor height, since the shift halves it; a
        // height of 24 gives the offset (0, 12).
        Vec2Util.setXY(coords, 0, getHeight() >> 1);
    }

    public final boolean isLinkable() {
        return true;
    }

    /**
     * @return Link point computed from the position and {@link #coords}
     * @see #getCoords()
     */
    public int[] collectCoords(final boolean leftSide) {
        // The leftSide flag is not used, so the result depends only on pos and coords, and
        // getCoords gives the same value.
        return Vec2Util.add(pos, coords);
    }

    /**
     * @return Same as {@link #collectCoords(boolean)} with true
     */
    public int[] getCoords() {
        return collectCoords(true);
    }

    public final int getLevel() {
        return getSpeed();
    }

    /**
     * Attaches the chain, unless this element is already linked
     */
    public final void setChain(final DragItem w) {
        // The chain is replaced only when chain is null or inactive; to move an element out of an
        // active chain, call clearChain first.
        if (!isLinked()) {
            this.chain = w;
        }
    }

    /**
     * Clears any parent chain
     */
    public final void clearChain() {
        this.chain = null;
    }

    /**
     * @return True if this element belongs to an active chain
     */
    public final boolean isLinked() {
        // A non-null chain whose active flag is false counts as unlinked everywhere that uses
        // isLinked.
        if (null != chain && chain.active) {
            return true;
        }
        return false;
    }

    /**
     * @return The other element of the chain
     */
    public final Element findOtherEnd() {
        // chain is dereferenced without a null check here and in the two distance methods, so
        // callers must know the element is linked, as move does through isLinked.
        return chain.opposite(this);
    }

    /**
     * @return Head distance if this is the chain's first element, else tail
     *         distance
     */
    public final int getBackDistance() {
        // Which distance counts as back depends on the end; for the first element back is the head
        // distance and front is the tail distance, and for the other element they swap.
        return (chain.first() == this) ? chain.headDistance()
                : chain.tailDistance();
    }

    /**
     * @return Tail distance if this is the chain's first element, else head
     *         distance
     */
    public final int getFrontDistance() {
        return (chain.first() == this) ? chain.tailDistance()
                : chain.headDistance();
    }

    /**
     * Pushes the neighbor and then adjusts the chain for this element
     */
    public final void pushNeighbor() {
        final Element other = findOtherEnd();

        // Only the element with the strictly higher level drags its neighbor first; with equal
        // levels the neighbor stays in place.
        if (getLevel() > other.getLevel()) {
            // The copy is taken before adjust, so the neighbor can be put back if its adjusted
            // position overlaps another actor.
            final int oldPos[] = Vec2Util.copyOf(other.pos);
            if (chain.adjust(other) && other.collidesAny()) {
                // collided, so restore the previous position
                Vec2Util.set(other.pos, oldPos);
            }
        }

        // A kind 28 neighbor is activated when it is free and the two distances together exceed
        // the chain length; the cast requires every kind 28 actor to be a MovingPlatform.
        if (other.kind == 28
                && !other.collidesAny()
                && (getBackDistance() + getFrontDistance()) > chain.distance) {
            ((MovingPlatform) other).onActivate();
        }

        // actually move the chain:
        chain.adjust(this);
    }

    public boolean move() {
        if (!isPhysical()) {
            return false;
        } else if (isLinked()) {
            // When the plain move fails, the chain is left untouched; otherwise velocity is
            // rebuilt from pos and prevPos after the neighbor push, so it reflects the real
            // displacement.
            if (!super.move()) {
                return false;
            }
            pushNeighbor();
            Vec2Util.set(velocity, Vec2Util.subtract(pos, prevPos));

            // A displacement that stays in the same block as zero on both axes counts as no
            // movement, so the position is reverted and false is returned.
            if (MathUtil.sameBlock(velocity[0], 0)
                    && MathUtil.sameBlock(velocity[1], 0)) {
                // no effective movement: restore the previous position
                Vec2Util.set(pos, prevPos);
                return false;
            } else {
                return true;
            }
        } else {
            return super.move();
        }
    }

    /**
     * Removes this actor and, when linked, the chain as well
     */
    public final void removeSelf() {
        super.removeSelf();

        if (isLinked()) {
            chain.unregister();
        }
    }

    /**
     * @return True if this element may be added to the given chain
     */
    public final boolean canEnter(final DragItem t) {
        // Empty chains reject kind 15, a chain with exactly one node accepts only kind 15, and
        // larger chains accept any kind; for example, a kind 3 element offered to a one-node chain
        // gets false.
        if (isLinked()) {
            return false;
        }

        if (null == t.first()) {
            if (kind == 15) {
                return false;
            }
        } else {
            if (1 == t.nodeCount) {
                if (kind != 15) {
                    return false;
                }
            }
        }
        return true;
    }
}
