/*
 * Tests the JDBC control against an H2 in-memory database, through an extension interface whose
 * SQL annotations cover updates, batches, generated keys and the various return shapes. The
 * hand-written PetsBean sends each interface method to the control implementation's
 * Extensible.invoke. Each test gets a bean from pets(), which creates the table if needed and
 * empties it. Every bean with the default settings shares one named in-memory database, so rows
 * and key sequences persist from one test to the next.
 */
package org.apache.beehive.controls.system.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import javax.naming.InitialContext;

import org.apache.beehive.controls.api.ControlException;
import org.apache.beehive.controls.api.bean.Extensible;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.Test;

class JdbcControlTest {
    public static class Pet {
        public int id;
        public String name;
        /**
         * Only legs has a setter, while id and name are public fields, so selecting into Pet
         * covers both ways of filling a row object.
         */
        private int legs;
        public void setLegs(int legs) { this.legs = legs; }
    }

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its connections close, so the
     * table and its rows last as long as the JVM does.
     */
    @JdbcControl.ConnectionDriver(databaseDriverClass = "org.h2.Driver", databaseURL = "jdbc:h2:mem:pets;DB_CLOSE_DELAY=-1")
    public interface Pets extends JdbcControl {
        /**
         * IF NOT EXISTS lets pets() run this on every bean, even after the table already exists in
         * the shared database.
         */
        @SQL(statement = "CREATE TABLE IF NOT EXISTS pet (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(20), legs INT, born TIMESTAMP)")
        void create();

        @SQL(statement = "DELETE FROM pet")
        int clear();

        @SQL(statement = "INSERT INTO pet (name, legs) VALUES ({name}, {legs})")
        int add(String name, int legs);

        /**
         * {pet.name} and {pet.legs} read entries of the map argument, and the int result is the
         * generated ID key rather than an update count.
         */
        @SQL(statement = "INSERT INTO pet (name, legs) VALUES ({pet.name}, {pet.legs})", getGeneratedKeys = true, generatedKeyColumnNames = "ID")
        int addPet(Map<String, Object> pet);

        /**
         * With batchUpdate the insert runs once for each index, pairing names[i] with legs[i], and
         * the result holds one update count per run.
         */
        @SQL(statement = "INSERT INTO pet (name, legs) VALUES ({names}, {legs})", batchUpdate = true)
        int[] addAll(String[] names, int[] legs);

        /**
         * arrayMaxLength = 2 cuts the result array to at most two rows, however many rows match.
         */
        @SQL(statement = "SELECT id, name, legs FROM pet WHERE legs >= {min} ORDER BY id", arrayMaxLength = 2)
        Pet[] withLegs(int min);

        @SQL(statement = "SELECT id, name, legs FROM pet WHERE name = {name}")
        Pet byName(String name);

        @SQL(statement = "SELECT name, legs FROM pet ORDER BY id")
        Map<String, Object> firstAsMap();

        @SQL(statement = "SELECT name FROM pet ORDER BY id", iteratorElementType = String.class)
        Iterator names();

        @SQL(statement = "SELECT COUNT(*) FROM pet")
        int count();

        @SQL(statement = "UPDATE pet SET born = {born} WHERE name = {name}")
        void setBorn(String name, Timestamp born);

        /**
         * Casting to VARCHAR returns the stored wall-clock text, so the data source calendar plays
         * no part in this read.
         */
        @SQL(statement = "SELECT CAST(born AS VARCHAR) FROM pet WHERE name = {name}")
        String bornText(String name);

        @SQL(statement = "SELECT born FROM pet WHERE name = {name}")
        Timestamp born(String name);

        /**
         * {nickname} matches no parameter name, which aParameterThatMatchesNoArgumentIsReported
         * relies on.
         */
        @SQL(statement = "SELECT * FROM pet WHERE name = {nickname}")
        Pet wrongName(String name);

        @SQL(statement = "SELECT name FROM pet ORDER BY id", scrollableResultSet = ScrollType.SCROLL_INSENSITIVE, maxRows = 2)
        java.sql.ResultSet scroll();

        @SQL(statement = "SELECT name FROM pet ORDER BY id", resultSetMapper = NameList.class)
        String joinedNames();
    }

    /** Maps a result set to its names joined by commas. */
    public static class NameList extends ResultSetMapper {
        /**
         * Replaces the control's own mapping with the first column of every row, joined by commas;
         * for rows a, b, c the result is "a,b,c", and an empty result gives "".
         */
        public Object mapToResultType(org.apache.beehive.controls.api.context.ControlBeanContext context, Method m,
                                      java.sql.ResultSet rs, Calendar cal) throws java.sql.SQLException {
            StringBuilder names = new StringBuilder();
            while (rs.next())
                names.append(names.length() > 0 ? "," : "").append(rs.getString(1));
            return names.toString();
        }
    }

    /** The extension bean, as the framework's generator writes it: each method goes to Extensible.invoke. */
    public static class PetsBean extends JdbcControlBean implements Pets {
        /**
         * Static, so all PetsBean instances share one property map cache through
         * getPropertyMapCache.
         */
        private static final HashMap cache = new HashMap();
        public PetsBean() { super(null, null, null, Pets.class); }
        public void create() { call("create"); }
        public int clear() { return (Integer) call("clear"); }
        public int add(String name, int legs) { return (Integer) call("add", name, legs); }
        public int addPet(Map<String, Object> pet) { return (Integer) call("addPet", pet); }
        public int[] addAll(String[] names, int[] legs) { return (int[]) call("addAll", names, legs); }
        public Pet[] withLegs(int min) { return (Pet[]) call("withLegs", min); }
        public Pet byName(String name) { return (Pet) call("byName", name); }
        public Map<String, Object> firstAsMap() { return (Map<String, Object>) call("firstAsMap"); }
        public Iterator names() { return (Iterator) call("names"); }
        public int count() { return (Integer) call("count"); }
        public void setBorn(String name, Timestamp born) { call("setBorn", name, born); }
        public String bornText(String name) { return (String) call("bornText", name); }
        public Timestamp born(String name) { return (Timestamp) call("born", name); }
        public Pet wrongName(String name) { return (Pet) call("wrongName", name); }
        public java.sql.ResultSet scroll() { return (java.sql.ResultSet) call("scroll"); }
        public String joinedNames() { return (String) call("joinedNames"); }
        protected Map getPropertyMapCache() { return cache; }

        /**
         * Finds the Pets method by name alone and takes the first match, so every method name in
         * Pets must be unique. Runtime exceptions are rethrown unchanged, so tests can assert on
         * their type. Any other Throwable, an Error included, is wrapped in
         * UndeclaredThrowableException.
         */
        private Object call(String name, Object... args) {
            Method m = Arrays.stream(Pets.class.getMethods()).filter(x -> x.getName().equals(name)).findFirst().get();
            Extensible target = (Extensible) ensureControl();
            preInvoke(m, args);
            try {
                return target.invoke(m, args);
            } catch (RuntimeException e) {
                throw e;
            } catch (Throwable t) {
                throw new UndeclaredThrowableException(t);
            }
        }
    }

    /**
     * The table is emptied, but the shared database keeps its auto-increment state, so tests
     * compare keys with each other rather than with fixed values.
     */
    static PetsBean pets() {
        PetsBean bean = new PetsBean();
        bean.create();
        bean.clear();
        return bean;
    }

    @Test
    void aDriverConnectionIsMadeFromTheAnnotation() throws Exception {
        PetsBean bean = pets();
        // The asserted URL leaves out the ;DB_CLOSE_DELAY part of the annotation's URL.
        assertEquals("jdbc:h2:mem:pets", bean.getConnection().getMetaData().getURL());
    }

    @Test
    void aDataSourceBoundInTheContainerGivesTheConnection() throws Exception {
        JdbcDataSource ds = new JdbcDataSource();
        ds.setURL("jdbc:h2:mem:shop;DB_CLOSE_DELAY=-1");
        // new InitialContext() needs a JNDI provider set up for the tests; rebind replaces any
        // earlier binding under jdbc/shop.
        new InitialContext().rebind("jdbc/shop", ds);
        PetsBean bean = new PetsBean();
        // With a JNDI name set, the connection comes from the bound data source; the shop URL in
        // the assertion shows that the annotation's pets driver URL was not used.
        bean.setConnectionDataSourceJndiName("jdbc/shop");
        bean.create();
        assertEquals("jdbc:h2:mem:shop", bean.getConnection().getMetaData().getURL());
    }

    @Test
    void rowsAreSelectedIntoObjectsArraysMapsValuesAndIterators() {
        PetsBean bean = pets();
        assertEquals(1, bean.add("cat", 4));
        bean.add("hen", 2);
        bean.add("dog", 4);
        bean.add("ant", 6);
        // Three rows have four or more legs (cat, dog, ant), but arrayMaxLength keeps only the
        // first two in id order, cat and dog.
        Pet[] fourOrMore = bean.withLegs(4);
        assertEquals(2, fourOrMore.length, "arrayMaxLength caps the array");
        assertEquals("cat", fourOrMore[0].name);
        assertEquals(4, fourOrMore[0].legs);
        assertEquals("hen", bean.byName("hen").name);
        // A single-object query that matches no row yields null.
        assertNull(bean.byName("cow"));
        // Two selected columns give two map entries, keyed by column name.
        assertEquals(2, bean.firstAsMap().size());
        assertEquals("cat", bean.firstAsMap().get("name"));
        Iterator names = bean.names();
        assertEquals("cat", names.next());
        assertEquals(4, bean.count());
        // DELETE reports the four rows it removed.
        assertEquals(4, bean.clear(), "the update count");
    }

    @Test
    void aBatchUpdateRunsOncePerArrayElement() {
        PetsBean bean = pets();
        // Each of the three single-row inserts reports an update count of 1.
        assertArrayEquals(new int[] {1, 1, 1}, bean.addAll(new String[] {"a", "b", "c"}, new int[] {1, 2, 3}));
        assertEquals(3, bean.count());
        assertEquals(2, bean.byName("b").legs);
    }

    @Test
    void generatedKeysAreReturnedAndMapFieldsAreBound() {
        PetsBean bean = pets();
        int first = bean.addPet(Map.of("name", "owl", "legs", 2));
        int second = bean.addPet(Map.of("name", "bat", "legs", 2));
        // The keys are compared only with each other, since the auto-increment counter carries
        // over from earlier tests.
        assertEquals(first + 1, second);
        assertEquals(second, bean.byName("bat").id);
    }

    @Test
    void dateValuesAreWrittenAndReadInTheDataSourceCalendar() {
        PetsBean bean = pets();
        bean.add("cat", 4);
        // Tokyo is UTC+9 with no daylight saving, so noon UTC becomes 21:00 local time.
        Calendar tokyo = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        bean.setDataSourceCalendar(tokyo);
        assertSame(tokyo, bean.getDataSourceCalendar());
        Timestamp noonUtc = Timestamp.from(java.time.Instant.parse("2020-01-01T12:00:00Z"));
        bean.setBorn("cat", noonUtc);
        // Writing through the Tokyo calendar stores 21:00 as the wall time, and the text read
        // shows it unconverted.
        assertEquals("2020-01-01 21:00:00", bean.bornText("cat"), "stored as Tokyo wall time");
        // Reading back through the same calendar turns 21:00 Tokyo into 12:00 UTC again, so the
        // instant round-trips unchanged.
        assertEquals(noonUtc, bean.born("cat"));
    }

    @Test
    void theResultSetItselfAMapperAndMaxRowsAreHonoured() throws Exception {
        PetsBean bean = pets();
        bean.addAll(new String[] {"a", "b", "c"}, new int[] {1, 2, 3});
        // maxRows = 2 limits the rows to a and b; the scroll-insensitive type is what lets last()
        // jump to the end.
        java.sql.ResultSet rs = bean.scroll();
        assertTrue(rs.last(), "scrollable");
        assertEquals(2, rs.getRow(), "maxRows");
        assertEquals("b", rs.getString(1));
        // The caller owns the returned result set and closes it here.
        rs.close();
        assertEquals("a,b,c", bean.joinedNames());
    }

    @Test
    void aParameterThatMatchesNoArgumentIsReported() {
        // The error message names the placeholder that matched no argument.
        ControlException e = assertThrows(ControlException.class, () -> pets().wrongName("cat"));
        assertTrue(e.getMessage().contains("{nickname}"), e.getMessage());
    }

    @Test
    void aMissingDriverClassIsReported() {
        PetsBean bean = new PetsBean();
        bean.setConnectionDriverDatabaseDriverClass("org.example.NoDriver");
        // The constructor and the setter do not throw; the failure surfaces on the first call, and
        // its message names the class that could not be loaded.
        ControlException e = assertThrows(ControlException.class, bean::count);
        assertTrue(e.getMessage().contains("org.example.NoDriver"), e.getMessage());
    }
}
