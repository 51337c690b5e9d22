/**
 * Once trigger() clears alive and sets armed, plays its non-looping sprite and, on the
 * next-to-last frame, calls destroy() on every live kind-22 actor overlapping its box widened by
 * reach on all sides.
 */
public final class Spike extends Actor
{

    public Spike(int kind)
    {
        super(kind);
        armed = false;
        setSprite(84);
        sprite.looping = false;
    }

    public final boolean isPhysical()
    {
        return true;
    }

    public final void trigger()
    {
        alive = false;
        armed = true;
    }

    public final void hurtOverlapping()
    {
        for(int i = 0; i < EntityManager.entityCount; i++)
            if(EntityManager.entities[i].alive && EntityManager.entities[i].kind == 22)
            {
                FlipSprite flipsprite = (FlipSprite)EntityManager.entities[i];
                if(overlapsTarget(flipsprite))
                    flipsprite.destroy();
            }

    }

    public final boolean overlapsTarget(Actor actor)
    {
        // With reach of 8 units, a 16-wide spike tests a 32-wide box starting 8 units to its left.
        return CollisionUtil.rectsOverlap(actor.pos[0], actor.pos[1], actor.getWidth(), actor.getHeight(), super.pos[0] - reach, super.pos[1] - reach, getWidth() + (reach << 1), getHeight() + (reach << 1));
    }

    public final void paintOverlay()
    {
        if(armed)
        {
            sprite.advance();
            // The frame number stays the same through its delay ticks, so hurtOverlapping can run
            // on several consecutive calls.
            if(sprite.frame == sprite.frameCount() - 2)
                hurtOverlapping();
        }
    }

    public final void reset()
    {
        super.reset();
        armed = false;
    }

    public static int reach = MathUtil.fromInt(8);
    public boolean armed;

}
