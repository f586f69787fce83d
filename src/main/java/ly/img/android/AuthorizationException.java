package ly.img.android;

/** Asked for a feature the licence can't answer for. */
public class AuthorizationException extends RuntimeException {
    public AuthorizationException(String message) {
        super(message);
    }
}
