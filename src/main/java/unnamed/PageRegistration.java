/*
 * Runtime-retained class annotation listing presenter classes, so reflection can read the list
 * while the app runs.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface PageRegistration {
    Class<? extends BasePresenter>[] pageClasses();
}
