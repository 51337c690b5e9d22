/**
 * Platform is a non-physical element with two anchor points, coords on the left and rightPath on
 * the right. They start at mid-height of its left and right edges and are reloaded from frameData
 * columns 7 to 10 whenever its kind changes. getCoords combines pos with the left anchor while
 * chain is null, and with the right anchor otherwise.
 */
public final class Platform extends Element
{
    public int[] rightPath = Vec2Util.create();
    
    public Platform(int id)
    {
        super(id);
        Vec2Util.setXY(coords, 0, getHeight() >> 1);
        Vec2Util.setXY(rightPath, getWidth(), getHeight() >> 1);
        setSprite(39);
    }
    
    public final void onTypeChanged()
    {
        Vec2Util.setXY(coords, Actor.frameData[kind][7], Actor.frameData[kind][8]);
        Vec2Util.setXY(rightPath, Actor.frameData[kind][9], Actor.frameData[kind][10]);
    }
    
    public final boolean isPhysical()
    {
        return false;
    }
    
    public final int[] collectCoords(boolean leftSide)
    {
        return leftSide ? Vec2Util.add(pos, coords) : Vec2Util.add(pos, rightPath);
    }
    
    public final int[] getCoords()
    {
        return chain == null ? collectCoords(true) : collectCoords(false);
    }
}
