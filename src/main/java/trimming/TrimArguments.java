package trimming;

/** trimVideo's params: the video to trim, as a content URI or as a file path. */
public final class TrimArguments {

    public String videoUri;
    public String videoPath;
}
