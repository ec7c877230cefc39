// Stand-in for the monitoring (APM) agent's marker annotation, which its build tool puts on the
// classes it instruments; it marks only and does nothing.
package com.maa.android.agent.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface Instrumented {
}
