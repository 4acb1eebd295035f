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
    Integer intv =  new Integer(value);
    return intv.intValue();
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
    super(id);
    this.value = value;
  }

  //--------------------------------------------------------------------------
}
