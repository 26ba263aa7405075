package org.apache.beehive.controls.system.jdbc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLData;
import java.sql.SQLException;
import java.util.Calendar;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.beehive.controls.api.bean.ControlInterface;
import org.apache.beehive.controls.api.properties.PropertySet;

/**
 * A control that reaches a database, through a driver or a JNDI data source. Each method of an extension
 * interface runs the statement of its {@link SQL} annotation: {@code {name}} and {@code {name.field}} in
 * the statement are bound parameters taken from the method's arguments, and the result is mapped to the
 * method's return type.
 */
@ControlInterface(defaultBinding = "org.apache.beehive.controls.system.jdbc.JdbcControlImpl")
public interface JdbcControl
{
    /**
     * Null before the resource is acquired and after it is released.
     */
    public Connection getConnection() throws SQLException;

    /** The calendar used for date and time values, or null for the JVM's time zone. */
    public Calendar getDataSourceCalendar();

    /**
     * Used for binding Timestamp, Date and Time parameters and for reading date and time columns;
     * null leaves both to the driver.
     */
    public void setDataSourceCalendar(Calendar cal);

    /** Gives the JNDI context a data source is looked up in: by default the initial context. */
    public static class JndiContextFactory
    {
        /**
         * Made anew on each acquire through its no-arg constructor, so a subclass needs one.
         */
        public javax.naming.Context getContext() throws NamingException
        {
            return new InitialContext();
        }
    }

    public enum HoldabilityType
    {
        /**
         * Never passed to the driver: setHoldability and the holdability override are skipped for
         * it.
         */
        DRIVER_DEFAULT(0),
        HOLD_CURSORS_OVER_COMMIT(ResultSet.HOLD_CURSORS_OVER_COMMIT),
        CLOSE_CURSORS_AT_COMMIT(ResultSet.CLOSE_CURSORS_AT_COMMIT);

        private final int value;

        HoldabilityType(int value) { this.value = value; }

        public int getHoldability() { return value; }
    }

    public enum FetchDirection
    {
        FORWARD(ResultSet.FETCH_FORWARD), REVERSE(ResultSet.FETCH_REVERSE), UNKNOWN(ResultSet.FETCH_UNKNOWN);

        private final int value;

        FetchDirection(int value) { this.value = value; }

        public int getDirection() { return value; }
    }

    public enum ScrollType
    {
        /**
         * Same as FORWARD_ONLY, because prepareStatement is always given a scroll type.
         */
        DRIVER_DEFAULT(ResultSet.TYPE_FORWARD_ONLY),
        FORWARD_ONLY(ResultSet.TYPE_FORWARD_ONLY),
        SCROLL_INSENSITIVE(ResultSet.TYPE_SCROLL_INSENSITIVE),
        SCROLL_SENSITIVE(ResultSet.TYPE_SCROLL_SENSITIVE);

        private final int type;

        ScrollType(int type) { this.type = type; }

        public int getType() { return type; }
    }

    /** The connection comes from the data source bound under jndiName. */
    @PropertySet(prefix = "ConnectionDataSource")
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.TYPE, ElementType.FIELD})
    public @interface ConnectionDataSource
    {
        // Must be bound to a DataSource. When ConnectionDriver is also present, this one wins.
        String jndiName();
        Class<? extends JndiContextFactory> jndiContextFactory() default JndiContextFactory.class;
    }

    /** The connection comes from a driver; properties are given as name=value pairs separated by ';'. */
    @PropertySet(prefix = "ConnectionDriver")
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.TYPE, ElementType.FIELD})
    public @interface ConnectionDriver
    {
        // Empty skips loading, and the driver must then register itself with DriverManager.
        String databaseDriverClass();
        String databaseURL();
        String userName() default "";
        String password() default "";
        // "ssl=true; timeout = 5" gives ssl=true and timeout=5. Pairs without '=' are ignored; a
        // non-empty userName or password replaces the user or password key set here.
        String properties() default "";
    }

    @PropertySet(prefix = "ConnectionOptions")
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.TYPE, ElementType.FIELD})
    public @interface ConnectionOptions
    {
        // Applied only when this annotation is present, and then always set, false included.
        boolean readOnly() default false;
        HoldabilityType resultSetHoldability() default HoldabilityType.DRIVER_DEFAULT;
        TypeMapper[] typeMappers() default {};
    }

    /** Maps a user-defined SQL type to the class that reads it. */
    @PropertySet(prefix = "TypeMapper")
    @Retention(RetentionPolicy.RUNTIME)
    @Target({})
    public @interface TypeMapper
    {
        String UDTName();
        Class<? extends SQLData> mapperClass();
    }

    @PropertySet(prefix = "SQL")
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface SQL
    {
        String statement();
        /** The most rows an array return holds. */
        int arrayMaxLength() default 1024;
        /** The most rows read; 0: no limit. */
        int maxRows() default 0;
        /** Each parameter is an array; the statement runs once for each index, as one batch. */
        boolean batchUpdate() default false;
        /**
         * 0 leaves the driver default.
         */
        int fetchSize() default 0;
        /**
         * FORWARD is never set explicitly.
         */
        FetchDirection fetchDirection() default FetchDirection.FORWARD;
        /** Returns the generated keys instead of the update count. */
        boolean getGeneratedKeys() default false;
        /**
         * Names win over indexes; with neither, the driver chooses the keys.
         */
        String[] generatedKeyColumnNames() default {};
        int[] generatedKeyColumnIndexes() default {};
        /**
         * Not applied when getGeneratedKeys is set; the scroll type is not applied either.
         */
        HoldabilityType resultSetHoldabilityOverride() default HoldabilityType.DRIVER_DEFAULT;
        /**
         * Used only for columns read as Object, as in Map rows.
         */
        TypeMapper[] typeMappersOverride() default {};
        /** The type of each element of an Iterator return. */
        Class iteratorElementType() default void.class;
        /** A ResultSetMapper subclass that makes the return value; void: the control's own mapping. */
        Class resultSetMapper() default void.class;
        ScrollType scrollableResultSet() default ScrollType.DRIVER_DEFAULT;
    }
}
