public final class Collectible extends Element {
    public boolean collected = false;

    public Collectible(int type) {
        super(type);
        VectorUtil.setXY(anchor, getWidth() >> 1, getHeight());
        setSprite(122);
        sprite.autoPlay = false;
    }

    public final void readFrameData() {
        final int hd = GamePlay.toShort(MathUtil.toInt(frameData[kind][8]));
        final int pw = GamePlay.toShort(MathUtil.toInt(frameData[kind][9]));
        VectorUtil.setXY(anchor, MathUtil.toFixed(hd), MathUtil.toFixed(pw));
    }

    public final boolean isPhysical() {
        return true;
    }

    public final void paintOverlay() {
        if (active && collected) {
            sprite.nextFrame();
        }
    }

    public final void onActivate() {
        getGame().handleEvent(1, this, null, null);
        alive = false;
        collected = true;

        if (isLinked()) {
            super.link.trigger();
        }
    }

    public final void reset() {
        super.reset();
        collected = false;
    }
}
