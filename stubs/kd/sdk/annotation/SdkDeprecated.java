/* Stand-in for the host SDK's marker annotation: it only marks a plug-in class. */
package kd.sdk.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SdkDeprecated {
}
