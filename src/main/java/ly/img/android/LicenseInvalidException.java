package ly.img.android;

/** A licence that can't be read or doesn't fit this app. */
public class LicenseInvalidException extends Exception {
    public LicenseInvalidException(String message) {
        super(message);
    }

    public LicenseInvalidException(String message, Throwable cause) {
        super(message, cause);
    }
}
