/**
 * An element that can be turned in place; its width and height swap with
 * its orientation.
 */
public final class FlipSprite extends Actor {

    /**
     * True reads frame slots 2 and 4 for width and 3 and 5 for height; false swaps each pair.
     */
    public boolean mirrored = true;

    public FlipSprite(int kind) {
        super(kind);
    }

    public final void setDirection(int facing) {
        mirrored = facing == 0;
        updateFrame();
    }

    /**
     * Only kinds 18 to 22 have a sprite for each orientation; any other kind keeps its current
     * sprite.
     */
    private void updateFrame() {
        switch (kind) {
            case 18: setSprite(mirrored ? 27 : 120); break;
            case 19: setSprite(mirrored ? 13 : 111); break;
            case 20: setSprite(mirrored ? 44 : 118); break;
            case 21: setSprite(mirrored ? 31 : 119); break;
            case 22: setSprite(mirrored ? 43 : 121); break;
        }
    }

    @Override
    public final boolean isPhysical() {
        return false;
    }

    @Override
    public final boolean isInteractive() {
        return true;
    }

    @Override
    public final int getWidth() {
        return mirrored ? Actor.frameData[kind][2] : Actor.frameData[kind][3];
    }

    @Override
    public final int getHeight() {
        return mirrored ? Actor.frameData[kind][3] : Actor.frameData[kind][2];
    }

    @Override
    public final int getBoxWidth() {
        return mirrored ? Actor.frameData[kind][4] : Actor.frameData[kind][5];
    }

    @Override
    public final int getBoxHeight() {
        return mirrored ? Actor.frameData[kind][5] : Actor.frameData[kind][4];
    }

    /**
     * Only kind 22 can be destroyed; for every other kind the call has no effect.
     */
    public final void destroy() {
        if (kind == 22) {
            alive = false;
            active = false;
        }
    }

    @Override
    public final void onInteract() {
        if (isInteractive()) {
            // The center is read before the flip, and pos is then rebuilt from the new, swapped
            // size. A center of (10,5) with a new width of 10 and height of 20 gives pos (5,-5),
            // so the turn happens in place.
            int[] center = getCenter();
            mirrored = !mirrored;
            updateFrame();
            Vec2Util.setXY(pos, center[0] - (getWidth() >> 1),
                    center[1] - (getHeight() >> 1));
        }
    }
}
