/*
 * Holds a SQL statement identified only by a name; visitors find nothing inside it, and cloning
 * builds an empty instance, then copyFrom fills in the base state and the name.
 */
package MelroLor;

public class NamedCommand extends SqlStatement
{
    String name;

    public NamedCommand(String name, QueryContext context)
    {
        super(context);
        this.name = name;
    }

    private NamedCommand(QueryContext context)
    {
        super(context);
    }

    public String getName()
    {
        return name;
    }

    @Override
    public void accept(ExpressionVisitor visitor) throws Exception
    {

    }

    @Override
    public Object clone()
    {
        NamedCommand copy = new NamedCommand(null);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(SqlStatement source)
    {
        super.copyFrom(source);
        this.name = ((NamedCommand) source).name;
    }
}
