/*
 * Renders a statement as SQL text through a builder configured with a private copy of the given
 * settings, or of the defaults when none are given.
 */
package MelroLor;

class SqlTextWriter extends StatementWriter
{
    private WriterSettings context = null;

    public SqlTextWriter(WriterSettings context)
    {
        if (context == null)
            this.context = WriterSettings.DEFAULT.copy();
        else
            this.context = context.copy();
    }

    @Override
    public String write(NestedStatement selectStatement) throws Exception
    {
        SqlTextBuilder writer = SqlTextBuilder.create(this);
        writer.setSettings(this.context);
        // The cast requires a SqlStatement; any other NestedStatement throws ClassCastException.
        writer.append((SqlStatement)selectStatement);

        return writer.toText();
    }
}
