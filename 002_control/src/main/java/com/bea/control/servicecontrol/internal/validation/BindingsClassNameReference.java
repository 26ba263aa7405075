package com.bea.control.servicecontrol.internal.validation;

import javax.xml.namespace.QName;

import weblogic.wsee.wsdl.WsdlDefinitions;

/**
 * The class names that the complex types of a WSDL bind to.
 */
class BindingsClassNameReference
{
    private final WsdlDefinitions definitions;

    BindingsClassNameReference(WsdlDefinitions definitions)
    {
        this.definitions = definitions;
    }

    String findClassName(QName type, short dataSourceType, QName serviceName, boolean throwIfMissing) throws BindingsCheckException
    {
        throw new BindingsCheckException("UnsupportedYet", "not yet joined");
    }

    String[] getTypeNamesForService(short dataSourceType, boolean includeSimple, QName serviceName) throws BindingsCheckException
    {
        throw new BindingsCheckException("UnsupportedYet", "not yet joined");
    }
}
