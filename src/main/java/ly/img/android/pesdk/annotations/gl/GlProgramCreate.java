package ly.img.android.pesdk.annotations.gl;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Names the generated program base class and the shader sources it is made from. */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface GlProgramCreate {
    String create();

    String fragmentShaderCode();

    String vertexShaderCode();
}
