/*
 * Wraps an object and mode through BaseWrapper, then sets the mode to 4.
 */
package MelroLor;

public class PairHolder extends BaseWrapper
{

  public PairHolder(Object obj, Object mode)
  {
    super(obj, mode);
    setMode(4); 
  }
}
