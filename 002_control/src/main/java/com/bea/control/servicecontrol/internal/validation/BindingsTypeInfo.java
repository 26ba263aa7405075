package com.bea.control.servicecontrol.internal.validation;

import java.util.ArrayList;
import java.util.List;
import javax.xml.namespace.QName;

/**
 * A complex type a service needs: its schema name, the class it binds to, and the jars found to hold it.
 */
public class BindingsTypeInfo
{
    /**
     * Not final: the schema name can be replaced after construction.
     */
    private QName qname;
    private final String className;
    private final short dataSourceType;
    /**
     * Every source added is kept, in order, duplicates included.
     */
    private final List<BindingsDataSource> foundIn = new ArrayList<BindingsDataSource>();

    public BindingsTypeInfo(QName qname, String className, short dataSourceType)
    {
        this.qname = qname;
        this.className = className;
        this.dataSourceType = dataSourceType;
    }

    public QName getQName()
    {
        return qname;
    }

    public void setQName(QName qname)
    {
        this.qname = qname;
    }

    public String getClassName()
    {
        return className;
    }

    public void addFoundIn(BindingsDataSource source)
    {
        foundIn.add(source);
    }

    /**
     * Returns a new array each time; changing it does not change the list.
     */
    public BindingsDataSource[] getContainingBindingsDataSources()
    {
        return foundIn.toArray(new BindingsDataSource[foundIn.size()]);
    }
}
