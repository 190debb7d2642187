package MelroLor;

abstract class ParameterSpec extends ParameterBase
{
  private String name = "";
  private String caption = "";
  private String description = "";
  private int minimum = 1;
  private int maximum = 1;

  public ParameterSpec()
  {
  }

  public abstract int getKind();

  public abstract int getMode();

  public int getMaximum()
  {
    return this.maximum;
  }

  public int getMinimum() {
    return this.minimum;
  }

  public void setMinimum(int i) {
    this.minimum = i;
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getCaption() {
    return this.caption;
  }

  public String getDescription() {
    return this.description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public boolean isOptional() {
    return getMinimum() <= 0;
  }

  public boolean matches(ParameterSpec param) {
    return (this.name.equals(param.name)) && (this.caption
      .equals(param.caption)) && (this.minimum == param.minimum) && 
      (this.maximum == param.maximum) && 
      (this.description.equals(param.description));
  }

  public boolean isKeyKind() {
    return getKind() == 2;
  }
}
