package MelroLor;

/*
 * The JDBC value writer of a data source.
 */
public class avd extends afc {
}
