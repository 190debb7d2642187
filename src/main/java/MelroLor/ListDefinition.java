package MelroLor;

public class ListDefinition implements Definition {
  
  private final String nameValue;
  private final String typeValue;
  
  private final ObjectList<Expression> parameterDefinition;
  private final ObjectList<Expression> returnDefinition;
  
  // no return parameter
  public ListDefinition (String name, ObjectList<Expression> parameterDefinition) {
    this(name, null, parameterDefinition, null);
  }
  
  public ListDefinition (String name, String type, ObjectList<Expression> parameterDefinition, ObjectList<Expression> returnDefinition) {
    this.nameValue = name;
    this.typeValue = type;
    this.parameterDefinition = parameterDefinition;
    this.returnDefinition = returnDefinition;
  }

  public ObjectList<Expression> getReturnDefinition() {
      return returnDefinition;
  }
  
  public ObjectList<Expression> getParameterDefinition() {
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
    return new ListDefinition(nameValue, typeValue, parameterDefinition == null ? null : ((ObjectList<Expression>)parameterDefinition.clone()), 
        returnDefinition == null ? null : ((ObjectList<Expression>)returnDefinition.clone())); 
  }
}
