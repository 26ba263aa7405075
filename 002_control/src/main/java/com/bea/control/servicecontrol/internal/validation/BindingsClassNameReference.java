/*
 * Maps schema types of a WSDL service to the Java class names they bind to. The schema type system
 * is compiled lazily from one service and cached for every later call. getTypeNamesForService
 * walks every port type, operation, input and output part of the service, collects each part's
 * type and, recursively, the types of its properties. It then names each distinct type through
 * findClassName, in first-seen order. Failures surface as BindingsCheckException, whose key tells
 * a missing service, a schema compile failure or an unnamed type apart.
 */
package com.bea.control.servicecontrol.internal.validation;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import javax.xml.namespace.QName;

import com.bea.control.servicecontrol.util.WsdlParsingUtils;
import org.apache.xmlbeans.SchemaGlobalElement;
import org.apache.xmlbeans.SchemaProperty;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SchemaTypeSystem;
import org.apache.xmlbeans.impl.common.NameUtil;

import weblogic.wsee.wsdl.WsdlDefinitions;
import weblogic.wsee.wsdl.WsdlMessage;
import weblogic.wsee.wsdl.WsdlOperation;
import weblogic.wsee.wsdl.WsdlPart;
import weblogic.wsee.wsdl.WsdlPortType;
import weblogic.wsee.wsdl.WsdlService;

/**
 * The Java classes the schema types of a WSDL bind to, as XMLBeans and JAX-RPC name them: the package
 * from the namespace, the type name in upper camel case. The types of a service are those its operations'
 * parts name, with the types they are made of.
 */
class BindingsClassNameReference
{
    /**
     * Types in the XML Schema namespace are built in and never get a generated class name.
     */
    private static final String XSD = "http://www.w3.org/2001/XMLSchema";

    private final WsdlDefinitions definitions;
    /**
     * Compiled on first use from whichever service name is asked first. Later calls with a
     * different service name reuse that same type system.
     */
    private SchemaTypeSystem types;

    BindingsClassNameReference(WsdlDefinitions definitions)
    {
        this.definitions = definitions;
    }

    /**
     * The class name is the namespace's package plus the local name in upper camel case; a local
     * name of purchaseOrder gives the class PurchaseOrder.
     */
    String findClassName(QName type, short dataSourceType, QName serviceName, boolean mustFind) throws BindingsCheckException
    {
        String name = null;
        // XSD types, and types the compiled system does not define, leave name null.
        if (!XSD.equals(type.getNamespaceURI()) && types(serviceName).findType(type) != null)
            name = NameUtil.getPackageFromNamespace(type.getNamespaceURI()) + "." + NameUtil.upperCamelCase(type.getLocalPart());
        // With mustFind false, a missing class is returned as null rather than thrown.
        if (name == null && mustFind)
            throw new BindingsCheckException("com.bea.wlw.controls.service.ui.bindingschecker.BindingsCheckException-NoClassForType",
                "No class for the type " + type);
        return name;
    }

    String[] getTypeNamesForService(short dataSourceType, boolean includeSimple, QName serviceName) throws BindingsCheckException
    {
        // A LinkedHashSet drops repeated types and keeps the order in which operations first reach
        // them.
        SchemaTypeSystem sts = types(serviceName);
        Set<SchemaType> used = new LinkedHashSet<SchemaType>();
        for (Iterator p = service(serviceName).getPortTypes(); p.hasNext();) {
            for (Iterator o = ((WsdlPortType) p.next()).getOperations(); o.hasNext();) {
                WsdlOperation op = (WsdlOperation) o.next();
                for (WsdlMessage m : new WsdlMessage[] {op.getInput(), op.getOutput()}) {
                    // A null input or output message is skipped, as is a message without parts.
                    for (Iterator parts = m == null ? null : m.getParts(); parts != null && parts.hasNext();) {
                        WsdlPart part = (WsdlPart) parts.next();
                        SchemaGlobalElement e = part.getElement() == null ? null : sts.findElement(part.getElement());
                        // A part's type attribute wins over its element. An element part uses the
                        // global element's type, and a part that resolves to neither adds nothing.
                        addType(part.getType() != null ? sts.findType(part.getType()) : e == null ? null : e.getType(), used);
                    }
                }
            }
        }
        Set<String> names = new LinkedHashSet<String>();
        for (SchemaType t : used) {
            // Anonymous types are always skipped. Unless includeSimple is set, simple types and
            // XSD-namespace types are skipped too.
            if (t.getName() == null || (!includeSimple && (t.isSimpleType() || XSD.equals(t.getName().getNamespaceURI()))))
                continue;
            // mustFind is false here, so types without a class are dropped rather than failing the
            // whole list.
            String name = findClassName(t.getName(), dataSourceType, serviceName, false);
            if (name != null)
                names.add(name);
        }
        return names.toArray(new String[names.size()]);
    }

    /** The type and, for a complex type, the types of its elements and attributes. */
    private static void addType(SchemaType type, Set<SchemaType> used)
    {
        // A false result from add means the type was already visited. This also ends recursion on
        // cyclic types: if A holds a B that holds an A, the second A returns at once.
        if (type == null || type.isBuiltinType() || !used.add(type))
            return;
        for (SchemaProperty p : type.getProperties())
            addType(p.getType(), used);
    }

    private WsdlService service(QName serviceName) throws BindingsCheckException
    {
        // A null service name picks the first service of the WSDL. If there are no services, or
        // the named service is missing, NoService is thrown.
        WsdlService service = serviceName == null ? (definitions.getServices().isEmpty() ? null : definitions.getServices().get(0))
            : definitions.getService(serviceName);
        if (service == null)
            throw new BindingsCheckException("com.bea.wlw.controls.service.ui.bindingschecker.BindingsCheckException-NoService",
                "The WSDL has no service " + serviceName);
        return service;
    }

    private SchemaTypeSystem types(QName serviceName) throws BindingsCheckException
    {
        if (types == null) {
            // service() runs inside this try, so a missing service found here is rethrown under
            // the CouldNotCompileSchemas key, not NoService.
            try {
                types = WsdlParsingUtils.schemaTypeSysteForWsdlService(service(serviceName));
            } catch (Exception e) {
                throw new BindingsCheckException("com.bea.wlw.controls.service.ui.bindingschecker.BindingsCheckException-CouldNotCompileSchemas",
                    "The schemas of the WSDL do not compile: " + e.getMessage(), e);
            }
        }
        return types;
    }
}
