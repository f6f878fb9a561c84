/*
 * A checked exception that holds nothing beyond the message it passes to Exception.
 */
package oracle.cluster.gridhome.giprov;

/**
 * A response file that cannot be read or written.
 */
public class GIResponseFileHandlerException extends Exception
{
    public GIResponseFileHandlerException(String message)
    {
        super(message);
    }
}
