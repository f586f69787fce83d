package providers;

/** The provider GApplication puts in Registry at the start; the first commit calls none of its members. */
public class DefaultProvider {
}
