/**
 * Pushable, physical creature whose kind, 5 to 12, picks its sprites, its prey and what it flees.
 * Each move() lets kind 6 walk straight in its facing direction and lets the others think(), adds
 * the impulse to the velocity and the resulting xDrive to the move, translates, checks bounds and
 * dies when off screen. Collisions reach bounce or onStand, where applyCollisionEffect eats
 * matching prey through eat and leaves the eater immobile on an eating sprite. A Player picks bullets up
 * through attachTo and a Door crushes them through tryCrush.
 */
public final class Bullet extends Actor
{

    public Bullet(int kind)
    {
        super(kind);
        mobile = true;
        airborne = true;
        // walkSpeed is the walking speed in fixed point: 2 units, or 3 for kind 6.
        walkSpeed = GamePlay.toShort(MathUtil.fromInt(2));
        if(kind == 6)
            walkSpeed = GamePlay.toShort(MathUtil.fromInt(3));
        // Kind 6 therefore starts immobile and gets no drive in move() until mobile is set true.
        mobile = kind != 6;
        setupBehavior();
    }

    public final boolean isPhysical()
    {
        return true;
    }

    public final boolean isToggleable()
    {
        return true;
    }

    public final boolean canBePushed()
    {
        return true;
    }

    public final void setupBehavior()
    {
        // Kinds outside 5 to 12 get no setSprite call here.
        switch(kind)
        {
        default:
            break;

        case 11: // '\013'
            setSprite(20);
            break;

        case 5: // '\005'
            setSprite(35);
            break;

        case 6: // '\006'
            setSprite(36);
            break;

        case 7: // '\007'
            setSprite(2);
            break;

        case 8: // '\b'
            setSprite(8);
            break;

        case 9: // '\t'
            setSprite(12);
            break;

        case 12: // '\f'
            setSprite(33);
            break;

        case 10: // '\n'
            setSprite(37);
            break;
        }
    }

    public final void reset()
    {
        super.reset();
        // Puts back the constructor's state, including kind 6's immobility, and drops any pending
        // drive.
        mobile = kind != 6;
        airborne = true;
        xDrive = 0;
    }

    /**
     * Whether the other actor's vertical span overlaps this one's.
     */
    public final boolean isNear(Actor actor)
    {
        // Horizontal distance is ignored, so anything in the same band counts, however far away.
        if(actor != this && CollisionUtil.rangesOverlap(super.pos[1], getHeight(), actor.pos[1], actor.getHeight()))
            return true;
        else
            return false;
    }

    public final boolean move()
    {
        System.currentTimeMillis();
        // Kind 6 never runs think(), so it ignores prey and threats.
        if(kind == 6)
        {
            if(mobile)
                xDrive = facingLeft ? -walkSpeed : walkSpeed;
            else
                xDrive = 0;
        } else
        {
            think();
        }
        System.currentTimeMillis();
        super.velocity = Vec2Util.add(super.velocity, super.impulse);
        // xDrive enters only this move's displacement, not velocity, so the drive stops as soon as
        // think() clears it.
        Vec2Util.setXY(moveDelta, super.velocity[0] + xDrive, super.velocity[1]);
        translate(moveDelta);
        System.currentTimeMillis();
        checkBounds();
        System.currentTimeMillis();
        // An off-screen bullet becomes dead and inactive and reports no movement.
        if(isOffScreen())
        {
            alive = false;
            active = false;
            return false;
        }
        System.currentTimeMillis();
        return hasMoved();
    }

    public final void setAirborne(boolean flag)
    {
        // On leaving the ground the last horizontal displacement, drive included, becomes velocity:
        // xDrive 8192 with velocity 0 leaves velocity[0] at 8192.
        if(flag && !airborne)
            super.velocity[0] = moveDelta[0];
        airborne = flag;
    }

    public final void bounce(Actor actor, int refRectXY[])
    {
        // A crush by a Door ends the collision with no velocity change or effect.
        if(actor.kind == 42)
        {
            Door door = (Door)actor;
            if(door.tryCrush(this))
                return;
        }
        if(!actor.isPhysical())
        {
            // With refRectXY[1] zero only x velocity heading into the adjacent actor is cancelled; moving
            // away is kept.
            if(0 == refRectXY[1])
            {
                if((CollisionUtil.isLeftAdjacent(this, actor) && super.velocity[0] > 0) || (CollisionUtil.isRightAdjacent(this, actor) && super.velocity[0] < 0))
                    super.velocity[0] = 0;
            } else
            if(0 == refRectXY[0])
                if(actor.kind != 24)
                {
                    // Contact with kind 24 leaves vertical velocity untouched.
                    super.velocity[1] = 0;
                    if(CollisionUtil.isAboveAdjacent(this, actor))
                        super.velocity[0] = 0;
                }
        } else
        {
            if(actor.canBePushed())
            {
                // Two pushable actors both stop on the contact axis.
                if(0 == refRectXY[1])
                {
                    super.velocity[0] = 0;
                    actor.velocity[0] = 0;
                } else
                if(0 == refRectXY[0])
                {
                    super.velocity[1] = 0;
                    actor.velocity[1] = 0;
                }
            } else
            {
                // Velocities are swapped first, then this one stops on the contact axis; a kind-1
                // actor has its other component reversed instead of zeroed.
                swapVelocity(actor);
                if(0 == refRectXY[1])
                {
                    super.velocity[0] = 0;
                    if(actor.kind == 1)
                        actor.velocity[1] = -actor.velocity[1];
                    else
                        actor.velocity[0] = 0;
                } else
                if(0 == refRectXY[0])
                {
                    super.velocity[1] = 0;
                    if(actor.kind == 1)
                        actor.velocity[0] = -actor.velocity[0];
                    else
                        actor.velocity[1] = 0;
                }
            }
        }
        // Every path not ended by a crush applies the prey effect.
        applyCollisionEffect(actor);
    }

    public final void onStand(Actor actor)
    {
        // Standing on prey eats it just as bumping into it does.
        applyCollisionEffect(actor);
    }

    /**
     * Picks a horizontal direction: away from a threat, towards prey.
     */
    public final void think()
    {
        // Cleared on every call, so a call that finds nothing leaves no drive.
        xDrive = 0;
        if(!mobile)
            return;
        // Only a mobile bullet on the ground senses others.
        if(airborne)
            return;
        for(int i = 0; i < EntityManager.entityCount; i++)
        {
            Actor actor;
            // Entity order decides the result: the scan stops at the first threat or prey in the
            // band.
            if((actor = EntityManager.entities[i]).alive && (actor.isDeadly() || actor.canBePushed()) && isNear(actor))
            {
                // An immobile pushable actor in the band ends the scan with no direction, hiding
                // anything later in the list.
                if(actor.canBePushed() && !((Bullet)actor).mobile)
                    break;
                if(isThreat(actor))
                {
                    // A threat to the left gives +walkSpeed, moving away; prey to the left gives
                    // -walkSpeed, moving towards it.
                    if(actor.pos[0] < super.pos[0])
                        xDrive = walkSpeed;
                    else
                        xDrive = -walkSpeed;
                    break;
                }
                if(isPrey(actor))
                {
                    if(actor.pos[0] < super.pos[0])
                        xDrive = -walkSpeed;
                    else
                        xDrive = walkSpeed;
                    break;
                }
            }
        }

        // With no drive facingLeft keeps its last value.
        if(xDrive < 0)
            facingLeft = true;
        else
        if(xDrive > 0)
            facingLeft = false;
    }

    public final void eat(Actor actor)
    {
        // The eater stops walking, so paintOverlay only advances its eating sprite; the victim is
        // dead and inactive.
        mobile = false;
        actor.active = false;
        actor.alive = false;
    }

    public final void attachTo(Player player)
    {
        // Centres horizontally and aligns bottom edges: a 40-wide player box and a 20-wide bullet
        // put the bullet 10 to the right of the box's left edge.
        int x = player.pos[0] + player.getOffsetX() + (player.getBoxWidth() - getBoxWidth() >> 1);
        int y = player.pos[1] + player.getOffsetY() + player.getBoxHeight() - getBoxHeight();
        Vec2Util.setXY(super.pos, x, y);
        // Only alive is cleared; the Player deactivates the bullet when its animation finishes.
        alive = false;
        player.carried = this;
        getGame().recordCondition(2, this, player, null);
    }

    public final boolean isPrey(Actor actor)
    {
        // Dead actors never count as prey, and kind 6 has none.
        if(!actor.alive)
            return false;
        switch(kind)
        {
        case 12: // '\f'
            if(actor.kind == 34)
                return true;
            break;

        case 7: // '\007'
            if(actor.kind == 12)
                return true;
            break;

        case 8: // '\b'
            if(actor.kind == 11)
                return true;
            break;

        case 9: // '\t'
            if(actor.kind == 35)
                return true;
            break;

        case 5: // '\005'
            if(actor.kind == 33)
                return true;

            if(actor.kind == 10)
                return true;

            if(actor.kind == 12)
                return true;
            break;

        case 10: // '\n'
            if(actor.kind == 33)
                return true;
            if(actor.kind == 9)
                return true;
            break;

        case 11: // '\013'
            if(actor.kind == 32)
                return true;
            if(actor.kind == 31)
                return true;
            break;
        }
        return false;
    }

    public final boolean isThreat(Actor actor)
    {
        if(!actor.alive)
            return false;
        // Every pair here is the reverse of an isPrey pair: kind 12 flees 7 and 5, both of which
        // hunt 12.
        switch(kind)
        {
        default:
            break;

        case 12: // '\f'
            if(actor.kind == 7)
                return true;
            if(actor.kind == 5)
                return true;
            break;

        case 9: // '\t'
            if(actor.kind == 10)
                return true;
            break;

        case 11: // '\013'
            if(actor.kind == 8)
                return true;
            break;

        case 10: // '\n'
            if(actor.kind == 5)
                return true;
            break;
        }
        return false;
    }

    public final void setAnimationForType()
    {
        // Walking animation that paintOverlay uses while the bullet is mobile and driven.
        switch(kind)
        {
        default:
            break;

        case 7: // '\007'
            loadSprite(90);
            break;

        case 11: // '\013'
            loadSprite(106);
            break;

        case 9: // '\t'
            loadSprite(95);
            break;

        case 10: // '\n'
            loadSprite(48);
            break;

        case 6: // '\006'
            loadSprite(101);
            break;

        case 8: // '\b'
            loadSprite(93);
            break;

        case 5: // '\005'
            loadSprite(102);
            break;

        case 12: // '\f'
            loadSprite(105);
            break;
        }
    }

    public final void applyCollisionEffect(Actor actor)
    {
        // The pairs match isPrey exactly; kinds 7, 8 and 12 also stop their eating sprite from
        // looping.
        switch(kind)
        {
        default:
            break;

        case 7: // '\007'
            if(actor.kind == 12)
            {
                eat(actor);
                loadSprite(91);
                sprite.looping = false;
            }
            break;

        case 11: // '\013'
            if(actor.kind == 32)
            {
                eat(actor);
                loadSprite(108);
            } else
            if(actor.kind == 31)
            {
                eat(actor);
                loadSprite(129);
            }
            break;

        case 9: // '\t'
            if(actor.kind == 35)
            {
                eat(actor);
                loadSprite(94);
            }
            break;

        case 10: // '\n'
            if(actor.kind == 33)
            {
                eat(actor);
                loadSprite(87);
            } else
            if(actor.kind == 9)
            {
                eat(actor);
                loadSprite(96);
            }
            break;

        case 5: // '\005'
            if(actor.kind == 33)
            {
                eat(actor);
                loadSprite(86);
            } else
            if(actor.kind == 10)
            {
                eat(actor);
                loadSprite(124);
            } else
            if(actor.kind == 12)
            {
                eat(actor);
                loadSprite(104);
            }
            break;

        case 8: // '\b'
            if(actor.kind == 11)
            {
                eat(actor);
                loadSprite(92);
                sprite.looping = false;
            }
            break;

        case 12: // '\f'
            if(actor.kind == 34)
            {
                eat(actor);
                loadSprite(103);
                sprite.looping = false;
            }
            break;
        }
    }

    public final void paintOverlay()
    {
        // Dead or carried bullets, and mobile ones at rest, show frame 0 of spriteIndex; driven
        // ones animate the walk; immobile ones keep advancing their current sprite.
        if(!alive)
        {
            loadSprite(spriteIndex);
            sprite.setFrame(0);
        } else
        if(mobile)
        {
            if(xDrive == 0)
            {
                loadSprite(spriteIndex);
                sprite.setFrame(0);
            } else
            {
                setAnimationForType();
                sprite.advance();
            }
        } else
        {
            sprite.advance();
        }
    }

    /**
     * False after eating and for kind 6; think() and the walk animation need it true.
     */
    public boolean mobile;
    /**
     * think() acts only while this is false.
     */
    public boolean airborne;
    public int walkSpeed;
    /**
     * Per-move horizontal drive, always -walkSpeed, 0 or walkSpeed.
     */
    public int xDrive;
}
