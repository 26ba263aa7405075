package org.apache.beehive.controls.system.jdbc;

import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;

import org.apache.beehive.controls.api.context.ControlBeanContext;

/**
 * Makes the return value of an {@link JdbcControl.SQL} method from its result set, in place of the
 * control's own mapping; named by {@code resultSetMapper}.
 */
public abstract class ResultSetMapper
{
    /**
     * The returned object becomes the method's result, so it must be castable to that method's
     * declared return type.
     */
    public abstract Object mapToResultType(ControlBeanContext context, Method method, ResultSet resultSet, Calendar cal)
        throws SQLException;
}
