/*
 * Parses a user-creation statement from a token stream, starting at the USER keyword: an optional
 * IF NOT EXISTS, a user name and optional authentication read by UserNameParser, then IDENTIFIED
 * BY and a password token. The no-argument constructor serves clone, which copies the four parsed
 * fields.
 */
package MelroLor;

final class CreateUserStatement extends SqlStatement
{
  private String userName;
  private String password;
  private boolean ifNotExists = false;

  private String authentication = null;

  public CreateUserStatement(TokenStream tokens) throws Exception
  {
    super(null);
    tokens.expect("USER");
    SqlToken token = tokens.peek();
    if (token.matchesText("IF")) {
      tokens.next();
      tokens.expect("NOT");
      tokens.expect("EXISTS");
      token = tokens.peek();
      this.ifNotExists = true;
    }
    // Reached with the token after IF NOT EXISTS, or with the first token after USER; an empty
    // token there fails before name parsing starts.
    if (token.isEmpty()) {
      throw tokens.error(Messages.format("Unknown token {0} encountered during parsing at position {1}", token.text, Integer.valueOf(tokens.position())));
    }

    UserNameParser nameParser = new UserNameParser(tokens);
    nameParser.parse();
    this.userName = nameParser.getName();
    this.authentication = nameParser.getAuthentication();

    tokens.expect("IDENTIFIED");
    tokens.expect("BY");
    // The password is taken as the raw text of whatever token follows BY.
    this.password = tokens.next().text;
  }

  public CreateUserStatement()
  {
    super(null);
  }

  public String getUserName() {
    return this.userName;
  }

  public boolean isIfNotExists() {
    return this.ifNotExists;
  }

  /**
   * Nothing is visited: this statement exposes no child expressions.
   */
  @Override
  public void accept(ExpressionVisitor visitor)
    throws Exception
  {
  }

  @Override
  public Object clone()
  {
    CreateUserStatement copy = new CreateUserStatement();

    copy.userName = this.userName;
    copy.password = this.password;
    copy.ifNotExists = this.ifNotExists;
    copy.authentication = this.authentication;

    return copy;
  }
}
