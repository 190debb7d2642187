package MelroLor;

/*
 * The JDBC value writer of a data source.
 */
public class JdbcValueWriter extends ValueWriter {
}
