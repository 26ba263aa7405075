/*
 * Derives the binding-level names of a WSDL operation's parameters and return value, for use with
 * a compiled XMLBeans schema type system. getParameterAndReturnNamesFor finds the operation with
 * getOperationForMethod, which only searches port types bound as SOAP11 or SOAP12. It takes the
 * operation's own WsdlMethod, or for callbacks rebuilds one with input and output swapped through
 * getWsdlMethodForCallback and the two fill helpers. It then reads names either from message part
 * names or, in wrapped style, from the wrapper elements' schema content.
 * schemaTypeSysteForWsdlService compiles the WSDL's embedded schemas into the type system that the
 * wrapped path looks elements up in; the class keeps no state between calls.
 */
package com.bea.control.servicecontrol.util;

import org.apache.xmlbeans.impl.schema.SoapEncSchemaTypeSystem;
import org.apache.xmlbeans.impl.xb.xsdschema.SchemaDocument;
import org.apache.xmlbeans.SchemaGlobalElement;
import org.apache.xmlbeans.SchemaParticle;
import org.apache.xmlbeans.SchemaProperty;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SchemaTypeLoader;
import org.apache.xmlbeans.SchemaTypeSystem;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;

import weblogic.wsee.util.StringUtil;
import weblogic.wsee.wsdl.WsdlBinding;
import weblogic.wsee.wsdl.WsdlDefinitions;
import weblogic.wsee.wsdl.WsdlMessage;
import weblogic.wsee.wsdl.WsdlMethod;
import weblogic.wsee.wsdl.WsdlOperation;
import weblogic.wsee.wsdl.WsdlParameter;
import weblogic.wsee.wsdl.WsdlPart;
import weblogic.wsee.wsdl.WsdlPort;
import weblogic.wsee.wsdl.WsdlPortType;
import weblogic.wsee.wsdl.WsdlService;
import weblogic.wsee.wsdl.WsdlTypes;

public class WsdlParsingUtils {
    /**
     * Result holder: a single return name, which may be null, and parameter names kept in the
     * order they were added, which follows the method's parameter order.
     */
    public static class ParameterAndReturnValueNames {
        private String bindingReturnName;
        private ArrayList<String> wsdlBindingParameterNames = new ArrayList<String>();

        public void setBindingReturnName(String returnName) {
            this.bindingReturnName = returnName;
        }

        public String getBindingReturnName() {
            return bindingReturnName;
        }

        public void addWsdlBindingParameterName(String parameterName) {
            wsdlBindingParameterNames.add(parameterName);
        }

        public String[] getWsdlBindingParameterNames() {
            // Copies the list into a new array on each call, so changing the returned array does
            // not alter the holder.
            return wsdlBindingParameterNames.toArray(new String[wsdlBindingParameterNames.size()]);
        }
    }

    /**
     * Drops every '-' and upper-cases the character after it, so "order-id" becomes "orderId"; a
     * trailing '-' is simply lost, and "a--b" gives "aB" because the flag stays set across
     * repeated dashes.
     */
    private static String cleanUpName(String name) {
        StringBuilder sb = new StringBuilder();
        boolean popCase = false;
        for (int idx = 0; idx < name.length(); idx++) {
            char curChar = name.charAt(idx);
            if (curChar == '-') {
                popCase = true;
                continue;
            } else if (popCase) {
                sb.append(Character.toUpperCase(curChar));
                popCase = false;
            } else {
                sb.append(curChar);
            }
        }
        return sb.toString();
    }

    /**
     * operationName must match the local name of an operation on a SOAP11 or SOAP12 port type;
     * otherwise getOperationForMethod returns null and the dereference below fails. sts is only
     * consulted when isWrapped is true.
     */
    public static ParameterAndReturnValueNames getParameterAndReturnNamesFor(WsdlService service,
                                                                             String operationName,
                                                                             SchemaTypeSystem sts,
                                                                             boolean isWrapped,
                                                                             boolean callback81Style) {
        WsdlOperation wsdlOperation = getOperationForMethod(service, operationName);
        ParameterAndReturnValueNames parameterAndReturnValueNames = new ParameterAndReturnValueNames();
        WsdlMethod wsdlMethod;
        // For callbacks, the operation's output message supplies the parameters and its input
        // message supplies the return part.
        if (callback81Style) {
            wsdlMethod = getWsdlMethodForCallback(wsdlOperation);
        } else
            wsdlMethod = wsdlOperation.getWsdlMethod();

        WsdlPart wsdlReturnPart = wsdlMethod.getResultPart();
        // Unwrapped (RPC-like) style: names are the message part names themselves.
        if (!isWrapped) {
            if (wsdlReturnPart != null)
                parameterAndReturnValueNames.setBindingReturnName(wsdlReturnPart.getName());
            else
                parameterAndReturnValueNames.setBindingReturnName(null);
        } else {
            if (wsdlReturnPart != null) {
                QName wsdlReturnTypeQName = wsdlReturnPart.getElement();
                SchemaGlobalElement wsdlSchemaElement = sts.findElement(wsdlReturnTypeQName);
                // Wrapped style requires the result part to reference a global element that the
                // compiled type system knows.
                if (wsdlSchemaElement == null) {
                    throw new IllegalStateException("Operation '" + operationName + "' on service '" + service.getName() + "' references " +
                            "element '" + wsdlReturnTypeQName + "' for its return value, but this element cannot be found.");
                }
                SchemaType wsdlSchemaElementSchemaType = wsdlSchemaElement.getType();
                SchemaProperty[] schemaProperties = wsdlSchemaElementSchemaType.getProperties();
                // Each pass overwrites the name, so the last property wins: properties a, b give
                // "b"; no properties leave the name null unless the wildcard case below applies.
                for (int i = 0; i < schemaProperties.length; i++) {
                    parameterAndReturnValueNames.setBindingReturnName(schemaProperties[i].getName().getLocalPart());
                }
                // a wrapper holding only an element wildcard has no properties; its return value is named "t"
                if (schemaProperties.length == 0 && wsdlSchemaElementSchemaType.hasElementWildcards())
                    parameterAndReturnValueNames.setBindingReturnName("t");
            } else {
                parameterAndReturnValueNames.setBindingReturnName(null);
            }
        }

        // A parameter without a primary part adds no name, so the returned array can be shorter
        // than the method's parameter count.
        Iterator wsdlParameterIterator = wsdlMethod.getParameters();
        while (wsdlParameterIterator.hasNext()) {
            WsdlParameter wsdlParameter = (WsdlParameter) wsdlParameterIterator.next();
            WsdlPart wsdlParameterPart = wsdlParameter.getPrimaryPart();
            if (!isWrapped) {
                if (wsdlParameterPart != null)
                    parameterAndReturnValueNames.addWsdlBindingParameterName(wsdlParameterPart.getName());
            } else {
                if (wsdlParameterPart != null) {
                    QName wsdlParameterTypeQName = wsdlParameterPart.getElement();
                    // A part declared by type rather than element breaks the wrapped convention,
                    // since there is no wrapper element to look into.
                    if (wsdlParameterTypeQName == null) {
                        throw new IllegalStateException("Operation '" + operationName + "' on service '" + service.getName() + "' is being treated " +
                                "as document/literal/wrapped but does not follow the wrapped conventions. No element is specified for its " +
                                "parameter part '" + wsdlParameterPart.getName() + "'");
                    }

                    SchemaGlobalElement wsdlSchemaElement = sts.findElement(wsdlParameterTypeQName);
                    if (wsdlSchemaElement == null) {
                        throw new IllegalStateException("Operation '" + operationName + "' on service '" + service.getName() + "' references " +
                                "element '" + wsdlParameterTypeQName + "' for its parameters, but this element cannot be found.");
                    }
                    SchemaType wsdlSchemaElementSchemaType = wsdlSchemaElement.getType();
                    // with element wildcards, parameter names come from the content model's particles;
                    // each wildcard is named "t", "t2", "t3", ...
                    if (wsdlSchemaElementSchemaType.hasElementWildcards()) {

                        // Content model cases: null (empty content) yields no names; a lone
                        // wildcard or element particle is taken by itself; otherwise the model is
                        // a group and only its direct children are listed.
                        SchemaParticle[] particleChildren;
                        SchemaParticle contentModel = wsdlSchemaElementSchemaType.getContentModel();
                        if (contentModel == null)
                            particleChildren = new SchemaParticle[0];
                        else if (contentModel.getParticleType() == SchemaParticle.WILDCARD ||
                                contentModel.getParticleType() == SchemaParticle.ELEMENT) {
                            particleChildren = new SchemaParticle[]{ contentModel };
                        } else {
                            particleChildren = wsdlSchemaElementSchemaType.getContentModel().getParticleChildren();
                        }
                        // tNum counts wildcards only, so children [wildcard, element x, wildcard]
                        // produce "t", "x", "t2".
                        int tNum = 0;
                        for (int particleChildrenIndex = 0; particleChildrenIndex < particleChildren.length; particleChildrenIndex++) {
                            if (particleChildren[particleChildrenIndex].getParticleType() == SchemaParticle.WILDCARD) {
                                tNum++;
                                String paramName = "t";
                                if (tNum > 1) {
                                    paramName += tNum;
                                }
                                parameterAndReturnValueNames.addWsdlBindingParameterName(paramName);
                            } else {
                                parameterAndReturnValueNames.addWsdlBindingParameterName(particleChildren[particleChildrenIndex].getName().getLocalPart());
                            }
                        }
                    } else {

                        // Without wildcards, one name is added per schema property, in the order
                        // getProperties returns them.
                        SchemaProperty[] schemaProperties = wsdlSchemaElementSchemaType.getProperties();
                        for (int i = 0; i < schemaProperties.length; i++) {
                            parameterAndReturnValueNames.addWsdlBindingParameterName(schemaProperties[i].getName().getLocalPart());
                        }
                    }
                }
            }
        }
        return parameterAndReturnValueNames;
    }


    // Builds the method as seen from the callback side: the operation's output is the input and vice versa.
    public static WsdlMethod getWsdlMethodForCallback(WsdlOperation wsdlOperation) {
        WsdlMethod wsdlMethod = new weblogic.wsee.wsdl.WsdlMethod();

        WsdlMessage input = wsdlOperation.getOutput();
        WsdlMessage output = wsdlOperation.getInput();
        // we need to figure out if there is a missing part in
        // parameterOrder that is really the outPart
        WsdlPart returnPart = null;
        // The name comes from the operation's input message, which is the callback's output, so it
        // is looked up there.
        String returnPartName = findReturnPartForCallback(wsdlOperation);
        if (!StringUtil.isEmpty(returnPartName)) {
            returnPart = output.getPart(returnPartName);
            wsdlMethod.setResultPart(returnPart);
        }

        String parameterOrder = wsdlOperation.getParameterOrder();
        // The parameter-order choice mirrors how a normal operation is mapped, only with the two
        // messages swapped.
        if (StringUtil.isEmpty(parameterOrder)) {
            // if there is no parameterOrder then conservatively
            // take the inParts and the outParts in the order listed
            // in the wsdl.
            fillWithOutParameterOrder(wsdlMethod, input, output, returnPart);
        } else {
            fillWithParameterOrder(wsdlMethod, input, output, returnPart, parameterOrder);
        }
        return wsdlMethod;
    }

    /**
     * Looks for the single part of the operation's input (the callback's output) that is neither
     * listed in parameterOrder nor identical to a same-named part of the operation's output.
     * Example: parameterOrder "a" with input parts a and b and no output yields "b". With two such
     * parts it returns null when there is no parameterOrder, and throws when there is one.
     */
    private static String findReturnPartForCallback(WsdlOperation operation) {
        String order = operation.getParameterOrder();
        HashSet orderSet = new HashSet();
        if (order != null) {
            // Splits on spaces only; runs of spaces count as one separator, but tabs or newlines
            // would stay inside a token.
            StringTokenizer st = new StringTokenizer(order, " ");
            while (st.hasMoreTokens()) {
                orderSet.add(st.nextToken());
            }
        }

        WsdlMessage output = operation.getInput();
        WsdlMessage input = operation.getOutput();
        // Without that message there is nothing to return, so the callback method gets no result
        // part.
        if (output == null) {
            return null;
        }

        String returnPart = null;
        Iterator it = output.getParts();
        while (it.hasNext()) {
            WsdlPart outPart = (WsdlPart) it.next();
            WsdlPart inPart = (input == null) ? null : input.getPart(outPart.getName());
            // A listed part is only excluded when the other message lacks it; a listed part whose
            // same-named counterpart differs in definition still counts as a return candidate.
            if ((inPart == null && orderSet.contains(outPart.getName())) || outPart.equals(inPart)) {
                // the out part is listed in parameterOrder or also exists as an in part, so it can't be the return part
                continue;
            }

            if (returnPart == null) {
                returnPart = outPart.getName();
            } else {
                if (StringUtil.isEmpty(order)) {
                    // if there is no order then it is ambiguous
                    return null;
                }
                throw new IllegalStateException("More than one return outPart found in operation: " + operation + ". " +
                        "Only one outPart name can be missing in the parameterOrder");
            }
        }
        return returnPart;
    }


    /**
     * In parts come first, in message order, each paired with an out part of the same name only if
     * the two are equal. Remaining out parts, except the return part, follow as out-only
     * parameters. Example: input [a, b], output [a' equal to a, c, r] with r as return gives (a,
     * a'), (b, null), (null, c).
     */
    public static void fillWithOutParameterOrder(WsdlMethod wsdlMethod,
                                                 WsdlMessage input,
                                                 WsdlMessage output,
                                                 WsdlPart returnPart) {
        Set<WsdlPart> outputUsedSet = new HashSet<WsdlPart>();
        if (input != null) {
            Iterator inPartIter = input.getParts();
            while (inPartIter.hasNext()) {
                WsdlPart inPart = (WsdlPart) inPartIter.next();
                WsdlPart outPart = null;
                if (output != null) {
                    // check to see if these parts are related in any way
                    // they are only related if they have the same name and the same definition
                    outPart = output.getPart(inPart.getName());
                    if (outPart != null && outPart.equals(inPart)) {
                        outputUsedSet.add(outPart);
                    } else {
                        outPart = null;
                    }
                }
                wsdlMethod.addWsdlParameter(new WsdlParameter(inPart, outPart));
            }
        }

        if (output != null) {
            Iterator outPartIter = output.getParts();
            while (outPartIter.hasNext()) {
                WsdlPart outPart = (WsdlPart) outPartIter.next();
                // returnPart is compared by reference, so it must be the object taken from this
                // same output message, as getWsdlMethodForCallback does.
                if (outPart == returnPart ||
                        outputUsedSet.contains(outPart)) {
                    // out part is the return part or has already been associated with an in part
                    continue;
                }
                wsdlMethod.addWsdlParameter(new WsdlParameter(null, outPart));
            }
        }
    }

    /**
     * Parameters follow parameterOrder exactly, and then every unused out part except the return
     * part is appended. Because the order is kept in a List, a name repeated in parameterOrder
     * produces a repeated parameter.
     */
    public static void fillWithParameterOrder(WsdlMethod wsdlMethod,
                                              WsdlMessage input,
                                              WsdlMessage output,
                                              WsdlPart returnPart,
                                              String parameterOrder) {
        List<String> orderSet = new ArrayList<String>();
        if (parameterOrder != null) {
            StringTokenizer st = new StringTokenizer(parameterOrder, " ");
            while (st.hasMoreTokens()) {
                orderSet.add(st.nextToken());
            }
        }

        Set<WsdlPart> outputUsedSet = new HashSet<WsdlPart>();
        Iterator<String> iterator = orderSet.iterator();
        while (iterator.hasNext()) {
            String partName = iterator.next();
            WsdlPart inPart = (input == null) ? null : input.getPart(partName);
            WsdlPart outPart = null;
            if (output != null) {
                // the out part belongs to this parameter when there is no in part of this name,
                // or when the in part and the out part are the same
                outPart = output.getPart(partName);
                // Cases: out part only gives an out parameter; equal in and out parts give one
                // in/out parameter; differing parts keep only the in part here, and the out part
                // is appended later as its own out-only parameter because it never enters
                // outputUsedSet.
                if ((outPart != null && inPart == null) ||
                        (inPart != null && inPart.equals(outPart))) {
                    outputUsedSet.add(outPart);
                } else {
                    // the part in the output creates a parameter all by itself
                    outPart = null;
                }
            }
            // A name in parameterOrder must exist in at least one of the two messages.
            if (inPart == null && outPart == null) {
                throw new IllegalArgumentException("No In part or out part found for: " + partName +
                        " with Parameter Order = " + parameterOrder);
            }
            wsdlMethod.addWsdlParameter(new WsdlParameter(inPart, outPart));
        }

        if (output != null) {
            Iterator outPartIter = output.getParts();
            while (outPartIter.hasNext()) {
                WsdlPart outPart = (WsdlPart) outPartIter.next();
                if (outPart == returnPart ||
                        outputUsedSet.contains(outPart)) {
                    // out part is the return part or has already been associated with an in part
                    continue;
                }
                wsdlMethod.addWsdlParameter(new WsdlParameter(null, outPart));
            }
        }
    }

    /**
     * Port types are matched by name, not identity, and the first matching port's binding decides;
     * "unknown" is returned when no port uses the port type.
     */
    public static String getBindingTypeForPortType(WsdlService wsdlService, WsdlPortType wsdlPortType) {
        Iterator wsdlPortIterator = wsdlService.getPorts();
        while (wsdlPortIterator.hasNext()) {
            WsdlPort wsdlPort = (WsdlPort) wsdlPortIterator.next();
            WsdlPortType currentPortType = wsdlPort.getPortType();
            if (currentPortType.getName().equals(wsdlPortType.getName())) {
                WsdlBinding wsdlBinding = wsdlPort.getBinding();
                return wsdlBinding.getBindingType();
            }
        }
        // no port of the service uses this port type
        return "unknown";
    }

    /**
     * The first operation whose local name matches wins, so a same-named operation in a later port
     * type is never reached; null is returned when none matches.
     */
    public static WsdlOperation getOperationForMethod(WsdlService service, String operationName) {
        Iterator j = service.getPortTypes();
        while (j.hasNext()) {
            WsdlPortType portType = (WsdlPortType) j.next();
            // Called once per port type, and each call rescans all of the service's ports.
            String bindingType = getBindingTypeForPortType(service, portType);
            if (bindingType.equals("SOAP12") || bindingType.equals("SOAP11")) {
                Iterator i = portType.getOperations();
                while (i.hasNext()) {
                    WsdlOperation operation = (WsdlOperation) i.next();
                    if (operation.getName().getLocalPart().equals(operationName))
                        return operation;
                }
            }
        }
        return null;
    }

    /**
     * Every schema in the WSDL types section is compiled into one type system; with no types
     * section an empty schema array is compiled. Schema errors surface as XmlException from
     * compileXsd.
     */
    public static SchemaTypeSystem schemaTypeSysteForWsdlService(WsdlService service) throws XmlException {
        WsdlDefinitions wsdlDefinitions = service.getDefinitions();
        List<SchemaDocument> schemaDocs = new ArrayList<SchemaDocument>();
        WsdlTypes types = wsdlDefinitions.getTypes();
        if (types != null) {
            SchemaDocument[] sd = types.getSchemaArray();
            for (int i = 0; i < sd.length; i++) {
                schemaDocs.add(sd[i]);
            }
        }
        // Built as Schema[] so the later cast to XmlObject[] is valid through array covariance.
        SchemaDocument.Schema[] tschemas = new SchemaDocument.Schema[schemaDocs.size()];
        int i = 0;
        for (SchemaDocument sd : schemaDocs)
            tschemas[i++] = sd.getSchema();

        // this type loader maps the SOAP-ENC namespace
        SchemaTypeLoader baseTypeLoader = SoapEncSchemaTypeSystem.get();

        XmlOptions xo = new XmlOptions();
        // Lets the compiler fetch schemas referenced by URL through imports or includes, and skips
        // annotations during compilation.
        xo.setCompileDownloadUrls();
        xo.setCompileNoAnnotations();
        return XmlBeans.compileXsd((XmlObject[]) tschemas, baseTypeLoader, xo);
    }
}
