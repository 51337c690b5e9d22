/**
 * Non-physical until an overlapping Lever opens it, after which isPhysical() is true. When a
 * pushable actor whose y lies at or past the door's bottom edge bounces into it, tryCrush swaps to
 * sprite 128, records condition 2 and kills the actor, and paintOverlay then plays that animation.
 */
public final class Door extends Actor
{
    public final void onTypeChanged()
    {
        // These fields are static, so every Door uses the rectangle set by the most recent
        // onTypeChanged, unrounded unlike Player's.
        offsetX = Actor.frameData[kind][7];
        offsetY = Actor.frameData[kind][8];
        hitWidth = Actor.frameData[kind][9];
        hitHeight = Actor.frameData[kind][10];
    }

    public Door(int kind)
    {
        super(kind);
        opened = false;
        open = false;
        triggered = false;
        setSprite(134);
    }

    public final boolean isPhysical()
    {
        return open;
    }

    public final void reset()
    {
        super.reset();
        opened = false;
        open = false;
        triggered = false;
    }

    public final void open(Lever lever)
    {
        if(!opened)
        {
            opened = true;
            open = true;
            loadSprite(110);
        }
    }

    public final boolean canOpenFor(Lever lever)
    {
        return CollisionUtil.rectsOverlap(super.pos[0] + getOffsetX() + offsetX, super.pos[1] + getOffsetY() + offsetY, hitWidth, hitHeight, lever.pos[0], lever.pos[1], lever.getWidth(), lever.getHeight());
    }

    public final void bounce(Actor actor, int refRectXY[])
    {
        // A successful crush consumes the collision and skips the inherited bounce.
        if(tryCrush(actor))
            return;
        else
            super.bounce(actor, refRectXY);
    }

    public final boolean tryCrush(Actor actor)
    {
        if(!actor.canBePushed())
            return false;
        // Only an actor whose y is at or beyond this door's y plus height is crushed; any other
        // contact falls through to the normal bounce.
        if(super.pos[1] + getHeight() <= actor.pos[1])
        {
            triggered = true;
            loadSprite(128);
            getGame().recordCondition(2, this, actor, null);
            actor.alive = false;
            actor.active = false;
            return true;
        } else
        {
            return false;
        }
    }

    public final void paintOverlay()
    {
        if(triggered)
            sprite.advance();
    }

    public static int offsetX;
    public static int offsetY;
    public static int hitWidth;
    public static int hitHeight;
    public boolean opened;
    public boolean open;
    public boolean triggered;
}
