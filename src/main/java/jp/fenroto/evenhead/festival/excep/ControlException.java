/*
 * Package-private checked exception that carries only a message and serves as the base of
 * DataErrException.
 */
package jp.fenroto.evenhead.festival.excep;

class ControlException extends Exception {
    ControlException( String message ) {
        super( message );
    }
}
