/*
 * Ties a Wagon to an actor so that both move, draw and collide as one. Every spawn, reset and
 * update calls layoutWagon, which centers the wagon horizontally under the actor and sets its y
 * from the wagon's stop position. reset removes the wagon from the game and saveState inserts it
 * again. Frame slots 9 to 11 set this actor's height offset and the spacing and rise step that are
 * static on Wagon, so all wagons share them.
 */
import javax.microedition.lcdui.Graphics;

/**
 * An actor that carries a {@link Wagon}; the wagon is drawn, moved and
 * collision-checked together with it.
 */
public final class PetSprite extends Actor {

    public Wagon wagon;

    /** Height offset read from frame slot 11. */
    public int offsetY;

    public PetSprite(int kind) {
        super(kind);
        setSprite(133);
        wagon = new Wagon(40, this);
        wagon.spawn(10, 10, false, 0);
    }

    @Override
    public final void spawn(int x, int y, boolean ignoreBounds, int modeType) {
        super.spawn(x, y, ignoreBounds, modeType);
        layoutWagon();
    }

    @Override
    public final void onTypeChanged() {
        // Each slot is converted to an int, narrowed with GamePlay.toShort and scaled back to
        // fixed point. The height offset is negated before it is stored.
        offsetY = -MathUtil.fromInt(GamePlay.toShort(
                MathUtil.toInt(Actor.frameData[kind][11])));
        Wagon.spacing = MathUtil.fromInt(GamePlay.toShort(
                MathUtil.toInt(Actor.frameData[kind][9])));
        Wagon.riseStep = MathUtil.fromInt(GamePlay.toShort(
                MathUtil.toInt(Actor.frameData[kind][10])));
        System.out.println("initSpecialProperty=" + offsetY + "," + Wagon.spacing
                + "," + Wagon.riseStep);
    }

    @Override
    public final int getHeight() {
        // The slot 11 offset is added to the frame height, so a positive slot value shortens the
        // reported height.
        return Actor.frameData[kind][3] + offsetY;
    }

    @Override
    public final int getOffsetY() {
        return offsetY;
    }

    @Override
    public final boolean isPhysical() {
        return false;
    }

    @Override
    public final boolean collidesAny() {
        return super.collidesAny() || wagon.collidesAny();
    }

    @Override
    public final boolean move() {
        // Movement only repositions the wagon; returning false reports that this actor itself did
        // not move.
        wagon.updatePosition();
        return false;
    }

    @Override
    public final void paint(Graphics g) {
        // The wagon is painted first, so the actor is drawn over it.
        wagon.paint(g);
        super.paint(g);
    }

    @Override
    public final void reset() {
        super.reset();
        getGame().removeEntity(wagon);
        layoutWagon();
        wagon.attached = false;
    }

    @Override
    public final void saveState() {
        super.saveState();
        getGame().insertEntity(wagon);
    }

    @Override
    public final void onUpdate() {
        layoutWagon();
    }

    public final void activate() {
        wagon.attached = true;
    }

    /** Centres the wagon horizontally under this actor. */
    public final void layoutWagon() {
        // With the actor at x 100 and width 32 and a wagon of width 16, the wagon starts at 100 +
        // 16 - 8 = 108.
        wagon.pos[0] = pos[0] + (getWidth() >> 1) - (wagon.getWidth() >> 1);
        wagon.pos[1] = wagon.getStopPosition();
    }
}
