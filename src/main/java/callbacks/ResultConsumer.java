package callbacks;

/** Takes one result, such as the outcome of a permission request. */
public interface ResultConsumer<T> {

    void accept(T value);
}
