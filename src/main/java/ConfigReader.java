import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Parses text resources into a hashtable. Sections of the text are delimited by square brackets,
 * and lines of text within it are a value of the key from the section (key is the entry name
 * within square brackets).
 */
public final class ConfigReader
{
    /**
     * The parsed sections, mapping each section name to its lines of text.
     *
     * @see #parse(java.lang.String)
     */
    public Hashtable sections = new Hashtable();
    
    /** Drops the hashtable and calls the garbage collector. */
    public final void release()
    {
        sections = null;
        System.gc();
    }
    /** Creates an empty reader. */
    public ConfigReader()
    {
        new StringBuffer();
    }
    /**
     * Parses the file and loads it into the hashtable.
     *
     * @param file The relative path to the file resource to parse.
     *
     * @see #parse(java.lang.String)
     */
    public ConfigReader(String file) throws IOException
    {
        new StringBuffer();
        parse(file);
    }
    
    /**
     * Reads the text resource and loads all the parsed key / section pairs into the hashtable.
     *
     * @param file The relative path to the file resource to parse.
     */
    public final void parse(String file) throws IOException
    {
        String line = null;
        String text;
        int start = 0;
        int end   = 0;
        
        String name = null;
        Vector v  = new Vector();
        
        text = readText(file);
        
        while (true)
        {
            end  = text.indexOf("\n", start);
            line = text.substring(start, end == -1 ? text.length()
                    : end > start && text.charAt(end - 1) == '\r' ? end - 1 : end);
            
            // Add the last value line to the collection.
            if (end == -1 && name != null && line != null && line.trim().length() > 0)
            {
                v.addElement(line);
            }
            
            // New keys are in brackets, value lines follow.
            if ((line.startsWith("[") && line.endsWith("]")) || end == -1)
            {
                if (name != null && v.size() > 0)
                {
                    String[] lines = new String[v.size()];
                    v.copyInto(lines);
                    sections.put(name, lines);
                    v = new Vector();
                }
                
                if (end == -1)
                {
                    break;
                }
                // New section started, set up the collection of values to parse and put into the hashtable.
                else
                {
                    name = line.substring(1, line.length() - 1);
                    v    = new Vector();
                }
            }
            // Value line within the current section.
            else if (name != null && line != null && line.trim().length() > 0)
            {
                v.addElement(line);
            }
            
            start = end + 1;
        }
    }
    
    /**
     * Loads the resource and decodes it as UTF-8, starting at the first section bracket.
     * If the data is not valid UTF-8, it is returned decoded with the platform encoding.
     */
    public final String readText(String file) throws IOException
    {
        char chars[] = null;
        byte data[] = null;
        int lead = 0;
        int count = 0;
        
        if ((data = readResource(file)) == null)
        {
            throw new IOException("resource not found: " + file);
        }
        
        chars = new char[data.length];
        
        int i = 0;
        while (i < data.length)
        {
            switch ((lead = data[i] & 255) >> 4)
            {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    i++;
                    chars[count++] = (char) lead;
                    break;
                case 12:
                case 13:
                {
                    i += 2;
                    if (i > data.length)
                    {
                        return new String(data, 0, data.length);
                    }
                    
                    byte next = data[i - 1];
                    if ((next & 192) != 128)
                    {
                        return new String(data, 0, data.length);
                    }
                    
                    chars[count++] = (char) (((lead & 31) << 6) | (next & 63));
                    break;
                }
                case 14:
                {
                    i += 3;
                    if (i > data.length)
                    {
                        return new String(data, 0, data.length);
                    }
                    
                    byte second = data[i - 2];
                    byte third = data[i - 1];
                    if ((second & 192) != 128 || (third & 192) != 128)
                    {
                        return new String(data, 0, data.length);
                    }
                    
                    chars[count++] = (char) (((lead & 15) << 12) | ((second & 63) << 6) | (third & 63));
                    break;
                }
                default:
                {
                    return new String(data, 0, data.length);
                }
            }
        }
        
        int firstBracket = 0;
        while (firstBracket < count && chars[firstBracket] != '[')
        {
            firstBracket++;
        }
        
        return new String(chars, firstBracket, count - firstBracket);
    }
    
    /**
     * Gets the text file.
     *
     * @return The text file, or {@code null} if there is a problem.
     *
     * @param path The resource path relative to the resource folder.
     */
    public final byte[] readResource(String path)
    {
        InputStream is = null;
        byte[] b       = null;
        ByteArrayOutputStream baos = null;
        
        try
        {
            if ((is = getClass().getResourceAsStream(path)) != null)
            {
                baos = new ByteArrayOutputStream();
                
                int ret = is.read();
                
                while (ret >= 0)
                {
                    baos.write(ret);
                    ret   = is.read();
                }
                
                b = baos.toByteArray();
            }
        }
        catch (Exception e)
        {
            // Do nothing.
        }
        finally
        {
            try
            {                  
                if (is != null)
                {
                    is.close();
                }
            }
            catch (Exception e)
            {
                // Do nothing.
            }
            
            try
            {
                if (baos != null)
                {
                    baos.close();
                }
            }
            catch (Exception e)
            {
                // Do nothing.
            }
        }
        
        return b;
    }
    
    /**
     * Gets the text entry for the key.
     *
     * @param key The name of the key whose value(s) are required.
     *
     * @return The text entry for the key, a single "null: " line if the key does not exist in the
     * text collection, or a single "error: " line if the lookup fails.
     */
    public final String[] getEntry(String key)
    {
        try
        {
            if (key == null)
            {
                throw new NullPointerException("key is null");
            }
            else if (sections.get(key) == null)
            {
                return new String[] {"null: " + key};
            }
            
            return (String[]) sections.get(key);
        }
        catch (Exception e)
        {
            return new String[] {"error: " + key};
        }
    } 
}
