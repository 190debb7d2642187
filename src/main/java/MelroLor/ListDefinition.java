package MelroLor;

public class ListDefinition implements Definition {
  
  private final String nameValue;
  private final String typeValue;
  
  private final ExprList<Expression> parameterDefinition;
  private final ExprList<Expression> returnDefinition;
  
  // no return parameter
  public ListDefinition (String name, ExprList<Expression> parameterDefinition) {
    this(name, null, parameterDefinition, null);
  }
  
  public ListDefinition (String name, String type, ExprList<Expression> parameterDefinition, ExprList<Expression> returnDefinition) {
    this.nameValue = name;
    this.typeValue = type;
    this.parameterDefinition = parameterDefinition;
    this.returnDefinition = returnDefinition;
  }

  public ExprList<Expression> getReturnDefinition() {
      return returnDefinition;
  }
  
  public ExprList<Expression> getParameterDefinition() {
      return parameterDefinition;
  }
  
  public String getType() {
    return typeValue;
  }
  
  public String getName() {
    return nameValue;
  }
  
  @Override
  public Object clone() {
    return new ListDefinition(nameValue, typeValue, parameterDefinition == null ? null : ((ExprList<Expression>)parameterDefinition.clone()), 
        returnDefinition == null ? null : ((ExprList<Expression>)returnDefinition.clone())); 
  }
}
