package callbacks;

/** Hands each outcome that a PermissionFlow observes on to the consumer it wraps. */
public final class CallbackAdapter {

    public final ResultConsumer<Object> consumer;

    @SuppressWarnings("unchecked")
    public CallbackAdapter(ResultConsumer<?> consumer) {
        this.consumer = (ResultConsumer<Object>) consumer;
    }

    public void onResult(boolean granted) {
        consumer.accept(granted);
    }
}
