/*
 * Public checked exception for malformed festival data; it passes its message to the
 * package-private base.
 */
package jp.fenroto.evenhead.festival.excep;

public class DataErrException extends ControlException {
    public DataErrException( String message ) { super( message ); }
}
