/*
 * Implements the JDBC control. onAcquire opens one connection: from a JNDI data source when
 * @ConnectionDataSource is present, otherwise from DriverManager with @ConnectionDriver, and then
 * applies @ConnectionOptions. onRelease closes it. invoke rewrites each {ref} of the method's SQL
 * to ?, prepares the statement and binds the arguments through bind and member. It then runs the
 * statement as a batch or once and maps the outcome, whether an update count, generated keys or a
 * result set, through readRows, setMember and column into the method's return type. The calendar
 * set through setDataSourceCalendar is shared by binding and reading of date and time values.
 */
package org.apache.beehive.controls.system.jdbc;

import java.io.Serializable;
import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.apache.beehive.controls.api.ControlException;
import org.apache.beehive.controls.api.bean.ControlImplementation;
import org.apache.beehive.controls.api.bean.Extensible;
import org.apache.beehive.controls.api.context.Context;
import org.apache.beehive.controls.api.context.ControlBeanContext;
import org.apache.beehive.controls.api.context.ResourceContext;

/**
 * Gets the connection on acquire and closes it on release; runs the SQL of each extension method.
 */
@ControlImplementation
public class JdbcControlImpl implements JdbcControl, Extensible, Serializable
{
    /**
     * Matches {name} and dotted {a.b.c}, each part starting with a letter or underscore. For
     * example, "where id = {id} and n = {o.name}" gives refs [id, o.name] and "where id = ? and n
     * = ?"; other braces are left untouched.
     */
    private static final Pattern PARAMETER = Pattern.compile("\\{([A-Za-z_]\\w*(?:\\.[A-Za-z_]\\w*)*)\\}");

    @Context
    ControlBeanContext context;

    @Context
    ResourceContext resourceContext;

    /**
     * The connection is not serialized; it is null until onAcquire and after onRelease. The
     * calendar is kept with the control.
     */
    private transient Connection connection;
    private Calendar calendar;

    public void onAcquire()
    {
        ConnectionDataSource ds = context.getControlPropertySet(ConnectionDataSource.class);
        ConnectionDriver driver = context.getControlPropertySet(ConnectionDriver.class);
        try {
            // When both sources are present, the data source is used and @ConnectionDriver is
            // ignored.
            if (ds != null) {
                // The factory class needs a no-argument constructor; the default one returns a new
                // InitialContext.
                JndiContextFactory factory = ds.jndiContextFactory().getDeclaredConstructor().newInstance();
                connection = ((DataSource) factory.getContext().lookup(ds.jndiName())).getConnection();
            } else if (driver != null) {
                // An empty driver class skips loading and relies on a driver already registered
                // with DriverManager. Otherwise the class is loaded and initialized through the
                // control interface's class loader.
                if (driver.databaseDriverClass().length() > 0)
                    Class.forName(driver.databaseDriverClass(), true, context.getControlInterface().getClassLoader());
                Properties props = new Properties();
                // Each pair is split at its first '=' and trimmed, so "a=1; b = x=y" gives a=1 and
                // b=x=y. Pieces without '=', including the single empty piece of "", are skipped.
                for (String pair : driver.properties().split(";"))
                    if (pair.contains("="))
                        props.setProperty(pair.substring(0, pair.indexOf('=')).trim(), pair.substring(pair.indexOf('=') + 1).trim());
                // userName and password are set after the parsed pairs, so they replace any "user"
                // or "password" given there.
                if (driver.userName().length() > 0)
                    props.setProperty("user", driver.userName());
                if (driver.password().length() > 0)
                    props.setProperty("password", driver.password());
                connection = DriverManager.getConnection(driver.databaseURL(), props);
            } else {
                throw new ControlException("No @ConnectionDataSource or @ConnectionDriver on " + context.getControlInterface().getName());
            }
            // Options apply to connections from either source. Once the annotation is present,
            // readOnly is always set, and it defaults to false.
            ConnectionOptions options = context.getControlPropertySet(ConnectionOptions.class);
            if (options != null) {
                connection.setReadOnly(options.readOnly());
                if (options.resultSetHoldability() != HoldabilityType.DRIVER_DEFAULT)
                    connection.setHoldability(options.resultSetHoldability().getHoldability());
                if (options.typeMappers().length > 0)
                    connection.setTypeMap(typeMap(options.typeMappers()));
            }
        } catch (ClassNotFoundException e) {
            // Only the driver branch calls Class.forName, so driver is non-null here.
            throw new ControlException("Database driver class not found: " + driver.databaseDriverClass(), e);
        } catch (ControlException e) {
            // Rethrown as it is so the message naming the interface is not wrapped again by the
            // catch below.
            throw e;
        } catch (Exception e) {
            throw new ControlException("Unable to get a database connection", e);
        }
    }

    public void onRelease()
    {
        try {
            if (connection != null)
                connection.close();
        } catch (SQLException e) {
            throw new ControlException("Unable to close the database connection", e);
        } finally {
            // Cleared even when close fails, so the next onAcquire opens a new connection.
            connection = null;
        }
    }

    /**
     * A later mapper with the same UDTName replaces an earlier one.
     */
    private static Map<String, Class<?>> typeMap(TypeMapper[] mappers)
    {
        Map<String, Class<?>> map = new HashMap<String, Class<?>>();
        for (TypeMapper tm : mappers)
            map.put(tm.UDTName(), tm.mapperClass());
        return map;
    }

    public Connection getConnection() throws SQLException
    {
        return connection;
    }

    public Calendar getDataSourceCalendar()
    {
        return calendar;
    }

    public void setDataSourceCalendar(Calendar cal)
    {
        calendar = cal;
    }

    /**
     * Runs the method's SQL, its {name} and {name.field} bound as parameters, and maps the result to the
     * method's return type.
     */
    public Object invoke(Method method, Object[] args) throws Throwable
    {
        SQL sql = context.getMethodPropertySet(method, SQL.class);
        if (sql == null)
            throw new ControlException("No @SQL on " + method.getName());
        // Parameter names in declaration order; bind matches the first part of each ref against
        // them.
        String[] names = context.getParameterNames(method);
        List<String> refs = new ArrayList<String>();
        Matcher m = PARAMETER.matcher(sql.statement());
        StringBuffer text = new StringBuffer();
        while (m.find()) {
            refs.add(m.group(1));
            // Each match becomes a positional ?; the replacement has no $ or \, so it is inserted
            // literally.
            m.appendReplacement(text, "?");
        }
        m.appendTail(text);

        ScrollType scroll = sql.scrollableResultSet();
        PreparedStatement ps;
        // Generated key columns are chosen by name first, then by index, else the driver picks
        // them. This branch applies neither scroll type nor holdability.
        if (sql.getGeneratedKeys())
            ps = sql.generatedKeyColumnNames().length > 0 ? connection.prepareStatement(text.toString(), sql.generatedKeyColumnNames())
                : sql.generatedKeyColumnIndexes().length > 0 ? connection.prepareStatement(text.toString(), sql.generatedKeyColumnIndexes())
                : connection.prepareStatement(text.toString(), Statement.RETURN_GENERATED_KEYS);
        else if (sql.resultSetHoldabilityOverride() != HoldabilityType.DRIVER_DEFAULT)
            ps = connection.prepareStatement(text.toString(), scroll.getType(), ResultSet.CONCUR_READ_ONLY,
                sql.resultSetHoldabilityOverride().getHoldability());
        else
            ps = connection.prepareStatement(text.toString(), scroll.getType(), ResultSet.CONCUR_READ_ONLY);
        // Set when the result set leaves this method, because closing the statement would close
        // that result set too.
        boolean keepOpen = false;
        try {
            // Zero values and FORWARD leave the driver's defaults in place.
            if (sql.maxRows() > 0)
                ps.setMaxRows(sql.maxRows());
            if (sql.fetchSize() > 0)
                ps.setFetchSize(sql.fetchSize());
            if (sql.fetchDirection() != FetchDirection.FORWARD)
                ps.setFetchDirection(sql.fetchDirection().getDirection());

            Class<?> rt = method.getReturnType();
            if (sql.batchUpdate()) {
                // The batch size is the length of the first argument, and every array argument is
                // read at the same index. For example, ([1,2,3], ["a","b","c"]) adds three rows. A
                // method with no arguments runs an empty batch.
                int rows = args.length == 0 ? 0 : Array.getLength(args[0]);
                for (int i = 0; i < rows; i++) {
                    bind(ps, method, refs, names, args, i);
                    ps.addBatch();
                }
                int[] counts = ps.executeBatch();
                // Returns one update count per batch row, or null for a void method.
                return rt == void.class ? null : counts;
            }
            // Row -1 binds whole arguments instead of array elements.
            bind(ps, method, refs, names, args, -1);
            ResultSet rs;
            if (ps.execute())
                rs = ps.getResultSet();
            else if (sql.getGeneratedKeys())
                rs = ps.getGeneratedKeys();
            else
                return rt == void.class ? null : rt == boolean.class || rt == Boolean.class ? ps.getUpdateCount() > 0 : ps.getUpdateCount();

            // The method's type mappers are passed only to columns read as Object, through
            // getObject with that map.
            Map<String, Class<?>> typeMap = sql.typeMappersOverride().length > 0 ? typeMap(sql.typeMappersOverride()) : null;
            // The mapper receives the live result set and decides its lifetime, so the statement
            // is left open.
            if (sql.resultSetMapper() != void.class) {
                keepOpen = true;
                return ((ResultSetMapper) sql.resultSetMapper().getDeclaredConstructor().newInstance())
                    .mapToResultType(context, method, rs, calendar);
            }
            // A ResultSet return hands the caller both the result set and, through it, its
            // statement to close.
            if (ResultSet.class.isAssignableFrom(rt)) {
                keepOpen = true;
                return rs;
            }
            // A void method that ran a query discards the rows; the statement is still closed
            // below.
            if (rt == void.class)
                return null;
            // Array returns, except byte[] (which is read as a single column value), get one
            // element per row, up to arrayMaxLength (1024 by default); further rows are not read.
            if (rt.isArray() && rt != byte[].class) {
                List<Object> rows = readRows(rs, rt.getComponentType(), typeMap, sql.arrayMaxLength());
                Object array = Array.newInstance(rt.getComponentType(), rows.size());
                for (int i = 0; i < rows.size(); i++)
                    Array.set(array, i, rows.get(i));
                return array;
            }
            if (rt == Iterator.class) {
                if (sql.iteratorElementType() == void.class)
                    throw new ControlException("No iteratorElementType for the Iterator of " + method.getName());
                // All rows are read into a list at once, and the result set is closed before the
                // iterator is returned.
                return readRows(rs, sql.iteratorElementType(), typeMap, Integer.MAX_VALUE).iterator();
            }
            // Any other return type takes the first row only, or null when there is none.
            List<Object> first = readRows(rs, rt, typeMap, 1);
            return first.isEmpty() ? null : first.get(0);
        } finally {
            // Closing the statement also closes its result set.
            if (!keepOpen)
                ps.close();
        }
    }

    /** Binds each {ref} of the statement; in a batch, row picks the element of each array argument. */
    private void bind(PreparedStatement ps, Method method, List<String> refs, String[] names, Object[] args, int row)
        throws Exception
    {
        // Refs are bound by position, so the i-th {ref} is parameter i+1, and a name used twice is
        // bound twice.
        for (int i = 0; i < refs.size(); i++) {
            String[] path = refs.get(i).split("\\.");
            int arg = 0;
            while (arg < names.length && !names[arg].equals(path[0]))
                arg++;
            if (arg == names.length)
                throw new ControlException("The SQL of " + method.getName() + " names {" + refs.get(i)
                    + "}, which matches no parameter of the method");
            // In a batch, the argument is an array and row picks its element.
            Object value = row < 0 ? args[arg] : Array.get(args[arg], row);
            // Each further part reads a member of the previous value. For example,
            // {o.address.city} is member(member(o, "address"), "city"), and a null along the way
            // gives null.
            for (int p = 1; p < path.length; p++)
                value = member(value, path[p]);
            // The calendar is used only for the three java.sql date and time types; a plain
            // java.util.Date goes through setObject.
            if (calendar != null && value instanceof java.sql.Timestamp)
                ps.setTimestamp(i + 1, (java.sql.Timestamp) value, calendar);
            else if (calendar != null && value instanceof java.sql.Date)
                ps.setDate(i + 1, (java.sql.Date) value, calendar);
            else if (calendar != null && value instanceof java.sql.Time)
                ps.setTime(i + 1, (java.sql.Time) value, calendar);
            else
                ps.setObject(i + 1, value);
        }
    }

    /** A field of a value: a Map's entry, a getter's result or a public field. */
    private static Object member(Object value, String name) throws Exception
    {
        if (value == null)
            return null;
        if (value instanceof Map)
            return ((Map<?, ?>) value).get(name);
        // "name" matches the first public no-argument getName or isName in getMethods order;
        // failing that, a public field is read, and getField throws NoSuchFieldException when none
        // exists.
        String cap = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method g : value.getClass().getMethods())
            if (g.getParameterCount() == 0 && (g.getName().equals("get" + cap) || g.getName().equals("is" + cap)))
                return g.invoke(value);
        return value.getClass().getField(name).get(value);
    }

    /** Up to max rows, each as one value (a one-column java.* type), a Map, or an object whose fields or setters take the columns. */
    private List<Object> readRows(ResultSet rs, Class<?> type, Map<String, Class<?>> typeMap, int max) throws Exception
    {
        List<Object> rows = new ArrayList<Object>();
        ResultSetMetaData md = rs.getMetaData();
        // Primitives, arrays and java.* types other than Map, such as String, Integer or
        // BigDecimal, take column 1 only. Map types get all columns, and any other type is built
        // with its no-argument constructor and filled column by column.
        boolean isValue = type.isPrimitive() || type.isArray() || type.getName().startsWith("java.") && !Map.class.isAssignableFrom(type);
        try {
            // The size is checked before next, so no row past max is consumed; max 1 reads only
            // the first row.
            while (rows.size() < max && rs.next()) {
                if (isValue) {
                    rows.add(column(rs, 1, type, typeMap));
                    continue;
                }
                if (Map.class.isAssignableFrom(type)) {
                    // Case-insensitive keys let "ID" and "id" reach the same entry; columns are
                    // keyed by label, and a repeated label keeps the last value.
                    Map<String, Object> row = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
                    for (int c = 1; c <= md.getColumnCount(); c++)
                        row.put(md.getColumnLabel(c), column(rs, c, Object.class, typeMap));
                    rows.add(row);
                    continue;
                }
                Object row = type.getDeclaredConstructor().newInstance();
                for (int c = 1; c <= md.getColumnCount(); c++)
                    setMember(rs, c, row, md.getColumnLabel(c), typeMap);
                rows.add(row);
            }
        } finally {
            // The result set is closed however the loop ends.
            rs.close();
        }
        return rows;
    }

    private void setMember(ResultSet rs, int c, Object row, String column, Map<String, Class<?>> typeMap) throws Exception
    {
        for (Method s : row.getClass().getMethods()) {
            // The setter name is compared without case, so the label NAME matches setName; setters
            // are tried before public fields, and a column matching neither is skipped.
            if (s.getParameterCount() == 1 && s.getName().equalsIgnoreCase("set" + column)) {
                s.invoke(row, column(rs, c, s.getParameterTypes()[0], typeMap));
                return;
            }
        }
        for (Field f : row.getClass().getFields()) {
            if (f.getName().equalsIgnoreCase(column)) {
                Object value = column(rs, c, f.getType(), typeMap);
                // An SQL NULL for a primitive field leaves the field unchanged, since Field.set
                // cannot store null in a primitive.
                if (value != null || !f.getType().isPrimitive())
                    f.set(row, value);
                return;
            }
        }
    }

    /** One column as the type, date and time values read in the data-source calendar. */
    private Object column(ResultSet rs, int c, Class<?> type, Map<String, Class<?>> typeMap) throws SQLException
    {
        // Primitives become their boxes, so int is read as Integer. A java.util.Date is read as a
        // Timestamp, which is a subclass of it.
        Class<?> t = MethodType.methodType(type).wrap().returnType();
        if (t == java.sql.Timestamp.class || t == java.util.Date.class)
            return calendar != null ? rs.getTimestamp(c, calendar) : rs.getTimestamp(c);
        if (t == java.sql.Date.class)
            return calendar != null ? rs.getDate(c, calendar) : rs.getDate(c);
        if (t == java.sql.Time.class)
            return calendar != null ? rs.getTime(c, calendar) : rs.getTime(c);
        // Object columns use the driver's own mapping, with the method's type map when one was
        // given.
        if (t == Object.class)
            return typeMap != null ? rs.getObject(c, typeMap) : rs.getObject(c);
        return rs.getObject(c, t);
    }

    private static final long serialVersionUID = 1L;
}
