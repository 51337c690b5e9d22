import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class SaveSlot
{
    private static Vector records = new Vector();
    private static int current;
    public static int trackLength = 40;
    public static boolean hardMode = false;
    public String name = "";
    public long playTime = 0;
    public int stars = 0;
    public int rank;
    public int coins = 0;
    public boolean soundOn = true;
    public boolean vibrateOn = true;
    public boolean musicOn = true;
    public int score = 0;
    public boolean completed = false;
    private byte[] noteSteps = new byte[trackLength];
    private int[] bestTimes = new int[trackLength];
    private byte[] hits = new byte[trackLength];
    
    public static final int count()
    {
        return records.size();
    }
    
    public static final SaveSlot get(int index)
    {
        return (SaveSlot)records.elementAt(index);
    }
    
    public static final SaveSlot getCurrent()
    {
        if (1 == count())
        {
            current = 0;
        }
        
        return count() <= current ? null : (SaveSlot)records.elementAt(current);
    }
    
    public static final void add(SaveSlot slot)
    {
        records.addElement(slot);
        setCurrent(records.size() - 1);
    }
    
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
    
    public static final void load(DataInputStream stream) throws IOException
    {
        records.removeAllElements();
        byte count = stream.readByte();
        for (int i = 0; i < count; i++)
        {
            SaveSlot slot = new SaveSlot();
            slot.name = stream.readUTF();
            slot.playTime = stream.readLong();
            slot.stars = stream.readByte();
            slot.rank = stream.readByte();
            slot.coins = stream.readByte();
            slot.soundOn = stream.readBoolean();
            slot.vibrateOn = stream.readBoolean();
            slot.musicOn = stream.readBoolean();
            slot.score = stream.readByte();
            slot.completed = stream.readBoolean();
            
            for (int j = 0; j < trackLength; j++)
            {
                slot.noteSteps[j] = stream.readByte();
                slot.hits[j] = stream.readByte();
                slot.bestTimes[j] = stream.readInt();
            }
            
            add(slot);
        }
    }
    
    public static final void save(DataOutputStream stream) throws IOException
    {
        stream.writeByte(count());
        for (int i = 0; i < count(); i++)
        {
            SaveSlot slot = get(i);
            stream.writeUTF(slot.name);
            stream.writeLong(slot.playTime);
            stream.writeByte(slot.stars);
            stream.writeByte(slot.rank);
            stream.writeByte(slot.coins);
            stream.writeBoolean(slot.soundOn);
            stream.writeBoolean(slot.vibrateOn);
            stream.writeBoolean(slot.musicOn);
            stream.writeByte(slot.score);
            stream.writeBoolean(slot.completed);
            
            for (int j = 0; j < trackLength; j++)
            {
                stream.writeByte(slot.noteSteps[j]);
                stream.writeByte(slot.hits[j]);
                stream.writeInt(slot.bestTimes[j]);
            }
        }
        
        stream.flush();
    }
    
    public final void incHit(int noteValue)
    {
        if (hits[noteValue] < Byte.MAX_VALUE)
        {
            hits[noteValue]++;
        }
    }
    
    public final int getHit(int noteValue)
    {
        return hits[noteValue];
    }
    
    public final void recordTime(int noteValue, int time)
    {
        if (0 == bestTimes[noteValue])
        {
            bestTimes[noteValue] = time;
        }
        else
        {
            bestTimes[noteValue] = Math.min(bestTimes[noteValue], time);
        }
        
        playTime = playTime + time;
    }
    
    public final String formatBest(int noteValue)
    {
        return String.valueOf(bestTimes[noteValue] / 10) + "." + String.valueOf(bestTimes[noteValue] % 10);
    }
    
    public final String formatPlayTime()
    {
        long secondsTotal = playTime / 10;
        long minutes = (secondsTotal / 60) % 60;
        long hours = (secondsTotal / 60) / 60;
        return hours + ":" + minutes / 10 + "" + minutes % 10;
    }
    
    public final boolean isTimeGood(int noteValue)
    {
        return meetsGoal(noteValue * 10);
    }
    
    public final boolean meetsGoal(int value)
    {
        return hardMode ? 3 <= value : -3 >= (score - value);
    }
    
    public final void raiseScore(int candidate)
    {
        score = Math.max(candidate, score);
    }
    
    public final int completionPercent()
    {
        int hitCount = 0;
        for (int i = 0; i < trackLength; i++)
        {
            if (0 < hits[i])
            {
                hitCount++;
            }
        }
        
        return (hitCount * 100) / 40;
    }
    
    public final boolean isFullyDone()
    {
        if (completed)
        {
            return false;
        }
        
        int hitCount = 0;
        for (int i = 0; i < 40; i++)
        {
            if (0 < hits[i])
            {
                hitCount++;
            }
        }
        
        return 40 == hitCount;
    }
    
    public final int getRating(int noteValue)
    {
        int value = noteSteps[noteValue];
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
    
    public final void setNote(int index, int value)
    {
        if (Byte.MAX_VALUE < value)
        {
            value = Byte.MAX_VALUE;
        }
        
        noteSteps[index] = (byte)value;
    }
    
    public final int getNote(int index)
    {
        return noteSteps[index];
    }
}
