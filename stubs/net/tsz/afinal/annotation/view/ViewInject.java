// Stand-in for afinal's net.tsz.afinal.annotation.view.ViewInject: the view id a field is bound to
// and the name of the activity method its click calls (FinalActivity does the binding).
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    int id();

    String click() default "";
}
