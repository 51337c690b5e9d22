public final class Platform extends Element
{
    public int[] rightPath = Vec2Util.create();
    
    public Platform(int id)
    {
        super(id);
        Vec2Util.setXY(leftPath, 0, getHeight() >> 1);
        Vec2Util.setXY(rightPath, getWidth(), getHeight() >> 1);
        setSprite(39);
    }
    
    public final void resetPaths()
    {
        Vec2Util.setXY(leftPath, Actor.frameData[kind][7], Actor.frameData[kind][8]);
        Vec2Util.setXY(rightPath, Actor.frameData[kind][9], Actor.frameData[kind][10]);
    }
    
    public final boolean isPhysical()
    {
        return false;
    }
    
    public final int[] getPath(boolean leftSide)
    {
        return leftSide ? Vec2Util.min(pos, leftPath) : Vec2Util.min(pos, rightPath);
    }
    
    public final int[] currentPath()
    {
        return target == null ? getPath(true) : getPath(false);
    }
}
