/**
 * Non-physical, toggleable switch: whatever stands on it flips it to frame 1, is collected if its
 * kind is 3, triggers intersects over the lever's box and opens every live, unopened kind-42
 * Door whose hit rectangle overlaps the lever.
 */
public final class Lever extends Actor
{

    public Lever(int kind)
    {
        super(kind);
        setSprite(130);
        sprite.looping = false;
    }

    public final boolean isPhysical()
    {
        return false;
    }

    public final boolean isToggleable()
    {
        return true;
    }

    public final void onStand(Actor actor)
    {
        sprite.setFrame(1);
        if(actor.kind == 3)
            ((Collectible)actor).onActivate();
        getGame().cutGroupsIn(super.pos[0], super.pos[1], getWidth(), getHeight());
        for(int i = 0; i < EntityManager.entityCount; i++)
            if(EntityManager.entities[i].alive && EntityManager.entities[i].kind == 42)
            {
                Door door = (Door)EntityManager.entities[i];
                if(!door.opened && door.canOpenFor(this))
                    door.open(this);
            }

    }
}
