/*
 * Stand-in for the annotation-processing host that runs control checkers at compile time (the old
 * annotation-processing API is gone from Java 17): it runs the checker that @ControlInterface(checkerClass)
 * names over a compiled control interface, the interface seen through the com.sun.mirror stand-in by
 * reflection (an annotation member counts as set when its value differs from its default), and collects
 * the errors the checker reports.
 */
package org.apache.beehive.controls.runtime.processor;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.sun.mirror.declaration.AnnotationMirror;
import com.sun.mirror.declaration.AnnotationTypeDeclaration;
import com.sun.mirror.declaration.AnnotationTypeElementDeclaration;
import com.sun.mirror.declaration.AnnotationValue;
import com.sun.mirror.declaration.PackageDeclaration;
import com.sun.mirror.util.SourcePosition;
import org.apache.beehive.controls.api.bean.ControlChecker;
import org.apache.beehive.controls.api.bean.ControlInterface;

public class ControlCheckerHost {
    /** The errors the control interface's checker reports; none when no checker is named. */
    public static List<String> check(Class<?> controlInterface) throws ReflectiveOperationException {
        List<String> errors = new ArrayList<String>();
        Class<?> checker = checkerClass(controlInterface);
        if (checker != null)
            ((ControlChecker) checker.getDeclaredConstructor().newInstance())
                .check(new Type(controlInterface), () -> (position, message) -> errors.add(position + ": " + message));
        return errors;
    }

    private static Class<?> checkerClass(Class<?> type) {
        ControlInterface ci = type.getAnnotation(ControlInterface.class);
        if (ci != null && ci.checkerClass() != void.class)
            return ci.checkerClass();
        for (Class<?> sup : type.getInterfaces()) {
            Class<?> checker = checkerClass(sup);
            if (checker != null)
                return checker;
        }
        return null;
    }

    /** Checks each control interface named and prints its errors; exits 1 when there are any. */
    public static void main(String[] args) throws Exception {
        int errors = 0;
        for (String name : args) {
            List<String> found = check(Class.forName(name, true, Thread.currentThread().getContextClassLoader()));
            System.out.println(name + ": " + (found.isEmpty() ? "no errors" : found.size() + " error(s)"));
            for (String e : found)
                System.out.println("  " + e);
            errors += found.size();
        }
        System.exit(errors == 0 ? 0 : 1);
    }

    private static class Type implements AnnotationTypeDeclaration {
        private final Class<?> type;

        Type(Class<?> type) {
            this.type = type;
        }

        public String getQualifiedName() {
            return type.getCanonicalName();
        }

        public PackageDeclaration getPackage() {
            return () -> type.getPackage().getName();
        }

        public SourcePosition getPosition() {
            return new SourcePosition() {
                public String toString() {
                    return type.getName();
                }
            };
        }

        public Collection<AnnotationMirror> getAnnotationMirrors() {
            List<AnnotationMirror> mirrors = new ArrayList<AnnotationMirror>();
            for (Annotation a : type.getAnnotations()) {
                Map<AnnotationTypeElementDeclaration, AnnotationValue> values = new LinkedHashMap<>();
                for (Method m : a.annotationType().getDeclaredMethods()) {
                    try {
                        Object value = m.invoke(a);
                        if (!Objects.deepEquals(value, m.getDefaultValue()))
                            values.put(m::getName, () -> value);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
                mirrors.add(new AnnotationMirror() {
                    public com.sun.mirror.type.AnnotationType getAnnotationType() {
                        return () -> new Type(a.annotationType());
                    }

                    public Map<AnnotationTypeElementDeclaration, AnnotationValue> getElementValues() {
                        return values;
                    }
                });
            }
            return mirrors;
        }
    }
}
