/*
 * Moves a non-physical actor that hangs above its leader and is linked to it by a line drawn in
 * paint. While attached, updatePosition raises it by riseStep each call up to a ceiling set by
 * spacing above the leader, or stops it just under the actor that blocks it. Physical actors
 * overlapping it are then set on its top with vertical velocity zeroed. Non-physical actors
 * reached along the way receive onStand. Every wagon shares riseStep and spacing because both are
 * static.
 */
import javax.microedition.lcdui.Graphics;

public final class Wagon extends Actor
{
    public static int riseStep;
    public static int spacing;
    public PetSprite leader;
    public boolean attached;
    
    public Wagon(int id, PetSprite leader)
    {
        super(id);
        this.leader = leader;
        setSprite(28);
    }
    
    public final boolean isPhysical()
    {
        return false;
    }
    
    /**
     * Does nothing unless attached and at or below the ceiling from getMinPosition.
     */
    public final void updatePosition()
    {
        if (!attached || super.pos[1] < getMinPosition())
        {
            return;
        }
        
        final Actor partner;
        if ((partner = findCoupleTarget()) == null)
        {
            // Rising is clamped at the ceiling: with the ceiling at 100, pos 104 and riseStep 8,
            // the result of 96 becomes 100.
            super.pos[1] -= riseStep;
            if (super.pos[1] < getMinPosition())
            {
                super.pos[1] = getMinPosition();
            }
        }
        else
        {
            // A blocked wagon stops with its top on the blocker's bottom edge.
            super.pos[1] = partner.pos[1] + partner.getHeight();
        }
        
        // A non-physical blocker is told the wagon stands against it, letting it react as switches
        // do in onStand.
        if (partner != null && !partner.isPhysical())
        {
            partner.onStand(this);
        }
        
        // Each live physical actor the wagon can couple with is set on its top with vertical
        // velocity zeroed. Non-physical entities that CollisionUtil.isBelowAdjacent pairs with
        // that actor then receive onStand.
        for (int i = 0; i < EntityManager.entityCount; i++)
        {
            Actor actor;
            if ((actor = EntityManager.entities[i]).alive && actor.isPhysical() && canCouple(actor))
            {
                actor.pos[1] = super.pos[1] - actor.getHeight();
                actor.velocity[1] = 0;
                
                for (int j = 0; j < EntityManager.entityCount; j++)
                {
                    if (actor.alive && !EntityManager.entities[j].isPhysical() && CollisionUtil.isBelowAdjacent(actor, EntityManager.entities[j]))
                    {
                        EntityManager.entities[j].onStand(actor);
                    }
                }
            }
        }
    }
    
    /**
     * probeY is where the wagon's top would be after this step's rise, clamped at the ceiling. A
     * physical candidate blocks only if, moved to rest on probeY, it would collide with something;
     * a non-physical candidate always blocks. Among blockers the one with the lowest bottom edge,
     * meaning the largest y, is chosen.
     */
    public final Actor findCoupleTarget()
    {
        Actor selected = null;
        int top = super.pos[1];
        int probeY = top - riseStep;
        
        if (probeY < getMinPosition())
        {
            probeY = getMinPosition();
        }
        
        Actor other = null;
        for (int i = 0; i < EntityManager.entityCount; i++)
        {
            if ((other = EntityManager.entities[i]) != this && other.alive && canCouple(other))
            {
                boolean blocked = false;
                if (other.isPhysical())
                {
                    int previousY = other.pos[1];
                    // The trial move is undone right after the collision test, so the check leaves
                    // the candidate where it was.
                    other.pos[1] = probeY - other.getHeight();
                    blocked = other.collidesAny();
                    other.pos[1] = previousY;
                }
                else
                {
                    blocked = true;
                }
                
                if (blocked)
                {
                    if (selected == null)
                    {
                        selected = other;
                    }
                    else if (other.pos[1] + other.getHeight() > selected.pos[1] + selected.getHeight())
                    {
                        selected = other;
                    }
                }
            }
        }
        
        return selected;
    }
    
    /**
     * Self and leader are excluded. An actor couples when it overlaps horizontally and either its
     * bottom sits exactly on the wagon's top or the two vertical ranges overlap.
     */
    public final boolean canCouple(Actor actor)
    {
        if (actor == this || actor == leader)
        {
            return false;
        }
        
        return CollisionUtil.overlapsX(this, actor) &&
                (
                    super.pos[1] == actor.pos[1] + actor.getHeight() ||
                    CollisionUtil.rangesOverlap(super.pos[1], getHeight(), actor.pos[1], actor.getHeight())
                );
    }
    
    /**
     * Draws a three-pixel-wide vertical line from just below the wagon's top down to the leader's
     * top, darker at the edges and lighter in the middle, then draws the sprite over it.
     */
    public final void paint(Graphics g)
    {
        LevelState.resetClip(g);
        int screenX = MathUtil.toInt(super.pos[0] + (getWidth() >> 1)) - 1;
        int screenTop = MathUtil.toInt(super.pos[1]) + 2;
        int screenBottom = MathUtil.toInt(leader.pos[1]);
        
        g.setColor(0x56922f);
        g.drawLine(screenX - 1, screenTop, screenX - 1, screenBottom);
        g.drawLine(screenX + 1, screenTop, screenX + 1, screenBottom);
        g.setColor(0x80b45e);
        g.drawLine(screenX, screenTop, screenX, screenBottom);
        super.paint(g);
    }
    
    public final int getStopPosition()
    {
        // The leader's top plus its offsetY.
        return leader.pos[1] + leader.offsetY;
    }
    
    public final int getMinPosition()
    {
        // With a stop position of 200, spacing 30 and height 16, the ceiling is at 154.
        return getStopPosition() - spacing - getHeight();
    }
}
