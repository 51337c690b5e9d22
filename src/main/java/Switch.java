/**
 * Switch is a physical, interactive actor with three orientations held in mode (0, 1, 2). Mode 1
 * uses the base Actor geometry, while modes 0 and 2 take width, height and box size from frameData
 * with the axes swapped, and swap the offsets too. When another actor comes in from the side that
 * its mode faces, the switch calls triggerSpikes once, then stays locked until reset. Interacting
 * cycles the mode 1, 2, 0 and keeps the switch centred where it was.
 */
public final class Switch extends Actor
{
    public int mode = 1;
    public boolean locked = false;
    
    public Switch(int id)
    {
        super(id);
        setSprite(107);
    }
    
    public final boolean isPhysical()
    {
        return true;
    }
    
    public final int getWidth()
    {
        return mode == 1 ? super.getWidth() : frameData[kind][3];
    }
    
    public final int getHeight()
    {
        return mode == 1 ? super.getHeight() : frameData[kind][2];
    }
    
    public final int getBoxWidth()
    {
        return mode == 1 ? super.getBoxWidth() : frameData[kind][5];
    }
    
    public final int getBoxHeight()
    {
        return mode == 1 ? super.getBoxHeight() : frameData[kind][4];
    }
    
    public final int getOffsetX()
    {
        if (mode == 1)
        {
            return super.getOffsetX();
        }
        
        // Mode 0 uses the base Y offset directly, and mode 2 measures it from the opposite edge of
        // the base height.
        return mode == 0 ? super.getOffsetY() : (super.getHeight() - super.getBoxHeight()) - super.getOffsetY();
    }
    
    public final int getOffsetY()
    {
        return mode == 1 ? super.getOffsetY() : super.getOffsetX();
    }
    
    public final void bounce(Actor other, int[] normal)
    {
        super.bounce(other, normal);
        onStand(other);
    }
    
    public final void onStand(Actor other)
    {
        if (isEntering(other))
        {
            trigger();
        }
    }
    
    /**
     * Dead or locked switches never report entry. Mode 0 needs the other actor wholly to its left
     * and overlapping vertically, mode 1 wholly above and overlapping horizontally, and mode 2
     * wholly to its right. Any other mode value reports false.
     */
    public final boolean isEntering(Actor other)
    {
        if (!alive || locked)
        {
            return false;
        }
        
        boolean entering = false;
        switch (mode)
        {
            case 0:
                entering = CollisionUtil.overlapsY(other, this) && other.pos[0] + other.getWidth() <= pos[0];
                break;
            case 1:
                entering = CollisionUtil.overlapsX(other, this) && other.pos[1] + other.getHeight() <= pos[1];
                break;
            case 2:
                entering = CollisionUtil.overlapsY(other, this) && other.pos[0] >= pos[0] + getWidth();
                break;
        }
        
        return entering;
    }
    
    public final void trigger()
    {
        getGame().triggerSpikes();
        locked = true;
    }
    
    /**
     * The sprite stops looping, and its animation advances only once the switch is locked.
     */
    public final void paintOverlay()
    {
        sprite.looping = false;
        if (locked)
        {
            sprite.advance();
        }
    }
    
    public final void setDirection(int dir)
    {
        mode = dir;
        facingLeft = mode != 2;
        setSprite(mode == 1 ? 107 : 115);
    }
    
    public final boolean isInteractive()
    {
        return true;
    }
    
    /**
     * The centre is taken before the mode changes, because width and height depend on mode; pos is
     * then rebuilt from that centre with the new size.
     */
    public final void onInteract()
    {
        int[] center = getCenter();
        mode++;
        mode %= 3;
        facingLeft = mode != 2;
        Vec2Util.setXY(pos, center[0] - (getWidth() >> 1), center[1] - (getHeight() >> 1));
        setSprite(mode == 1 ? 107 : 115);
    }
    
    public final void reset()
    {
        super.reset();
        locked = false;
    }
}
