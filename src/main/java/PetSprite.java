import javax.microedition.lcdui.Graphics;

/**
 * An actor that carries a {@link Wagon}; the wagon is drawn, moved and
 * collision-checked together with it.
 */
public final class PetSprite extends Actor {

    public Wagon pet;

    /** Height offset read from frame slot 11. */
    public int offsetY;

    public PetSprite(int kind) {
        super(kind);
        setSprite(133);
        pet = new Wagon(40, this);
        pet.spawn(10, 10, false, 0);
    }

    @Override
    public final void spawn(int x, int y, boolean ignoreBounds, int modeType) {
        super.spawn(x, y, ignoreBounds, modeType);
        layoutPet();
    }

    @Override
    public final void onTypeChanged() {
        offsetY = -MathUtil.fromInt(GamePlay.toShort(
                MathUtil.toInt(Actor.frameData[kind][11])));
        Wagon.spacing = MathUtil.fromInt(GamePlay.toShort(
                MathUtil.toInt(Actor.frameData[kind][9])));
        Wagon.brakeStep = MathUtil.fromInt(GamePlay.toShort(
                MathUtil.toInt(Actor.frameData[kind][10])));
        System.out.println("initSpecialProperty=" + offsetY + "," + Wagon.spacing
                + "," + Wagon.brakeStep);
    }

    @Override
    public final int getHeight() {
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
        return super.collidesAny() || pet.collidesAny();
    }

    @Override
    public final boolean move() {
        pet.updatePosition();
        return false;
    }

    @Override
    public final void paint(Graphics g) {
        pet.paint(g);
        super.paint(g);
    }

    @Override
    public final void reset() {
        super.reset();
        getGame().removeEntity(pet);
        layoutPet();
        pet.attached = false;
    }

    @Override
    public final void saveState() {
        super.saveState();
        getGame().insertEntity(pet);
    }

    @Override
    public final void onUpdate() {
        layoutPet();
    }

    public final void activate() {
        pet.attached = true;
    }

    /** Centres the wagon horizontally under this actor. */
    public final void layoutPet() {
        pet.pos[0] = pos[0] + (getWidth() >> 1) - (pet.getWidth() >> 1);
        pet.pos[1] = pet.getStopPosition();
    }
}
