/*
 * Wraps a JdbcControl implementation in a ControlBean so that each call to it passes through the
 * runtime's invocation hooks, and exposes the control's annotation-backed properties as getters
 * and setters. Each of the three operation methods gets its target from ensureControl, calls
 * preInvoke with a Method handle that the static initializer resolved once, forwards the call,
 * then always calls postInvoke with the result or the throwable. Each property accessor reads or
 * writes one value through a PropertyKey that names an annotation type and one of its members. Two
 * static maps are shared by every instance: methodParamMap gives parameter names for the three
 * operations, and annotCache is handed back by getPropertyMapCache.
 */
package org.apache.beehive.controls.system.jdbc;

import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.sql.SQLData;
import java.util.HashMap;
import java.util.Map;

import org.apache.beehive.controls.api.context.ControlBeanContext;
import org.apache.beehive.controls.api.properties.BaseProperties;
import org.apache.beehive.controls.api.properties.PropertyKey;
import org.apache.beehive.controls.api.properties.PropertyMap;
import org.apache.beehive.controls.runtime.bean.ControlBean;

/**
 * Implementation bean for JdbcControl.
 */
public class JdbcControlBean
        extends ControlBean
        implements JdbcControl {

    /**
     * Filled only by the static initializer below, with one entry for each wrapped JdbcControl
     * method. Each value lists the method's parameter names in declaration order, so a method with
     * no parameters maps to an empty array rather than being absent.
     */
    static HashMap<Method, String[]> methodParamMap =
            new HashMap<Method, String[]>();

    /**
     * Method handles from JdbcControl. They are passed to preInvoke and postInvoke so the hooks
     * know which operation is running, and they also serve as keys into methodParamMap.
     */
    static final Method getDataSourceCalendarMethod;

    static final Method getConnectionMethod;

    static final Method setDataSourceCalendarMethod;


    static {
        // Every lookup goes by exact name and parameter types on the JdbcControl interface. Any
        // mismatch throws NoSuchMethodException, which the catch below turns into a failure of
        // class loading.
        try {
            getDataSourceCalendarMethod =
                    JdbcControl.class.getMethod(
                            "getDataSourceCalendar"
                    );
            // An empty array is stored on purpose: getParameterNames then finds the key and
            // returns no names instead of falling through to the superclass lookup.
            methodParamMap.put(
                    getDataSourceCalendarMethod, new String[]{}
            );

            getConnectionMethod =
                    JdbcControl.class.getMethod(
                            "getConnection"
                    );
            methodParamMap.put(
                    getConnectionMethod, new String[]{}
            );

            // The lookup must pass Calendar.class, because getMethod matches the parameter list;
            // the name "cal" stored with it matches the wrapper's parameter below.
            setDataSourceCalendarMethod =
                    JdbcControl.class.getMethod(
                            "setDataSourceCalendar",
                            java.util.Calendar.class
                    );
            methodParamMap.put(
                    setDataSourceCalendarMethod, new String[]{"cal"}
            );
        } catch ( NoSuchMethodException nsme ) {
            // Throwing from a static initializer fails class initialization, so every later
            // attempt to use JdbcControlBean in the same class loader gets NoClassDefFoundError
            // instead of running with a null Method handle.
            throw new ExceptionInInitializerError( nsme );
        }

    }

    ;

    /**
     * Each PropertyKey pairs an annotation type with one member name, and getControlProperty and
     * setControlProperty use it to locate the value. This key comes from BaseProperties rather
     * than from JdbcControl.
     */
    public static final PropertyKey ControlImplementationKey =
            new PropertyKey( BaseProperties.class, "controlImplementation" );

    /**
     * Keys for the ConnectionDataSource annotation: the JNDI name of the data source and the class
     * of the JNDI context factory.
     */
    public static final PropertyKey ConnectionDataSourceJndiNameKey =
            new PropertyKey( JdbcControl.ConnectionDataSource.class, "jndiName" );

    public static final PropertyKey ConnectionDataSourceJndiContextFactoryKey =
            new PropertyKey( JdbcControl.ConnectionDataSource.class, "jndiContextFactory" );

    /**
     * Keys for the ConnectionDriver annotation, which describe a connection made through a driver
     * class and URL, with optional credentials and a properties string.
     */
    public static final PropertyKey ConnectionDriverDatabaseDriverClassKey =
            new PropertyKey( JdbcControl.ConnectionDriver.class, "databaseDriverClass" );

    public static final PropertyKey ConnectionDriverDatabaseURLKey =
            new PropertyKey( JdbcControl.ConnectionDriver.class, "databaseURL" );

    public static final PropertyKey ConnectionDriverUserNameKey =
            new PropertyKey( JdbcControl.ConnectionDriver.class, "userName" );

    public static final PropertyKey ConnectionDriverPasswordKey =
            new PropertyKey( JdbcControl.ConnectionDriver.class, "password" );

    public static final PropertyKey ConnectionDriverPropertiesKey =
            new PropertyKey( JdbcControl.ConnectionDriver.class, "properties" );

    /**
     * Keys for ConnectionOptions, which hold settings for the connection as a whole: read-only
     * mode, result set holdability and type mappers.
     */
    public static final PropertyKey ConnectionOptionsReadOnlyKey =
            new PropertyKey( JdbcControl.ConnectionOptions.class, "readOnly" );

    public static final PropertyKey ConnectionOptionsResultSetHoldabilityKey =
            new PropertyKey( JdbcControl.ConnectionOptions.class, "resultSetHoldability" );

    public static final PropertyKey ConnectionOptionsTypeMappersKey =
            new PropertyKey( JdbcControl.ConnectionOptions.class, "typeMappers" );

    /**
     * Keys for a single TypeMapper entry: the user-defined SQL type name and the SQLData class
     * that maps it.
     */
    public static final PropertyKey TypeMapperUDTNameKey =
            new PropertyKey( JdbcControl.TypeMapper.class, "UDTName" );

    public static final PropertyKey TypeMapperMapperClassKey =
            new PropertyKey( JdbcControl.TypeMapper.class, "mapperClass" );

    /**
     * Keys for the SQL annotation placed on each query method: the statement text plus the options
     * that shape how the statement runs and how its results map.
     */
    public static final PropertyKey SQLStatementKey =
            new PropertyKey( JdbcControl.SQL.class, "statement" );

    public static final PropertyKey SQLArrayMaxLengthKey =
            new PropertyKey( JdbcControl.SQL.class, "arrayMaxLength" );

    public static final PropertyKey SQLMaxRowsKey =
            new PropertyKey( JdbcControl.SQL.class, "maxRows" );

    public static final PropertyKey SQLBatchUpdateKey =
            new PropertyKey( JdbcControl.SQL.class, "batchUpdate" );

    public static final PropertyKey SQLFetchSizeKey =
            new PropertyKey( JdbcControl.SQL.class, "fetchSize" );

    public static final PropertyKey SQLFetchDirectionKey =
            new PropertyKey( JdbcControl.SQL.class, "fetchDirection" );

    public static final PropertyKey SQLGetGeneratedKeysKey =
            new PropertyKey( JdbcControl.SQL.class, "getGeneratedKeys" );

    public static final PropertyKey SQLGeneratedKeyColumnNamesKey =
            new PropertyKey( JdbcControl.SQL.class, "generatedKeyColumnNames" );

    public static final PropertyKey SQLGeneratedKeyColumnIndexesKey =
            new PropertyKey( JdbcControl.SQL.class, "generatedKeyColumnIndexes" );

    public static final PropertyKey SQLResultSetHoldabilityOverrideKey =
            new PropertyKey( JdbcControl.SQL.class, "resultSetHoldabilityOverride" );

    public static final PropertyKey SQLTypeMappersOverrideKey =
            new PropertyKey( JdbcControl.SQL.class, "typeMappersOverride" );

    public static final PropertyKey SQLIteratorElementTypeKey =
            new PropertyKey( JdbcControl.SQL.class, "iteratorElementType" );

    public static final PropertyKey SQLResultSetMapperKey =
            new PropertyKey( JdbcControl.SQL.class, "resultSetMapper" );

    public static final PropertyKey SQLScrollableResultSetKey =
            new PropertyKey( JdbcControl.SQL.class, "scrollableResultSet" );

    /**
     * Static, so every JdbcControlBean instance returns the same map from getPropertyMapCache;
     * anything the runtime stores there under a Class key is seen by all instances.
     */
    private static HashMap<Class, Map> annotCache = new HashMap<Class, Map>();

    private static final long serialVersionUID = 1L;

    /**
     * Cover method for ControlBean constructor.
     *
     * @param beanContext control's bean context
     * @param controlID   control id
     * @param properties  initial control properties
     */
    public JdbcControlBean( ControlBeanContext beanContext, String controlID, PropertyMap properties ) {
        // Passes JdbcControl.class as the control interface; subclasses that extend another
        // control interface use the protected constructor instead.
        this( beanContext, controlID, properties, JdbcControl.class );
    }

    /**
     * default constructor.
     */
    public JdbcControlBean() {
        // Delegates with null context, id and properties, so a bean made this way has none of the
        // three set at construction.
        this( null, null, null );
    }

    /**
     * Constructor for ControlBeans which are extending other control interfaces.
     *
     * @param beanContext  control's bean context
     * @param controlID    control id
     * @param properties   initial control properties
     * @param controlClass control interface class
     */
    protected JdbcControlBean( ControlBeanContext beanContext, String controlID, PropertyMap properties, Class controlClass ) {
        // Lets subclasses supply their own control interface while reusing the invocation wrappers
        // and property keys defined here.
        super( beanContext, controlID, properties, controlClass );
    }

    /**
     * Returns parameter names for control method.
     *
     * @param m control method
     * @return String array of names of the parameters
     */
    @Override
    protected String[] getParameterNames( Method m ) {
        // Only the three wrapped methods are answered from the local map. Any other method, for
        // example one declared on an extending interface, is handed to the superclass lookup.
        if ( methodParamMap.containsKey( m ) ) {
            return methodParamMap.get( m );
        }
        return super.getParameterNames( m );
    }

    public java.util.Calendar getDataSourceCalendar() {

        // The same array object goes to both preInvoke and postInvoke, so both hooks see one
        // argument list; here it is empty.
        Object[] argArray = new Object[]{};
        Throwable thrown = null;
        // ensureControl runs before the try block, so if it throws, neither preInvoke nor
        // postInvoke is called for this invocation.
        JdbcControl target = (JdbcControl) ensureControl();
        // Starts as null so that postInvoke receives null as the result whenever preInvoke or the
        // target throws before an assignment.
        java.util.Calendar retval = null;

        try {

            // Runs before the target call; if it throws, the catch records that throwable and
            // postInvoke still runs in the finally block.
            preInvoke( getDataSourceCalendarMethod, argArray );

            retval =
                    target.getDataSourceCalendar(
                    );

        } catch ( Throwable t ) {

            // Recorded before rethrowing so that the finally block can pass the failure to
            // postInvoke; on success it stays null.
            thrown = t;
            // Errors and RuntimeExceptions propagate unchanged. This method declares no checked
            // exceptions, so anything else must be wrapped before it can be thrown.
            if ( t instanceof Error ) {
                throw (Error) t;
            }
            if ( t instanceof RuntimeException ) {
                throw (RuntimeException) t;
            }

            // Any checked throwable, for example one that reaches this point from preInvoke, is
            // wrapped; callers can get the original back with getCause.
            throw new UndeclaredThrowableException( t );

        }
        finally {
            // The finally block runs on both the normal path and the throwing path. On success
            // postInvoke gets the Calendar and a null throwable; on failure it gets null and the
            // throwable.
            Object rv =

                    retval
            ;
            postInvoke( getDataSourceCalendarMethod, argArray, rv, thrown );
        }
        return

                retval
        ;
    }

    /**
     * Same bracket as getDataSourceCalendar, except that SQLException is declared and is therefore
     * passed through rather than wrapped.
     */
    public java.sql.Connection getConnection() throws java.sql.SQLException {

        Object[] argArray = new Object[]{};
        Throwable thrown = null;
        JdbcControl target = (JdbcControl) ensureControl();
        java.sql.Connection retval = null;

        try {

            preInvoke( getConnectionMethod, argArray );

            retval =
                    target.getConnection(
                    );

        } catch ( Throwable t ) {

            thrown = t;
            if ( t instanceof Error ) {
                throw (Error) t;
            }
            if ( t instanceof RuntimeException ) {
                throw (RuntimeException) t;
            }
            // Checked after the two unchecked types, so a SQLException from the target reaches the
            // caller as itself, while other checked throwables still become
            // UndeclaredThrowableException.
            if ( t instanceof java.sql.SQLException ) {
                throw (java.sql.SQLException) t;
            }

            throw new UndeclaredThrowableException( t );

        }
        finally {
            Object rv =

                    retval
            ;
            postInvoke( getConnectionMethod, argArray, rv, thrown );
        }
        return

                retval
        ;
    }

    public void setDataSourceCalendar( java.util.Calendar cal ) {

        // The argument is placed in the array so that both hooks can see the calendar being set.
        Object[] argArray = new Object[]{cal};
        Throwable thrown = null;
        JdbcControl target = (JdbcControl) ensureControl();

        try {

            preInvoke( setDataSourceCalendarMethod, argArray );

            target.setDataSourceCalendar(
                    cal
            );

        } catch ( Throwable t ) {

            thrown = t;
            if ( t instanceof Error ) {
                throw (Error) t;
            }
            if ( t instanceof RuntimeException ) {
                throw (RuntimeException) t;
            }

            throw new UndeclaredThrowableException( t );

        }
        finally {
            // The method returns void, so postInvoke always receives null as the result, whether
            // or not the call succeeded.
            Object rv =

                    null
            ;

            postInvoke( setDataSourceCalendarMethod, argArray, rv, thrown );
        }
    }

    /**
     * Setters are synchronized on the bean and getters are not. Each setter stores its value under
     * the matching key with setControlProperty and returns nothing.
     */
    public synchronized void setControlImplementation( java.lang.String value ) {
        setControlProperty(
                ControlImplementationKey,
                value
        );
    }

    public java.lang.String getControlImplementation() {
        // The cast matches the type of the annotation member; a value stored under this key with
        // another type would fail here with ClassCastException.
        return (java.lang.String) getControlProperty(
                ControlImplementationKey
        );
    }

    public synchronized void setConnectionDataSourceJndiName( java.lang.String value ) {
        setControlProperty(
                ConnectionDataSourceJndiNameKey,
                value
        );
    }

    public java.lang.String getConnectionDataSourceJndiName() {
        return (java.lang.String) getControlProperty(
                ConnectionDataSourceJndiNameKey
        );
    }

    /**
     * Stores the Class object itself; the bounded type guarantees, at compile time, that it names
     * a JndiContextFactory subtype.
     */
    public synchronized void setConnectionDataSourceJndiContextFactory( java.lang.Class<? extends JndiContextFactory> value ) {
        setControlProperty(
                ConnectionDataSourceJndiContextFactoryKey,
                value
        );
    }

    public java.lang.Class<? extends JndiContextFactory> getConnectionDataSourceJndiContextFactory() {
        // An unchecked cast, because generic type arguments are erased at run time, so only the
        // raw Class type is checked here.
        return (java.lang.Class<? extends JndiContextFactory>) getControlProperty(
                ConnectionDataSourceJndiContextFactoryKey
        );
    }

    public synchronized void setConnectionDriverDatabaseDriverClass( String value ) {
        setControlProperty(
                ConnectionDriverDatabaseDriverClassKey,
                value
        );
    }

    public String getConnectionDriverDatabaseDriverClass() {
        return (String) getControlProperty(
                ConnectionDriverDatabaseDriverClassKey
        );
    }

    public synchronized void setConnectionDriverDatabaseURL( String value ) {
        setControlProperty(
                ConnectionDriverDatabaseURLKey,
                value
        );
    }

    public String getConnectionDriverDatabaseURL() {
        return (String) getControlProperty(
                ConnectionDriverDatabaseURLKey
        );
    }

    public synchronized void setConnectionDriverUserName( String value ) {
        setControlProperty(
                ConnectionDriverUserNameKey,
                value
        );
    }

    public String getConnectionDriverUserName() {
        return (String) getControlProperty(
                ConnectionDriverUserNameKey
        );
    }

    public synchronized void setConnectionDriverPassword( String value ) {
        setControlProperty(
                ConnectionDriverPasswordKey,
                value
        );
    }

    public String getConnectionDriverPassword() {
        return (String) getControlProperty(
                ConnectionDriverPasswordKey
        );
    }

    public synchronized void setConnectionDriverProperties( String value ) {
        setControlProperty(
                ConnectionDriverPropertiesKey,
                value
        );
    }

    public String getConnectionDriverProperties() {
        return (String) getControlProperty(
                ConnectionDriverPropertiesKey
        );
    }

    /**
     * The primitive is autoboxed to Boolean before it is stored, which is why the matching getter
     * casts to Boolean.
     */
    public synchronized void setConnectionOptionsReadOnly( boolean value ) {
        setControlProperty(
                ConnectionOptionsReadOnlyKey,
                value
        );
    }

    public boolean isConnectionOptionsReadOnly() {
        // Casts to Boolean and then auto-unboxes, so a null stored under this key would raise
        // NullPointerException at the unboxing.
        return (Boolean) getControlProperty(
                ConnectionOptionsReadOnlyKey
        );
    }

    public synchronized void setConnectionOptionsResultSetHoldability( JdbcControl.HoldabilityType value ) {
        setControlProperty(
                ConnectionOptionsResultSetHoldabilityKey,
                value
        );
    }

    public JdbcControl.HoldabilityType getConnectionOptionsResultSetHoldability() {
        return (JdbcControl.HoldabilityType) getControlProperty(
                ConnectionOptionsResultSetHoldabilityKey
        );
    }

    /**
     * Stores the array reference as passed; the getter casts it back to TypeMapper[].
     */
    public synchronized void setConnectionOptionsTypeMappers( JdbcControl.TypeMapper[] value ) {
        setControlProperty(
                ConnectionOptionsTypeMappersKey,
                value
        );
    }

    public JdbcControl.TypeMapper[] getConnectionOptionsTypeMappers() {
        return (JdbcControl.TypeMapper[]) getControlProperty(
                ConnectionOptionsTypeMappersKey
        );
    }

    public synchronized void setTypeMapperUDTName( String value ) {
        setControlProperty(
                TypeMapperUDTNameKey,
                value
        );
    }

    public String getTypeMapperUDTName() {
        return (String) getControlProperty(
                TypeMapperUDTNameKey
        );
    }

    public synchronized void setTypeMapperMapperClass( java.lang.Class<? extends SQLData> value ) {
        setControlProperty(
                TypeMapperMapperClassKey,
                value
        );
    }

    public java.lang.Class<? extends SQLData> getTypeMapperMapperClass() {
        return (java.lang.Class<? extends SQLData>) getControlProperty(
                TypeMapperMapperClassKey
        );
    }

    public synchronized void setSQLStatement( String value ) {
        setControlProperty(
                SQLStatementKey,
                value
        );
    }

    public String getSQLStatement() {
        return (String) getControlProperty(
                SQLStatementKey
        );
    }

    /**
     * The int is autoboxed to Integer for storage, and getSQLArrayMaxLength unboxes it again.
     */
    public synchronized void setSQLArrayMaxLength( int value ) {
        setControlProperty(
                SQLArrayMaxLengthKey,
                value
        );
    }

    public int getSQLArrayMaxLength() {
        // Unboxes an Integer; as with the boolean getters, a null under this key would throw at
        // the unboxing.
        return (Integer) getControlProperty(
                SQLArrayMaxLengthKey
        );
    }

    public synchronized void setSQLMaxRows( int value ) {
        setControlProperty(
                SQLMaxRowsKey,
                value
        );
    }

    public int getSQLMaxRows() {
        return (Integer) getControlProperty(
                SQLMaxRowsKey
        );
    }

    public synchronized void setSQLBatchUpdate( boolean value ) {
        setControlProperty(
                SQLBatchUpdateKey,
                value
        );
    }

    public boolean isSQLBatchUpdate() {
        return (Boolean) getControlProperty(
                SQLBatchUpdateKey
        );
    }

    public synchronized void setSQLFetchSize( int value ) {
        setControlProperty(
                SQLFetchSizeKey,
                value
        );
    }

    public int getSQLFetchSize() {
        return (Integer) getControlProperty(
                SQLFetchSizeKey
        );
    }

    /**
     * Stores the FetchDirection enum constant directly, so the getter can cast it back without any
     * conversion.
     */
    public synchronized void setSQLFetchDirection( JdbcControl.FetchDirection value ) {
        setControlProperty(
                SQLFetchDirectionKey,
                value
        );
    }

    public JdbcControl.FetchDirection getSQLFetchDirection() {
        return (JdbcControl.FetchDirection) getControlProperty(
                SQLFetchDirectionKey
        );
    }

    public synchronized void setSQLGetGeneratedKeys( boolean value ) {
        setControlProperty(
                SQLGetGeneratedKeysKey,
                value
        );
    }

    public boolean isSQLGetGeneratedKeys() {
        return (Boolean) getControlProperty(
                SQLGetGeneratedKeysKey
        );
    }

    /**
     * Column names and column indexes are stored under separate keys, so each getter returns only
     * what was stored under its own key.
     */
    public synchronized void setSQLGeneratedKeyColumnNames( String[] value ) {
        setControlProperty(
                SQLGeneratedKeyColumnNamesKey,
                value
        );
    }

    public String[] getSQLGeneratedKeyColumnNames() {
        return (String[]) getControlProperty(
                SQLGeneratedKeyColumnNamesKey
        );
    }

    public synchronized void setSQLGeneratedKeyColumnIndexes( int[] value ) {
        setControlProperty(
                SQLGeneratedKeyColumnIndexesKey,
                value
        );
    }

    /**
     * Casts to a primitive int array, which matches the array type the setter accepts.
     */
    public int[] getSQLGeneratedKeyColumnIndexes() {
        return (int[]) getControlProperty(
                SQLGeneratedKeyColumnIndexesKey
        );
    }

    /**
     * Stored under an SQL key, apart from the ConnectionOptions holdability key, so each method's
     * setting sits beside the connection-wide one without replacing it.
     */
    public synchronized void setSQLResultSetHoldabilityOverride( JdbcControl.HoldabilityType value ) {
        setControlProperty(
                SQLResultSetHoldabilityOverrideKey,
                value
        );
    }

    public JdbcControl.HoldabilityType getSQLResultSetHoldabilityOverride() {
        return (JdbcControl.HoldabilityType) getControlProperty(
                SQLResultSetHoldabilityOverrideKey
        );
    }

    /**
     * Also kept under an SQL key rather than ConnectionOptionsTypeMappersKey, so the two mapper
     * arrays are stored separately.
     */
    public synchronized void setSQLTypeMappersOverride( JdbcControl.TypeMapper[] value ) {
        setControlProperty(
                SQLTypeMappersOverrideKey,
                value
        );
    }

    public JdbcControl.TypeMapper[] getSQLTypeMappersOverride() {
        return (JdbcControl.TypeMapper[]) getControlProperty(
                SQLTypeMappersOverrideKey
        );
    }

    /**
     * A raw Class, so no bound on the element type is checked at compile time or when the value is
     * stored.
     */
    public synchronized void setSQLIteratorElementType( Class value ) {
        setControlProperty(
                SQLIteratorElementTypeKey,
                value
        );
    }

    public Class getSQLIteratorElementType() {
        return (Class) getControlProperty(
                SQLIteratorElementTypeKey
        );
    }

    public synchronized void setSQLResultSetMapper( Class value ) {
        setControlProperty(
                SQLResultSetMapperKey,
                value
        );
    }

    public Class getSQLResultSetMapper() {
        return (Class) getControlProperty(
                SQLResultSetMapperKey
        );
    }

    public synchronized void setSQLScrollableResultSet( JdbcControl.ScrollType value ) {
        setControlProperty(
                SQLScrollableResultSetKey,
                value
        );
    }

    public JdbcControl.ScrollType getSQLScrollableResultSet() {
        return (JdbcControl.ScrollType) getControlProperty(
                SQLScrollableResultSetKey
        );
    }

    /**
     * Overrides the runtime hook with the shared static map, so every instance uses one cache
     * keyed by Class instead of a cache of its own.
     */
    protected Map getPropertyMapCache() {
        return annotCache;
    }
}
