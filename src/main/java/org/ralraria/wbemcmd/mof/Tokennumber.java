/*
 * A token that carries its literal text in value. tokenNumber parses that text as a decimal int,
 * and tokenString and tokenName report the text instead of the table spelling.
 */
package org.ralraria.wbemcmd.mof;

//==============================================================================
class Tokennumber
//==============================================================================
  extends MOFToken
{
  String value;

  //--------------------------------------------------------------------------

  public int tokenNumber() throws IllegalArgumentException
  {
    // Integer.parseInt throws NumberFormatException, a subclass of IllegalArgumentException, for
    // non-decimal text such as "0x1F" or for values outside the int range.
    return Integer.parseInt(value);
  }

  //--------------------------------------------------------------------------
  
  public String tokenString() throws IllegalArgumentException
  {
    return value;
  }

  //--------------------------------------------------------------------------

  public String tokenName()
  {
    return "tokenval=" + value;
  }

  //--------------------------------------------------------------------------

  public Tokennumber(int id, String value) {
    // The id is stored as given and is not checked against the token table.
    super(id);
    this.value = value;
  }

  //--------------------------------------------------------------------------
}
