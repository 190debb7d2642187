package MelroLor;

/**
 * Lexical characters and markers of a SQL dialect.
 */
public abstract class SqlSyntax
{
  
  public SqlSyntax()
  {
  }

  /**
   * @return the characters that can make up operators.
   */
  public String getOperatorChars(){ return "!<=>*,+-%/|&"; } 

  /**
   * @return the escape characters.
   */
  public char[] getEscapeChars(){ return new char[]{ '\\' }; }  

  /**
   * @return the characters used with quoting.
   */
  public char[] getQuoteChars(){ return new char[]{ '\'', '"', '`' }; }  

  /**
   * @return the prefixes that may come before a string literal.
   */
  public String[] getReservedPrefixes(){ return new String[]{ "_latin1", "_utf8", "N" }; } 

  /**
   * @return the parameter markers.
   */
  public String[] getParameterMarkers(){ return new String[]{ "?", "@" }; }  


  public SqlToken resolveType(DataType dt) throws Exception
  {
    return SqlToken.EMPTY;
  }
  
  /*
   * Default syntax with no overrides.
   */
  final static class DefaultSqlSyntax extends SqlSyntax{}
  
  public final static SqlSyntax defaultSyntax = new DefaultSqlSyntax();
}
