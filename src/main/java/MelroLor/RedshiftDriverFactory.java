/*
 * A JdbcDriverFactory that names the Amazon Redshift JDBC driver class and returns a new factory
 * of its own type from createInstance.
 */
package MelroLor;

class RedshiftDriverFactory extends JdbcDriverFactory
{
    @Override
    public String getDriverClassName()
    {
        return "com.amazon.redshift.jdbc.Driver";
    }

    @Override
    public DriverFactory createInstance()
    {
        return new RedshiftDriverFactory();
    }
}
