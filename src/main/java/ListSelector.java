/**
 * Scroll state kept in static fields, so only one selector exists at a time. setup() sets it up,
 * then update() runs once per tick: either flag starts a backward (phase 1) or forward (phase 2)
 * step, and applyStep slides offset by one eased table entry per call before committing the step
 * to position. Mode 1 spans limit minus visibleRows and creeps forward when idle; mode 0 wraps
 * position between 0 and limit - 1.
 */
public final class ListSelector
{

    public ListSelector()
    {
    }

    /**
     * Arguments in order are scale, speed, mode, position, visibleRows and limit; phase is left
     * untouched.
     */
    public static final void setup(int rowHeight, int stepSpeed, int scrollMode, int selection,
            int rows, int itemCount)
    {
        scale = rowHeight;
        mode = scrollMode;
        position = selection;
        limit = itemCount;
        visibleRows = rows;
        speed = stepSpeed;
        offset = 0;
        stepIndex = 0;
        accumulator = 0;
        ticks = 0;
    }

    public static final int firstVisible()
    {
        if(1 == mode)
            return -position * scale - offset;
        if(visibleRows <= position)
            return -((position - visibleRows + 1) * scale + offset);
        else
            return 0;
    }

    public static final int offsetY()
    {
        if(1 == mode)
            return 0;
        if(position < visibleRows)
            return position * scale + offset;
        else
            return (visibleRows - 1) * scale;
    }

    public static final int selected()
    {
        return position;
    }

    public static final int visibleCount()
    {
        return visibleRows;
    }

    public static final boolean update(boolean up, boolean down)
    {
        boolean started = false;
        // If both flags are set the backward step wins; the return value reports whether a step
        // was started.
        if(up)
        {
            phase = 1;
            stepIndex = 0;
            ticks = 0;
            accumulator = 0;
            started = true;
        } else
        if(down)
        {
            phase = 2;
            stepIndex = 0;
            ticks = 0;
            accumulator = 0;
            started = true;
        }
        if(1 == mode)
        {
            if(visibleRows < limit)
            {
                int step = 0;
                // The step is capped by the room left: backward by position, forward by limit -
                // visibleRows - position, so speed 3 at position 1 steps back just 1.
                if(2 == phase)
                    step = Math.min(speed, limit - visibleRows - position);
                else
                    step = Math.min(speed, position);
                // After 50 idle ticks offset grows by 0.3 per call; with scale 10 that is 34 calls
                // per extra position, and any new step resets the count.
                if(50 <= ticks && limit - visibleRows > position)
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
                applyStep(accelTable, step);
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
        return started;
    }

    private static void applyStep(int table[], int steps)
    {
        if(null != table && table.length > stepIndex)
        {
            if(1 == phase)
            {
                if(position == 0)
                {
                    stepIndex = table.length;
                    return;
                }
                // Each entry moves offset by at least 1 and by its weight per mille of scale *
                // steps; with scale 10 and steps 2 the accelTable gives 1, 1, 2, 13, 2, 1, ending
                // exactly on the 20 clamp.
                offset -= Math.max(1, (scale * steps * table[stepIndex++]) / 1000);
                if(offset < -scale * steps)
                    offset = -scale * steps;
            } else
            if(2 == phase)
            {
                if(limit - 1 == position)
                {
                    stepIndex = table.length;
                    return;
                }
                offset += Math.max(1, (scale * steps * table[stepIndex++]) / 1000);
                if(scale * steps < offset)
                    offset = scale * steps;
            }
            return;
        }
        // Reached once the table is used up or the move is blocked at an end: offset clears,
        // position takes the whole step and phase returns to idle.
        if(1 == phase)
        {
            offset = 0;
            position -= steps;
        } else
        if(2 == phase)
        {
            offset = 0;
            position += steps;
        }
        stepIndex = 0;
        phase = 0;
    }

    public static final boolean hasScrollBar()
    {
        return visibleRows < limit;
    }

    public static final int scrollPercent()
    {
        int i = 0;
        if(1 == mode)
        {
            if(0 < limit - visibleRows)
                i = (position * 100) / (limit - visibleRows);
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
    private static int visibleRows;
    private static int speed;
    private static int accumulator;
    private static int ticks;

}
