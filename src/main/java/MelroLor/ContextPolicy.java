/*
 * Implements SourcePolicy for Formatter sources. copyWithFlags rebuilds a Formatter from catalog,
 * schema, name and alias, isEnabled rejects only the JoinPart kind, and shouldApply accepts
 * everything.
 */
package MelroLor;

final class ContextPolicy
  implements SourcePolicy
{
  @Override
  public Formatter copyWithFlags(Formatter source, SqlSourceKind kind)
  {
    // Only TVF copies keep the source's parameters; copies of every other kind drop them.
    if (SqlSourceKind.TVF == kind) {
      return Formatter.builder(source.getCatalog(), source.getSchema(), source.getName()).withParameters(source.getParameters()).withAlias(source.getAlias()).build();
    }

    return Formatter.builder(source.getCatalog(), source.getSchema(), source.getName()).withAlias(source.getAlias()).build();
  }

  @Override
  public boolean isEnabled(Formatter source, SqlSourceKind kind)
  {
    return SqlSourceKind.JoinPart != kind;
  }

  @Override
  public boolean shouldApply(Formatter source, SqlSourceKind kind)
  {
    return true;
  }
}
