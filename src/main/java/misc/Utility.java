package misc;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class Utility
{
    /**
     * Loads fileName from the working directory into properties. An IOException is printed and the
     * properties stay as they were.
     */
    public static void loadProperties(String fileName, Properties properties)
    {
        try(FileInputStream in = new FileInputStream(fileName))
        {
            properties.load(in);
        }
        catch(IOException e)
        {
            // Callers get no signal; after a missing file getProperty simply returns null.
            e.printStackTrace();
        }
    }
}
