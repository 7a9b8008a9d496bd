/*
 * Copies an input stream into an output stream in 1024-byte chunks until read returns -1, flushing
 * the output even when a read or write throws; neither stream is closed, so callers close both.
 */
package de.valvono.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils
{
    public static void copyStream(InputStream from, OutputStream to) throws IOException
    {
        try
        {
            byte[] buffer = new byte[1024];
            int read;
            while (true)
            {
                read = from.read(buffer);
                if (read == -1)
                {
                    break;
                }
                to.write(buffer, 0, read);
            }
        }
        finally
        {
            if (to != null)
            {
                to.flush();
            }
        }
    }
}
