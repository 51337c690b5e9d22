/**
 * Deadly, physical actor that picks its sprite from its kind as it is built: configureFrame maps
 * kind 4 and kinds 31 to 35 to fixed sprite ids, and any other kind gets no setSprite call here.
 */
public final class Portal extends Actor {

    public Portal(final int type) {
        super(type);
        configureFrame();
    }

    public final boolean isDeadly() {
        return true;
    }

    public final boolean isPhysical() {
        return true;
    }

    /**
     * Picks the sprite for this portal kind
     */
    public final void configureFrame() {
        switch (kind) {
        case 4:
            setSprite(10);
            break;
        case 31:
            setSprite(15);
            break;
        case 32:
            setSprite(6);
            break;
        case 33:
            setSprite(9);
            break;
        case 34:
            setSprite(22);
            break;
        case 35:
            setSprite(32);
            break;
        }
    }
}
