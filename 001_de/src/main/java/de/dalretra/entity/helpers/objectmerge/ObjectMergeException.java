package de.dalretra.entity.helpers.objectmerge;

/**
 * Checked exception for merge failures. ObjectMerge builds it only from the underlying exception's
 * message text.
 */
public class ObjectMergeException extends Exception
{
	private static final long serialVersionUID = 1L;

    public ObjectMergeException()
    {
        super();
    }
    /** Constructor for ObjectExceptions 
     * @param sMsg Message
     * @param t Throwable
     */
    public ObjectMergeException( String sMsg, Throwable t )
    {
        super( sMsg, t );
    }
    /** Constructor for ObjectExceptions
     * @param sMsg Message
     */
    public ObjectMergeException( String sMsg )
    {
        super( sMsg );
    }
    /** Constructor for ObjectExceptions
     * @param thr - Throwable
     */
    public ObjectMergeException( Throwable thr )
    {
        super( thr );
    }



}
