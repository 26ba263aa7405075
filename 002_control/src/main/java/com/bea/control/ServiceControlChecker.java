package com.bea.control;

import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.declaration.AnnotationMirror;
import com.sun.mirror.declaration.AnnotationTypeElementDeclaration;
import com.sun.mirror.declaration.AnnotationValue;
import com.sun.mirror.declaration.Declaration;
import com.sun.mirror.declaration.FieldDeclaration;
import com.sun.mirror.declaration.PackageDeclaration;
import com.sun.mirror.declaration.TypeDeclaration;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Map;

import org.apache.beehive.controls.api.bean.ControlChecker;

/**
 * This is the annotation checker for the ServiceControl interface
 */
public class ServiceControlChecker implements ControlChecker
{

    /**
     * Dispatches on the kind of declaration. Any declaration that is neither a type nor a field is
     * accepted without a message.
     */
    public void check(Declaration decl, AnnotationProcessorEnvironment env)
    {
        if (decl instanceof TypeDeclaration) {
            checkAsType((TypeDeclaration) decl, env);
            return;
        }

        if (decl instanceof FieldDeclaration) {
            checkAsField((FieldDeclaration) decl, env);
            return;
        }
    }

    public void checkAsType(TypeDeclaration td, AnnotationProcessorEnvironment env)
    {
        checkWsdl(td, env);
    }

    /**
     * Field declarations are accepted with no checks.
     */
    public void checkAsField(FieldDeclaration fd, AnnotationProcessorEnvironment env)
    {
    }

    /**
     * Check and make sure the ServiceControl.WSDL annotation definition is sane.
     * <p/>
     * We check to make certain:
     * -that a WSDL is actually specified
     * -that only one of the path() or resourcePath() members is specified
     * -if it's a resourcePath() try to determine if it exists via resource-loading
     *
     * @param td
     * @param env
     */
    private void checkWsdl(com.sun.mirror.declaration.TypeDeclaration td,
                           AnnotationProcessorEnvironment env)
    {
        PackageDeclaration jcxPackage = td.getPackage();
        String jcxPackageName = "";

        if (jcxPackage != null) {
            jcxPackageName = jcxPackage.getQualifiedName();
        }

        String jcxType = td.getQualifiedName();
        String wsdlPath = null;
        // The name is built with '.' rather than taken from ServiceControl.WSDL.class.getName().
        // The mirror API reports a nested type in source form,
        // com.bea.control.ServiceControl.WSDL, while the Class name would use '$'.
        AnnotationMirror wsdlAnnAM = getAnnotationMirror(td, ServiceControl.class.getName() + ".WSDL");
        if (wsdlAnnAM == null) {
            // the WSDL annotation is mandatory
            env.getMessager().printError(td.getPosition(),
                    "ServiceControl " + jcxType + " has no " + ServiceControl.class.getName() + ".WSDL" + " annotation. This annotation is mandatory.");
            return;
        }

        getAnnotationDescription(wsdlAnnAM);

        // resourcePath is tested first. path is then read either as the only source or just to
        // reject a WSDL annotation that sets both members.
        String wsdlResourcePath = getWsdlResourcePath(wsdlAnnAM);
        if (wsdlResourcePath == null) {
            wsdlPath = getWsdlPath(jcxPackageName, wsdlAnnAM);
            if (wsdlPath == null) {
                // error: annotation is present, but neither path() nor resourcePath() is set
                env.getMessager().printError(td.getPosition(), "ServiceControl " + jcxType + " has a " + ServiceControl.WSDL.class.getName() + " annotation, but the path() and resourcePath() member is empty. " +
                        "This member must specify a valid WSDL.");
                return;
            }
        } else {
            // two possible errors: the annotation may have both path() and resourcePath() set;
            // also we can try resource loading the resourcePath()
            String wsdlPath2 = getWsdlPath(jcxPackageName, wsdlAnnAM);
            // Setting both members is an error even when they name the same file.
            if (wsdlPath2 != null) {
                env.getMessager().printError(td.getPosition(), "ServiceControl " + jcxType + " has a " + ServiceControl.WSDL.class.getName() + " annotation, but both the path() and resourcePath() members are set. " +
                        "Only one of the two may be set.");
                return;
            } else {

                ClassLoader cl = Thread.currentThread().getContextClassLoader();
                if (!canResourceLoad(wsdlResourcePath, cl)) {
                    env.getMessager().printError(td.getPosition(), "ServiceControl " + jcxType + " has a " + ServiceControl.WSDL.class.getName() + " annotation, but the resourcePath() member does not refer to a WSDL " +
                            "that can be resource loaded: resourcePath=\"" + wsdlResourcePath + "\"");
                    return;
                }
            }
        }

        return;
    }

    /**
     * Return the path of the WSDL relative to the package of the java source file where it
     * is specified. This value is taken from the ServiceControl.WSDL annoation.
     *
     * @param jcxPackageName package name of the JWS
     * @param wsdlAnn        the ServiceControl.WSDL annotation mirror
     * @return the WSDL file path string, or null if the annotation does not have one defined
     */
    private String getWsdlPath(String jcxPackageName, AnnotationMirror wsdlAnn)
    {
        // Only members written in the source are seen, so the default "" never shows up here. An
        // explicit "" is treated the same as an unset member.
        String wsdlPath = (String) getAnnotationFieldValue(wsdlAnn, "path");
        if (wsdlPath == null || "".equals(wsdlPath)) {
            return null;
        }

        return getWsdlPath(jcxPackageName, wsdlPath);
    }

    /**
     * Return the resource-loading path of the WSDL relative to a classloader. The annotation
     * property value for the WSDL is obtained only by examining the literal string;
     * we do not use introspection to get the value.
     *
     * @param wsdlAnn        the ServiceControl.WSDL annotation mirror
     * @return the WSDL file path string, or null if the annotation does not have one defined
     */
    private String getWsdlResourcePath(AnnotationMirror wsdlAnn)
    {
        String wsdlPath = (String) getAnnotationFieldValue(wsdlAnn, "resourcePath");
        if (wsdlPath == null || "".equals(wsdlPath)) {
            return null;
        }

        // ClassLoader resource names use '/', so "wsdl\\a.wsdl" becomes "wsdl/a.wsdl".
        return wsdlPath.replace('\\', '/');
    }

    /**
     * Returns the first annotation whose type has the given qualified name, or null if there is
     * none.
     */
    private AnnotationMirror getAnnotationMirror(TypeDeclaration td, String annotName)
    {
        // Get a collection of annotations from the decl
        Collection<AnnotationMirror> mirrors = td.getAnnotationMirrors();
        if (mirrors == null)
            return null;

        // Iterate over the annotation mirrors of this declaration. Inspect each
        // annotation mirror and see if it is the same type of an annotation
        // were looking for.
        for (AnnotationMirror am : mirrors) {
            // Get the annotation type
            String name = am.getAnnotationType().getDeclaration().getQualifiedName();

            if (name.equals(annotName)) {
                // The annotation type matches the one were looking for
                return am;
            }
        }
        return null;
    }

    private Object getAnnotationFieldValue(AnnotationMirror am, String field)
    {
        assert am != null : "ServiceControl.WSDL AnnotationMirror is null!";
        assert field != null : "Annotation field name is null!";

        // Get the members explicitly set on this annotation, keyed by
        // their element declarations.
        Map<AnnotationTypeElementDeclaration, AnnotationValue> amap = am.getElementValues();
        // getElementValues holds only the members set explicitly, not the defaults, so a member
        // left out yields null.
        for (AnnotationTypeElementDeclaration ated : amap.keySet()) {
            String name = ated.getSimpleName();

            if (field.equals(name)) {
                // Found the annotation field we were looking for
                AnnotationValue av = amap.get(ated);
                if (av != null) {
                    // Return the value of the annotation field
                    return av.getValue();
                }
                else {
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Builds text such as "com.bea.control.ServiceControl.WSDL(patha.wsdl)" for path="a.wsdl".
     * There is no '=' between a member name and its value, and members are separated by ','.
     */
    private String getAnnotationDescription(AnnotationMirror am)
    {
        assert am != null : "ServiceControl.WSDL AnnotationMirror is null!";

        StringBuffer sb = new StringBuffer();
        sb.append(am.getAnnotationType().getDeclaration().getQualifiedName());
        sb.append("(");

        // Get the members explicitly set on this annotation, keyed by
        // their element declarations.
        Map<AnnotationTypeElementDeclaration, AnnotationValue> amap = am.getElementValues();
        int idx = 0;
        for (AnnotationTypeElementDeclaration ated : amap.keySet()) {
            if (idx > 0) sb.append(",");
            sb.append(ated.getSimpleName());

            AnnotationValue av = amap.get(ated);
            if (av != null) {
                // Append the value of the annotation field
                Object value = av.getValue();
                if (value != null) {
                    sb.append(value);
                }
            }

            idx++;
        }

        sb.append(")");

        return sb.toString();
    }

    /**
     * Return the corrected path of the WSDL relative to the package of the java source
     * file where it is specified.
     *
     * @param jcxPackageName package name of the JWS
     * @param wsdlPath       specified WSDL path
     * @return corrected file path relative to the pkg name
     */
    private String getWsdlPath(String jcxPackageName, String wsdlPath)
    {
        // With package a.b, "wsdl\\x.wsdl" becomes "a/b/wsdl/x.wsdl" and "/x.wsdl" becomes
        // "x.wsdl".
        wsdlPath = wsdlPath.replace('\\', '/');

        // a leading '/' means the path is not relative to the package
        if (wsdlPath.startsWith("/")) {
            // The slash is dropped so the result has the form of a resource name, which has no
            // leading '/'.
            return wsdlPath.substring(1);
        }

        String jcxPackageDirName = "";
        if (jcxPackageName != null) {
            jcxPackageDirName = jcxPackageName.replace('.', '/') + "/";
        }

        return jcxPackageDirName + wsdlPath;
    }


    // static stuff to facilitate reading files into byte buffers
    private static int BYTE_BUF_LEN = 1024;

    /**
     * The resource counts as loadable only when it exists and the first read returns at least one
     * byte. An IOException while reading counts as not loadable.
     */
    private boolean canResourceLoad(String wsdlPath, ClassLoader cl)
    {
        // without a class loader the check is skipped
        if (cl == null)
            return true;

        if (wsdlPath == null)
            return false;

        InputStream is = cl.getResourceAsStream(wsdlPath);
        if (is == null) {
            return false;
        }
        else {
            int nRead = 0;
            byte[] buffer = new byte[BYTE_BUF_LEN];

            try {
                // the resource counts as loadable only if it yields some data
                nRead = is.read(buffer, 0, BYTE_BUF_LEN);
                // A return of -1 means the resource is empty.
                if (nRead <= 0) {
                    return false;
                }
            }
            catch (IOException ioe) {
                System.err.println("Could not read from " + wsdlPath);
                return false;
            }
            finally {
                // The stream is closed on every path, including the early false returns above.
                try {
                    is.close();
                }
                catch (Exception e) {
                    // noop -- we tried!
                }
            }
        }

        return true;
    }

}
