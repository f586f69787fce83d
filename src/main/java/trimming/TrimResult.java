package trimming;

/** What trimVideo answers, as JSON: code 0 with the trimmed video, or 1 with none. */
public final class TrimResult {

    public final int code;
    public final String data;

    public TrimResult(int code, String data) {
        this.code = code;
        this.data = data;
    }
}
