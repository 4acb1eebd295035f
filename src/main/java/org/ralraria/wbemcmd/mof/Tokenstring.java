/*
 * A token that keeps its source text in value. tokenString and tokenName return that text rather
 * than the spelling registered for the id.
 */
package org.ralraria.wbemcmd.mof;

//==============================================================================
class Tokenstring 
//==============================================================================
  extends MOFToken
{
 
  String value;

  //--------------------------------------------------------------------------

  public String tokenString() throws IllegalArgumentException
  {
    // This returns the stored text, so a null value passed to the constructor is returned as null.
    return value;
  }

  //--------------------------------------------------------------------------

  public String tokenName()
  {
    return "tokenval=" + value;
  }

  //--------------------------------------------------------------------------

  public Tokenstring(int id, String value) {
    super(id);
    this.value = value;
  }

  //--------------------------------------------------------------------------
}
