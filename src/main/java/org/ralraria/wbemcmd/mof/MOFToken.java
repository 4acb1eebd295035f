/*
 * Splits MOF text into keyword and punctuation tokens. Class loading assigns each token kind a
 * consecutive int id and registers its upper-case spelling in one of two lookup tables: a flat
 * table for single non-alphanumeric characters, and buckets keyed by first letter and length for
 * everything else. An instance holds one id. After setInputArray, parse matches the text at a
 * given position against those tables, stores the matched id and returns the position just past
 * the match. tokenName and tokenString map ids back to the stored spellings.
 */
package org.ralraria.wbemcmd.mof;

import java.util.Vector;

//==============================================================================
class MOFToken 
//==============================================================================
{
  /**
   * Each constant below takes the next counter value in declaration order, so ids run from 0 up to
   * UNEXPECTED, and reordering the list renumbers them. After the last constant, inc equals the
   * number of ids, and that count sizes tokenNames.
   */
  static int      inc                    = 0;
  public static int CONST_PRAGAMA  = inc++;
  public static int PRECOMP_LINE   = inc++;
  public static int PRECOMP_FILE   = inc++;
  public static int PRAGMA         = inc++;
  public static int NAMESPACE      = inc++;
  public static int SCHEMA         = inc++;
  public static int SOURCE         = inc++;
  public static int NONLOCALE      = inc++;
  public static int INSTANCELOCALE = inc++;
  public static int CLASS          = inc++;
  public static int ASSOCIATION    = inc++;
  public static int INDICATION     = inc++;
  public static int PROPERTY       = inc++;
  public static int REFERENCE      = inc++;
  public static int METHOD         = inc++;
  public static int PARAMETER      = inc++;
  public static int ANY            = inc++;
  public static int REF            = inc++;
  public static int INSTANCE       = inc++;
  public static int OF             = inc++;
  public static int AS             = inc++;
  public static int QUALIFIER      = inc++;
  public static int SCOPE          = inc++;
  public static int FLAVOR         = inc++;
  public static int ENABLEOVERRIDE = inc++;
  public static int DISABLEOVERRIDE= inc++;
  public static int TRANSLATABLE   = inc++;
  public static int TOSUBCLASS     = inc++;
  public static int RESTRICTED     = inc++;
  public static int DT_UINT8       = inc++;
  public static int DT_SINT8       = inc++;
  public static int DT_UINT16      = inc++;
  public static int DT_SINT16      = inc++;
  public static int DT_UINT32      = inc++;
  public static int DT_SINT32      = inc++;
  public static int DT_UINT64      = inc++;
  public static int DT_SINT64      = inc++;
  public static int DT_REAL32      = inc++;
  public static int DT_REAL64      = inc++;
  public static int DT_CHAR16      = inc++;
  public static int DT_STR         = inc++;
  public static int DT_BOOL        = inc++;
  public static int DT_DATETIME    = inc++;
  public static int TRUE_VALUE     = inc++;
  public static int FALSE_VALUE    = inc++;
  public static int NULL_VALUE     = inc++;
  public static int BINARY_VALUE   = inc++;
  public static int OCTAL_VALUE    = inc++;
  public static int DECIMAL_VALUE  = inc++;
  public static int HEX_VALUE      = inc++;
  public static int REAL_VALUE     = inc++;
  public static int STRING_VALUE   = inc++;
  public static int CHAR_VALUE     = inc++;
  public static int IDENTIFIER     = inc++;
  public static int ALIAS_IDENTIFIER = inc++;
  public static int COMMA          = inc++;
  public static int COLON          = inc++;
  public static int SEMICOLON      = inc++;
  public static int EQUAL          = inc++;
  public static int OPEN_CUR_BRA   = inc++;
  public static int CLOSE_CUR_BRA  = inc++;
  public static int OPEN_SQU_BRA   = inc++;
  public static int CLOSE_SQU_BRA  = inc++;
  public static int OPEN_BRA       = inc++;
  public static int CLOSE_BRA      = inc++;
  public static int UNEXPECTED     = inc++;

  //----------------------------------------------------------------------------

  private static String[] tokenNames = new String [inc];

  //----------------------------------------------------------------------------

  private static char[]  charMap      = new char[100];
  /**
   * These two arrays are parallel tables for one-character punctuation tokens, such as ',' paired
   * with COMMA. charMapIndex counts how many slots are filled, and parse scans only that many.
   */
  private static int[]   charMapToken = new int[100];

  private static int charMapIndex = 0;

  //----------------------------------------------------------------------------

  // Tokens are bucketed by first letter (26) plus one bucket for everything else;
  // only tokens shorter than MAX_TOKEN_LENGTH can be stored

  private static int MAX_ARR_SIZE = 26+1;
  /**
   * This is the number of entries each (first letter, length) bucket can hold. A tenth spelling
   * with the same first letter and length is rejected by addToMap.
   */
  private static int MAX_HITS     = 9;
  private static int MAX_TOKEN_LENGTH = 16;

  //----------------------------------------------------------------------------

  private static String[][][]  stringMap;

  /**
   * This array is parallel to stringMap and holds the id for the spelling at the same
   * [bucket][length][slot] position.
   */
  private static int[][][] stringMapToken;
  /**
   * This array counts the filled slots per [bucket][length]; it is both the next free slot for
   * addToMap and the loop bound for parse.
   */
  private static int[][] stringMapIndex;

  //----------------------------------------------------------------------------

  private static Vector     tokenNumbers   = new Vector();
  /**
   * Every registered id and spelling is appended here in registration order, including
   * one-character punctuation.
   */
  private static Vector     tokenStrings   = new Vector();
  /**
   * This field holds the highest id passed to addToMap so far.
   */
  private static int        maxID          = 0;

  //----------------------------------------------------------------------------

  static {

    // This block runs after the field initializers above, so inc and the tables already hold their
    // final sizes. The bucket arrays are indexed [first-letter bucket 0..26][exact length][slot].
    stringMap = new String[MAX_ARR_SIZE][MAX_TOKEN_LENGTH][MAX_HITS];
    stringMapToken = new int[MAX_ARR_SIZE][MAX_TOKEN_LENGTH][MAX_HITS];
    stringMapIndex = new int[MAX_ARR_SIZE][MAX_TOKEN_LENGTH];

    for(int i = 0; i < MAX_ARR_SIZE; i++) {
      for(int j=0; j<MAX_TOKEN_LENGTH; j++) {
        stringMapIndex[i][j] = 0;
      }
    }

    // The leading '#' is not a letter, so this spelling lands in catch-all bucket 26 under length
    // 7.
    addToMap("#PRAGMA",      PRAGMA);
    addToMap("NAMESPACE",    NAMESPACE);
    addToMap("SCHEMA",       SCHEMA);
    addToMap("SOURCE",       SOURCE);
    addToMap("NONLOCALE",    NONLOCALE);
    addToMap("INSTANCELOCALE",    INSTANCELOCALE);
    addToMap("CLASS",        CLASS);
    addToMap("ASSOCIATION",  ASSOCIATION);
    addToMap("INDICATION",   INDICATION);
    addToMap("PROPERTY",     PROPERTY);
    addToMap("REFERENCE",    REFERENCE);
    addToMap("METHOD",       METHOD);
    addToMap("PARAMETER",    PARAMETER);
    addToMap("ANY",          ANY);
    addToMap("REF",          REF);
    addToMap("INSTANCE",     INSTANCE);
    addToMap("OF",           OF);
    addToMap("AS",           AS);
    addToMap("QUALIFIER",    QUALIFIER);
    addToMap("SCOPE",        SCOPE);
    addToMap("FLAVOR",       FLAVOR);
    addToMap("ENABLEOVERRIDE",    ENABLEOVERRIDE);
    addToMap("DISABLEOVERRIDE",   DISABLEOVERRIDE);
    addToMap("TRANSLATABLE",      TRANSLATABLE);
    addToMap("TOSUBCLASS",        TOSUBCLASS);
    addToMap("RESTRICTED",        RESTRICTED);
    addToMap("TRUE",         TRUE_VALUE);
    addToMap("FALSE",        FALSE_VALUE);
    addToMap("NULL",         NULL_VALUE);
    addToMap("UINT8",        DT_UINT8);
    addToMap("SINT8",        DT_SINT8);
    addToMap("UINT16",       DT_UINT16);
    addToMap("SINT16",       DT_SINT16);
    addToMap("UINT32",       DT_UINT32);
    addToMap("SINT32",       DT_SINT32);
    addToMap("UINT64",       DT_UINT64);
    addToMap("SINT64",       DT_SINT64);
    addToMap("REAL32",       DT_REAL32);
    addToMap("REAL64",       DT_REAL64);
    addToMap("CHAR16",       DT_CHAR16);
    addToMap("STRING",       DT_STR);
    addToMap("BOOLEAN",      DT_BOOL);
    addToMap("DATETIME",     DT_DATETIME);
    // These single non-alphanumeric characters go to charMap instead of the length buckets.
    addToMap(",", COMMA);
    addToMap(":", COLON);
    addToMap(";", SEMICOLON);
    addToMap("=", EQUAL);
    addToMap("{", OPEN_CUR_BRA);
    addToMap("}", CLOSE_CUR_BRA);
    addToMap("[", OPEN_SQU_BRA);
    addToMap("]", CLOSE_SQU_BRA);
    addToMap("(", OPEN_BRA);
    addToMap(")", CLOSE_BRA);
  }

  //----------------------------------------------------------------------------

  static void addToMap(String str, int id) {
    // Spellings are stored in upper case because parse upper-cases the text it compares, which
    // makes matching case-insensitive.
    str = str.toUpperCase();
    char ch[] = str.toCharArray();
    if(str.length() < 0) {
      return;
    } else if(id > maxID) {
      maxID = id;
    }
    // tokenNames is indexed by id, so id must be below inc. The name is recorded even if the
    // bucket insert below is later rejected.
    tokenNames[id] = str;
    tokenNumbers.addElement(new Integer(id));
    tokenStrings.addElement(str);
    // A single letter or digit falls through to the bucket storage below, like longer words. Only
    // other single characters go to charMap.
    if(str.length()==1) {
      char c = ch[0];
      if((c>='a' && c<='z') || (c>='A' && c<='Z') || (c>='0' && c<='9')) {
        // goto alpha handling
      } else {
        charMap[charMapIndex] = ch[0];
        charMapToken[charMapIndex] = id;
        charMapIndex++;
        return;
      }
    }

    //------------------------------------

    int arrIndex = 0;
    // Because the text was upper-cased, letters map to 0..25 (for example, "CLASS" gives bucket 2
    // with length 5), and any other first character goes to bucket 26.
    char firstChar = ch[0];
    if(firstChar>='a' && firstChar<='z') {
      arrIndex = firstChar - 'a';
    } else if(firstChar>='A' && firstChar<='Z') {
      arrIndex = firstChar - 'A';
    } else {
      arrIndex = MAX_ARR_SIZE - 1;
    }

    int length = str.length();

    // The length indexes the second dimension directly, so it must be below MAX_TOKEN_LENGTH. A
    // 16-character spelling is reported and skipped.
    if(length>=MAX_TOKEN_LENGTH) {
      System.err.println("Could not stored token - reset MAX_TOKEN_LENGTH :" + str);
      return;
    }

    // The new entry goes into the next free slot of its bucket, and the count is advanced only
    // after both parallel arrays are written.
    int indexer = stringMapIndex[arrIndex][length];
    if(indexer>=MAX_HITS) {
      System.err.println("Could not stored token - reset MAX_HITS :" + str);
      return;
    }
    stringMap[arrIndex][length][indexer] = str;
    stringMapToken[arrIndex][length][indexer] = id;
    stringMapIndex[arrIndex][length]++;
  }

  //----------------------------------------------------------------------------
  
  static int getMaxID() {
    return maxID;
  }

  //----------------------------------------------------------------------------

  public int id;

  //----------------------------------------------------------------------------
  
  public int tokenNumber() throws IllegalArgumentException
  {
    // The base token carries no numeric text, so this always throws. Tokennumber overrides it.
    throw new IllegalArgumentException("Token " + tokenName() + " is not numeric");
  }

  //--------------------------------------------------------------------------

  public String tokenString() throws IllegalArgumentException
  {
    // For an id below inc this returns the registered spelling. Ids that were never passed to
    // addToMap, such as IDENTIFIER, yield null.
    if(id == UNEXPECTED) {
      return "[UNXPTD]";
    } else if(id < inc) {
      return tokenNames[id];
    } else {
      return "[BADTOK]";
    }
  }

  //--------------------------------------------------------------------------
  
  public String tokenName()
  {
    // This delegates to the static lookup and uses the same rules as tokenString.
    return tokenName(id);
  }

  //--------------------------------------------------------------------------
  
  public static String tokenName(int val)
  {
    // This applies the same id-to-spelling rules as tokenString, for callers that hold only an id.
    if(val == UNEXPECTED) {
      return "[UNXPTD]";
    } else if(val < inc) {
      return tokenNames[val];
    } else {
      return "[BADTOK]";
    }
  }

  //--------------------------------------------------------------------------

  private char[] inarray;

  /**
   * The array is stored, not copied, and it must be set before parse is called.
   */
  public void setInputArray(char[] arr) {
    inarray = arr;
  }

  //--------------------------------------------------------------------------

  public int parse(int index, int maxlen)
    throws IllegalArgumentException
  {
    // index must be a valid position in inarray. A double quote is rejected at once and never
    // matched as a token.
    char firstChar = inarray[index];
    if(firstChar == '"') {  // Start of string
        throw new IllegalArgumentException("Not valid token");
    }

    if((firstChar<'a' || firstChar>'z') &&
       (firstChar<'A' || firstChar>'Z') &&
       (firstChar<'0' || firstChar>'9')) {
        // single byte
        for(int i = 0; i < charMapIndex; i++) {
          if(firstChar == charMap[i]) {
            id = charMapToken[i];
            return index + 1;
          }   
        }
    }

    int arrIndex = 0;
    if(firstChar>='a' && firstChar<='z') {
      arrIndex = firstChar - 'a';
    } else if(firstChar>='A' && firstChar<='Z') {
      arrIndex = firstChar - 'A';
    } else {
      arrIndex = MAX_ARR_SIZE - 1;
    }

    String stringArrayToCompare[][] = stringMap[arrIndex];
    int[] indexArray = stringMapIndex[arrIndex];
    int[][] tokenArray = stringMapToken[arrIndex];

    // The candidate length is capped at 15 and at the characters left before maxlen, which acts as
    // an exclusive end. For example, index 10 with maxlen 14 gives maxToken 4.
    int maxToken =  MAX_TOKEN_LENGTH - 1;
    if(index + maxToken > maxlen) {
      maxToken = maxlen - index;
    }

outer_loop:
    for(int splice = 1; splice <= maxToken; splice++) {
      // Candidates grow one character at a time, so the shortest registered spelling that matches
      // wins. A space or comma inside the candidate ends the search.
      char endToken = inarray[index + splice - 1];
      if(endToken == ' ' || endToken == ',') {
        break;
      } else if(indexArray[splice]==0) {
        continue;
      } else if(index + splice > maxlen) {
        break;
      } else {
        // When the text starts with a letter, the character after the candidate must not continue
        // a word. For example, "CLASSX" does not match CLASS at length 5, and the loop goes on to
        // longer lengths.
        char term = inarray[index];
        if (index + splice < maxlen &&
            ((term >= 'a' && term <= 'z') || (term >= 'A' && term <= 'Z'))) {

          // If start is identifier, end must not be

          term = inarray[index + splice];
          if ( (term >= 'a' && term <= 'z') ||
               (term >= 'A' && term <= 'Z') ||
               (term >= '0' && term <= '9') ||
               term == '_') {

            continue outer_loop;
          }
        }

        String stringsToCompare[]  = stringArrayToCompare[splice];
        int maxTokens = indexArray[splice];
        int[] tokenarray = tokenArray[splice];
        // The slice is upper-cased before comparing, so "class" matches the stored "CLASS".
        String posttoken = String.valueOf(inarray, index, splice).toUpperCase();

        for(int i = 0; i < maxTokens; i++) {
          if(stringsToCompare[i].equals(posttoken)) {
            id = tokenarray[i];
            return index + splice;
          }
        }
      }
    }             
    // This is reached when no registered spelling matches at any length, for example a plain
    // identifier.
    throw new IllegalArgumentException("Not valid token");
  }

  //--------------------------------------------------------------------------

  public MOFToken(int id) {
    this.id = id;
  }

  //--------------------------------------------------------------------------

  public MOFToken() {
    // A token built with no id starts as UNEXPECTED until parse assigns one.
    this.id = MOFToken.UNEXPECTED;
  }

  //--------------------------------------------------------------------------
}
