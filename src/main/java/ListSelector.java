/**
 * Scroll state kept in static fields, so only one selector exists at a time. setup() sets it up,
 * then update() runs once per tick: either flag starts a backward (phase 1) or forward (phase 2)
 * step, and applyStep slides offset by one eased table entry per call before committing the step
 * to position. Mode 1 spans limit minus start and creeps forward when idle; mode 0 wraps position
 * between 0 and limit - 1.
 */
public final class ListSelector
{

    public ListSelector()
    {
    }

    /**
     * Arguments in order are scale, speed, mode, position, start and limit; phase is left
     * untouched.
     */
    public static final void setup(int i, int j, int k, int l, int i1, int j1)
    {
        scale = i;
        mode = k;
        position = l;
        limit = j1;
        start = i1;
        speed = j;
        offset = 0;
        stepIndex = 0;
        accumulator = 0;
        ticks = 0;
    }

    public static final int firstVisible()
    {
        if(1 == mode)
            return -position * scale - offset;
        if(start <= position)
            return -((position - start + 1) * scale + offset);
        else
            return 0;
    }

    public static final int offsetY()
    {
        if(1 == mode)
            return 0;
        if(position < start)
            return position * scale + offset;
        else
            return (start - 1) * scale;
    }

    public static final int selected()
    {
        return position;
    }

    public static final int visibleCount()
    {
        return start;
    }

    public static final boolean update(boolean flag, boolean flag1)
    {
        boolean flag2 = false;
        // If both flags are set the backward step wins; the return value reports whether a step
        // was started.
        if(flag)
        {
            phase = 1;
            stepIndex = 0;
            ticks = 0;
            accumulator = 0;
            flag2 = true;
        } else
        if(flag1)
        {
            phase = 2;
            stepIndex = 0;
            ticks = 0;
            accumulator = 0;
            flag2 = true;
        }
        if(1 == mode)
        {
            if(start < limit)
            {
                int i = 0;
                // The step is capped by the room left: backward by position, forward by limit -
                // start - position, so speed 3 at position 1 steps back just 1.
                if(2 == phase)
                    i = Math.min(speed, limit - start - position);
                else
                    i = Math.min(speed, position);
                // After 50 idle ticks offset grows by 0.3 per call; with scale 10 that is 34 calls
                // per extra position, and any new step resets the count.
                if(50 <= ticks && limit - start > position)
                {
                    accumulator += 30;
                    offset = accumulator / 100;
                    if(scale <= offset)
                    {
                        accumulator = 0;
                        offset = 0;
                        position++;
                    }
                }
                applyStep(accelTable, i);
                if(position < 0)
                    position = 0;
            }
        } else
        if(0 == mode)
        {
            applyStep(decelTable, speed);
            if(position < 0)
                position = limit - 1;
            if(limit <= position)
                position = 0;
        }
        if(ticks < 50)
            ticks++;
        return flag2;
    }

    private static void applyStep(int ai[], int i)
    {
        if(null != ai && ai.length > stepIndex)
        {
            if(1 == phase)
            {
                if(position == 0)
                {
                    stepIndex = ai.length;
                    return;
                }
                // Each entry moves offset by at least 1 and by its weight per mille of scale * i;
                // with scale 10 and i 2 the accelTable gives 1, 1, 2, 13, 2, 1, ending exactly on
                // the 20 clamp.
                offset -= Math.max(1, (scale * i * ai[stepIndex++]) / 1000);
                if(offset < -scale * i)
                    offset = -scale * i;
            } else
            if(2 == phase)
            {
                if(limit - 1 == position)
                {
                    stepIndex = ai.length;
                    return;
                }
                offset += Math.max(1, (scale * i * ai[stepIndex++]) / 1000);
                if(scale * i < offset)
                    offset = scale * i;
            }
            return;
        }
        // Reached once the table is used up or the move is blocked at an end: offset clears,
        // position takes the whole step and phase returns to idle.
        if(1 == phase)
        {
            offset = 0;
            position -= i;
        } else
        if(2 == phase)
        {
            offset = 0;
            position += i;
        }
        stepIndex = 0;
        phase = 0;
    }

    public static final boolean hasScrollBar()
    {
        return start < limit;
    }

    public static final int scrollPercent()
    {
        int i = 0;
        if(1 == mode)
        {
            if(0 < limit - start)
                i = (position * 100) / (limit - start);
        } else
        if(0 == mode && 0 < limit - 1)
            i = (position * 100) / (limit - 1);
        return i;
    }

    private static final int accelTable[] = {
        2, 30, 135, 682, 135, 21
    };
    private static final int decelTable[] = {
        682, 270, 21, 2
    };
    private static int mode;
    private static int scale;
    private static int phase;
    private static int stepIndex;
    private static int offset;
    private static int position;
    private static int limit;
    private static int start;
    private static int speed;
    private static int accumulator;
    private static int ticks;

}
