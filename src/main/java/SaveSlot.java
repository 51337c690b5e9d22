/*
 * Keeps a static list of save slots and the index of the current one, and holds each slot's
 * progress: name, total play time, settings bytes, one-shot notice flags, score, and per-level
 * attempts, hit counts and best times. load replaces the whole list from a stream and save writes
 * it back in the same field order, so the two methods must change together. Times are counted in
 * units of which ten make one displayed second, as formatBest and formatPlayTime show.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class SaveSlot
{
    /**
     * Shared by all slots; current indexes into it and can point past the end, in which case
     * getCurrent returns null.
     */
    private static Vector records = new Vector();
    private static int current;
    /**
     * Sizes each slot's per-level arrays when the slot is built and sets how many per-level
     * entries load and save process, so it must equal the array length of every existing slot.
     */
    public static int levelCount = 40;
    public static boolean hardMode = false;
    public String name = "";
    public long playTime = 0;
    public int musicStyle = 0;
    public int trackIndex;
    public int coins = 0;
    public boolean greetingPending = true;
    public boolean tutorialPending = true;
    public boolean hintNoticePending = true;
    public int score = 0;
    public boolean completed = false;
    /**
     * Attempts and hits are bytes, so each per-level value is held in the range -128..127.
     */
    private byte[] attempts = new byte[levelCount];
    private int[] bestTimes = new int[levelCount];
    private byte[] hits = new byte[levelCount];
    
    public static final int count()
    {
        return records.size();
    }
    
    public static final SaveSlot get(int index)
    {
        return (SaveSlot)records.elementAt(index);
    }
    
    /**
     * With exactly one slot the index is forced to 0. With no slots, or an index at or past the
     * end, this returns null.
     */
    public static final SaveSlot getCurrent()
    {
        if (1 == count())
        {
            current = 0;
        }
        
        return count() <= current ? null : (SaveSlot)records.elementAt(current);
    }
    
    /**
     * The new slot becomes current; since load adds each record in turn, the last loaded slot ends
     * up current.
     */
    public static final void add(SaveSlot slot)
    {
        records.addElement(slot);
        setCurrent(records.size() - 1);
    }
    
    /**
     * The current index resets to 0 whichever slot was removed.
     */
    public static final void remove(int index)
    {
        records.removeElementAt(index);
        current = 0;
    }
    
    public static final void setCurrent(int index)
    {
        current = index;
    }
    
    public static final int getCurrentIndex()
    {
        return current;
    }
    
    /**
     * The list is cleared first, then refilled in stored order. The slot count is a signed byte,
     * so at most 127 slots come back. musicStyle, trackIndex, coins and score are each a single
     * byte here, so values outside -128..127 do not survive a save and reload.
     */
    public static final void load(DataInputStream stream) throws IOException
    {
        records.removeAllElements();
        byte count = stream.readByte();
        for (int i = 0; i < count; i++)
        {
            SaveSlot slot = new SaveSlot();
            slot.name = stream.readUTF();
            slot.playTime = stream.readLong();
            slot.musicStyle = stream.readByte();
            slot.trackIndex = stream.readByte();
            slot.coins = stream.readByte();
            slot.greetingPending = stream.readBoolean();
            slot.tutorialPending = stream.readBoolean();
            slot.hintNoticePending = stream.readBoolean();
            slot.score = stream.readByte();
            slot.completed = stream.readBoolean();
            
            // Each level is stored as attempts byte, hits byte, then best-time int, interleaved
            // level by level.
            for (int j = 0; j < levelCount; j++)
            {
                slot.attempts[j] = stream.readByte();
                slot.hits[j] = stream.readByte();
                slot.bestTimes[j] = stream.readInt();
            }
            
            add(slot);
        }
    }
    
    public static final void save(DataOutputStream stream) throws IOException
    {
        // writeByte keeps only the low 8 bits of the count, matching the readByte in load.
        stream.writeByte(count());
        for (int i = 0; i < count(); i++)
        {
            SaveSlot slot = get(i);
            stream.writeUTF(slot.name);
            stream.writeLong(slot.playTime);
            stream.writeByte(slot.musicStyle);
            stream.writeByte(slot.trackIndex);
            stream.writeByte(slot.coins);
            stream.writeBoolean(slot.greetingPending);
            stream.writeBoolean(slot.tutorialPending);
            stream.writeBoolean(slot.hintNoticePending);
            stream.writeByte(slot.score);
            stream.writeBoolean(slot.completed);
            
            for (int j = 0; j < levelCount; j++)
            {
                stream.writeByte(slot.attempts[j]);
                stream.writeByte(slot.hits[j]);
                stream.writeInt(slot.bestTimes[j]);
            }
        }
        
        stream.flush();
    }
    
    /**
     * Capped at 127 so the byte cannot wrap negative, which would make completionPercent and
     * isFullyDone skip the level.
     */
    public final void incHit(int level)
    {
        if (hits[level] < Byte.MAX_VALUE)
        {
            hits[level]++;
        }
    }
    
    public final int getHit(int level)
    {
        return hits[level];
    }
    
    /**
     * A best time of 0 means none recorded, so the first time is taken as is: 0 then 95 gives 95,
     * and a later 120 keeps 95. Every recorded time is added to playTime, best or not.
     */
    public final void recordTime(int level, int time)
    {
        if (0 == bestTimes[level])
        {
            bestTimes[level] = time;
        }
        else
        {
            bestTimes[level] = Math.min(bestTimes[level], time);
        }
        
        playTime = playTime + time;
    }
    
    /**
     * For 123 this yields "12.3"; for 7 it yields "0.7".
     */
    public final String formatBest(int level)
    {
        return String.valueOf(bestTimes[level] / 10) + "." + String.valueOf(bestTimes[level] % 10);
    }
    
    /**
     * For playTime 45000: 4500 seconds, 75 minutes, so minutes is 15 and hours is 1, giving
     * "1:15". Minutes are padded to two digits by the /10 and %10 pair, so 5 minutes reads "05".
     * Hours are not padded.
     */
    public final String formatPlayTime()
    {
        long secondsTotal = playTime / 10;
        long minutes = (secondsTotal / 60) % 60;
        long hours = (secondsTotal / 60) / 60;
        return hours + ":" + minutes / 10 + "" + minutes % 10;
    }
    
    /**
     * Scales the value by 10 before passing it to meetsGoal.
     */
    public final boolean isTimeGood(int noteValue)
    {
        return meetsGoal(noteValue * 10);
    }
    
    /**
     * In hard mode the check is only whether value is at least 3. Otherwise value must be at least
     * score + 3: with score 5, value 8 gives -3 and passes, value 7 gives -2 and fails.
     */
    public final boolean meetsGoal(int value)
    {
        return hardMode ? 3 <= value : -3 >= (score - value);
    }
    
    public final void raiseScore(int candidate)
    {
        score = Math.max(candidate, score);
    }
    
    /**
     * Counts levels with at least one hit, using integer division: 13 of 40 levels gives 1300 / 40
     * = 32.
     */
    public final int completionPercent()
    {
        int hitCount = 0;
        for (int i = 0; i < levelCount; i++)
        {
            if (0 < hits[i])
            {
                hitCount++;
            }
        }
        
        return (hitCount * 100) / levelCount;
    }
    
    /**
     * Once completed is set this returns false, so it reports true only for a slot not yet marked
     * completed whose every level has a hit.
     */
    public final boolean isFullyDone()
    {
        if (completed)
        {
            return false;
        }
        
        int hitCount = 0;
        for (int i = 0; i < levelCount; i++)
        {
            if (0 < hits[i])
            {
                hitCount++;
            }
        }
        
        return levelCount == hitCount;
    }
    
    /**
     * Zero attempts rates 5. Then 1–2 attempts rate 0, 3–4 rate 1, 5–6 rate 2, 7–8 rate 3, 9–10
     * rate 4, and more than 10 rate 5.
     */
    public final int getRating(int level)
    {
        int value = attempts[level];
        if (0 == value)
        {
            return 5;
        }
        
        return value <= 2 ? 0 :
               value <= 4 ? 1 :
               value <= 6 ? 2 :
               value <= 8 ? 3 :
               value <= 10 ? 4 :
                             5;
    }
    
    /**
     * Only the upper bound is clamped; the value is then cast to a byte.
     */
    public final void setAttempts(int index, int value)
    {
        if (Byte.MAX_VALUE < value)
        {
            value = Byte.MAX_VALUE;
        }
        
        attempts[index] = (byte)value;
    }
    
    public final int getAttempts(int index)
    {
        return attempts[index];
    }
}
