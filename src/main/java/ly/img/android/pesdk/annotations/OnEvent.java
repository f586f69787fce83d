package ly.img.android.pesdk.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a handler for the named events ("Class.EVENT"). The $X_EventAccessor classes route the
 * events to the handler; the annotation itself is only read at build time.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface OnEvent {
    String[] value() default {};

    /** Delay in milliseconds before the handler runs. */
    long triggerDelay() default 0;

    /** Whether the handler runs on registration for events that were already dispatched. */
    boolean doInitCall() default true;

    /** Whether the handler skips events caused by an undo or redo. */
    boolean ignoreReverts() default false;
}
