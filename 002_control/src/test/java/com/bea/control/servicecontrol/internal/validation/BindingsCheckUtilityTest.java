/*
 * Checks how BindingsCheckUtility matches jars of compiled XMLBeans types against the schema types
 * of an order WSDL. Two jars are built once for all tests with the XMLBeans schema compiler: one
 * from every schema in the WSDL and one from a lone schema of items. The tests then ask which jar
 * covers all the WSDL's types and which types the other lacks. They also check how files that are
 * not types jars, and a null WSDL, are handled.
 */
package com.bea.control.servicecontrol.internal.validation;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.impl.tool.Parameters;
import org.apache.xmlbeans.impl.tool.SchemaCompiler;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import weblogic.wsee.wsdl.WsdlFactory;

class BindingsCheckUtilityTest {
    static final QName SERVICE = new QName("urn:orders", "OrderService");
    @TempDir
    static File dir;
    static File fullJar;
    static File itemsJar;

    /** A jar of the XMLBeans types compiled from the schemas of the file. */
    static File compile(String resource, String name) throws Exception {
        File source = new File(BindingsCheckUtilityTest.class.getResource(resource).toURI());
        Parameters p = new Parameters();
        // A .wsdl resource has the schemas in its types section compiled; anything else is taken
        // as a plain schema file.
        if (resource.endsWith(".wsdl"))
            p.setWsdlFiles(source);
        else
            p.setXsdFiles(source);
        p.setName(name);
        p.setSrcDir(new File(dir, name + "/src"));
        p.setClassesDir(new File(dir, name + "/classes"));
        // The XMLBeans jar itself is all the class path given to the compiler.
        p.setClasspath(new File(XmlBeans.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        p.setOutputJar(new File(dir, name + ".jar"));
        p.setQuiet(true);
        assertTrue(SchemaCompiler.compile(p), "the schemas of " + resource + " compile");
        return p.getOutputJar();
    }

    @BeforeAll
    static void jars() throws Exception {
        fullJar = compile("/bindings/Orders.wsdl", "orders");
        itemsJar = compile("/bindings/items.xsd", "items");
    }

    static BindingsCheckUtility check() throws Exception {
        return new BindingsCheckUtility(WsdlFactory.getInstance().parse(
            BindingsCheckUtilityTest.class.getResource("/bindings/Orders.wsdl").toString()), SERVICE);
    }

    @Test
    void theJarHoldingBothTypesMatchesAndTheOtherMissesOne() throws Exception {
        BindingsCheckUtility check = check();
        BindingsDataSource full = check.getBindingsDataSourceIfValid(fullJar);
        BindingsDataSource items = check.getBindingsDataSourceIfValid(itemsJar);
        assertEquals(BindingsDataSource.XMLBEANS_JAR, full.getBindingsDataSourceType());
        Collection<BindingsDataSource> matching = check.findMatchingBindingsDataSources(List.of(full, items));
        assertEquals(List.of(full), List.copyOf(matching));
        // The ternary makes a type list of any length other than two compare against null and
        // fail.
        assertEquals(List.of("orders.Item", "orders.Order"), check.getXmlBeansBindingsTypeInfo().length == 2
            ? java.util.Arrays.stream(check.getXmlBeansBindingsTypeInfo()).map(BindingsTypeInfo::getClassName).sorted().collect(Collectors.toList()) : null);
        // Of the two types the WSDL needs, only orders.Order is missing from the items jar.
        assertEquals(List.of("orders.Order"), items.getMissingTypes().stream().map(BindingsDataSource.TypeData::getClassName).collect(Collectors.toList()));
    }

    @Test
    void whatIsNoTypesJarIsToldApart() throws Exception {
        File notAJar = new File(dir, "plain.jar");
        // Text under a .jar name is not a zip, which raises an error naming the file. A real jar
        // of other classes, such as JUnit's, is simply not a bindings source and gives null.
        Files.writeString(notAJar.toPath(), "no zip");
        BindingsCheckException e = assertThrows(BindingsCheckException.class, () -> check().getBindingsDataSourceIfValid(notAJar));
        assertTrue(e.getMessage().contains("plain.jar"), e.getMessage());
        File junitJar = new File(Test.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        assertNull(check().getBindingsDataSourceIfValid(junitJar), "a jar of neither kind");
        assertThrows(BindingsCheckException.class, () -> new BindingsCheckUtility(null, SERVICE));
    }
}
