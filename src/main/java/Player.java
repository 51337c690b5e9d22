/**
 * Picks up pushable actors: each move() casts every live entity whose canBePushed() is true to
 * Bullet and attaches it when it overlaps the hit rectangle read from columns 7 to 10 of the
 * kind's frameData row. paintOverlay then plays the non-looping sprite once, deactivates the
 * carried bullet at its end and rewinds to frame 0.
 */
public final class Player extends Actor
{
    public final void onTypeChanged()
    {
        // Each table value is rounded to a whole unit by MathUtil.toInt (2.75 becomes 3) before it
        // is converted back to fixed point.
        offsetX = MathUtil.fromInt(GamePlay.toShort(MathUtil.toInt(Actor.frameData[kind][7])));
        offsetY = MathUtil.fromInt(GamePlay.toShort(MathUtil.toInt(Actor.frameData[kind][8])));
        hitWidth = MathUtil.fromInt(GamePlay.toShort(MathUtil.toInt(Actor.frameData[kind][9])));
        hitHeight = MathUtil.fromInt(GamePlay.toShort(MathUtil.toInt(Actor.frameData[kind][10])));
    }

    public Player(int kind)
    {
        super(kind);
        if(kind == 39)
            setSprite(127);
        else
            setSprite(11);
        sprite.looping = false;
    }

    public final boolean isPhysical()
    {
        return false;
    }

    public final boolean move()
    {
        for(int i = 0; i < EntityManager.entityCount; i++)
        {
            Actor actor;
            if((actor = EntityManager.entities[i]).alive && actor.canBePushed())
            {
                Bullet bullet = (Bullet)actor;
                // Every overlapping bullet is attached in the same pass, so carried ends up
                // holding the last one in entity order.
                if(canCarry(bullet))
                    bullet.attachTo(this);
            }
        }

        return false;
    }

    public final boolean canCarry(Bullet bullet)
    {
        if(kind == 38 && bullet.kind != 9)
            return false;
        else
            return CollisionUtil.rectsOverlap(super.pos[0] + offsetX, super.pos[1] + offsetY, hitWidth, hitHeight, bullet.pos[0], bullet.pos[1], bullet.getWidth(), bullet.getHeight());
    }

    public final void paintOverlay()
    {
        if(carried != null)
        {
            sprite.advance();
            if(sprite.finished)
            {
                carried.active = false;
                carried = null;
                sprite.setFrame(0);
            }
        }
    }

    public final void reset()
    {
        super.reset();
        carried = null;
    }

    public int offsetX;
    public int offsetY;
    public int hitWidth;
    public int hitHeight;
    public Bullet carried;
}
