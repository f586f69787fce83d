package ly.img.android.pesdk.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a class that holds event name constants. */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface BrivatixEvents {
}
