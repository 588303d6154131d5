/*
 * Translates a statement verb such as "BEG AT" or "READ" into an integer opcode by looking up a
 * public static field of the same name through reflection. The constructor does all the work and
 * stores the result, which getOpCode then returns. A result of -1 means the text was empty, longer
 * than eight characters, or matched no constant. Because lookup is by field name, the constant
 * names are the accepted verb spellings. A verb written with single blanks between words is
 * retried with each such blank turned into an underscore.
 */
package doc;

import java.lang.reflect.Field;

public class IlfStatement
{
  public static final String what_str = "@(#)Appx $Header: /src/cvs/client/doc/IlfStatement.java,v 1.1 2002/01/25 15:51:32 devuser Exp $";

  /**
   * Values run consecutively from 0. The constructor finds them by exact, case-sensitive field
   * name, so renaming a constant changes which verb text is recognized.
   */
  public static final int COMMENT1         =  0;
  public static final int COMMENT2         =  1;
  public static final int ACTION           =  2;
  public static final int AND              =  3;
  public static final int APPEND           =  4;
  public static final int AT_FIELD         =  5;
  public static final int BEG_AT           =  6;
  public static final int BEG_LOOP         =  7;
  public static final int BEG_READ         =  8;
  public static final int BLANK            =  9;
  public static final int BLINK            = 10;
  public static final int BRIGHT           = 11;
  public static final int CALC             = 12;
  public static final int CALL             = 13;
  public static final int CANCEL           = 14;
  public static final int CLOSE            = 15;
  public static final int CNV_BIN          = 16;
  public static final int NOP_1            = 17;
  public static final int CNV_TEXT         = 18;
  public static final int NOP_2            = 19;
  public static final int COMPUTE          = 20;
  public static final int COPY             = 21;
  public static final int CREATE           = 22;
  public static final int DATE_ADD         = 23;
  public static final int DATE_BTW         = 24;
  public static final int DEFINE           = 25;
  public static final int DELETE           = 26;
  public static final int DIM              = 27;
  public static final int DISPLAY          = 28;
  public static final int END              = 29;
  public static final int END_AT           = 30;
  public static final int END_LOOP         = 31;
  public static final int END_PROC         = 32;
  public static final int END_READ         = 33;
  public static final int ERROR            = 34;
  public static final int EXIT             = 35;
  public static final int GOSUB            = 36;
  public static final int GOTO             = 37;
  public static final int IF               = 38;
  public static final int IF_EXIST         = 39;
  public static final int INPUT            = 40;
  public static final int INVERSE          = 41;
  public static final int LABEL            = 42;
  public static final int LOGOUT           = 43;
  public static final int MENU             = 44;
  public static final int MESSAGE          = 45;
  public static final int NO_INPUT         = 46;
  public static final int NOP_3            = 47;
  public static final int NO_ULINE         = 48;
  public static final int NORMAL           = 49;
  public static final int OK_INPUT         = 50;
  public static final int OPEN             = 51;
  public static final int OR               = 52;
  public static final int OUTPUT           = 53;
  public static final int OVERFLOW         = 54;
  public static final int PASS             = 55;
  public static final int POSITION         = 56;
  public static final int PRINT            = 57;
  public static final int QUERY            = 58;
  public static final int READ             = 59;
  public static final int READNEXT         = 60;
  public static final int RECEIVE          = 61;
  public static final int RESTORE          = 62;
  public static final int RETURN           = 63;
  public static final int REWRITE          = 64;
  public static final int RUN              = 65;
  public static final int SCAN             = 66;
  public static final int SCRATCH          = 67;
  public static final int SELECT           = 68;
  public static final int SET              = 69;
  public static final int SET_DATE         = 70;
  public static final int SET_DAY          = 71;
  public static final int SET_MNTH         = 72;
  public static final int SET_TEMP         = 73;
  public static final int SET_TOT          = 74;
  public static final int STORE            = 75;
  public static final int SUBR             = 76;
  public static final int TIMEOUT          = 77;
  public static final int TOTAL            = 78;
  public static final int NOP_4            = 79;
  public static final int TRAP             = 80;
  public static final int ULINE            = 81;
  public static final int UNDEFINE         = 82;
  public static final int WARNING          = 83;
  public static final int WRITE            = 84;
  public static final int FREE_ALL         = 85;
  public static final int DEBUG            = 86;
  public static final int UPDATE           = 87;
  public static final int JOB              = 88;
  public static final int INQUIRY          = 89;
  public static final int STATUS           = 90;
  public static final int DISP             = 91;
  public static final int FONT             = 92;
  public static final int COLOR            = 93;
  public static final int PICTURE          = 94;
  public static final int BROWSE           = 95;
  public static final int VERIFY           = 96;
  public static final int GETATTR          = 97;
  public static final int PUTATTR          = 98;
  public static final int DELATTR          = 99;
  public static final int MOVEATTR         = 100;
  public static final int GETATTRS         = 101;
  public static final int PUTATTRS         = 102;
  public static final int DELATTRS         = 103;
  public static final int REFRESH          = 104;
  public static final int NO_STMTS         = 105;		// Actual number of statements

  /**
   * Stays -1 whenever the constructor returns early without a match.
   */
  private int opCode = -1;

  public int getOpCode() { return this.opCode; }

  public IlfStatement(String ilfVerb)
  {
    String key = ilfVerb.trim();
    Field fl = null;

    // The length check is on the trimmed text, so "  READ  " is accepted as READ, while a
    // nine-character verb is rejected before any lookup.
    if(key.length()<1 || key.length()>8)	// No input or too long
    {
      return;
    }

    // The two comment markers are not valid field names, so they are matched directly before
    // reflection.
    if(key.equals("*"))
    {
      this.opCode = COMMENT1;
      return;
    }

    if(key.equals("**"))
    {
      this.opCode = COMMENT2;
      return;
    }

    Class cl = IlfStatement.class;

    try
    {
      // getField searches public fields only, so the private opCode can never be matched. A miss
      // throws and falls into the blank-to-underscore retry.
      fl = cl.getField(key);
    }
    catch(NoSuchFieldException e)
    {
      // Verbs with embedded blanks map to constants with underscores
      char[] chars = key.toCharArray();

      try
      {
        // Only positions 1 to 6 are examined, and a blank becomes an underscore only when the next
        // character is not blank. For "BEG AT" (length 6), x=3 turns it into "BEG_AT". Then x=5
        // reads chars[6], throws, and ends the loop with the change kept.
        for(int x=1; x<7; x++)
        {
          if(chars[x]==' ' && chars[x+1]!=' ') chars[x] = '_';
        }
      }
      catch(ArrayIndexOutOfBoundsException ae) {}

      key = new String(chars);

      try
      {
        // A second miss leaves opCode at -1.
        fl = cl.getField(key);
      }
      catch(Exception e2)
      {
        return;
      }
    }

    try
    {
      // The field is static, so the instance argument is ignored. A public field that is not an
      // int, such as what_str, makes getInt throw and leaves opCode at -1.
      this.opCode=fl.getInt(this);
    }
    catch(Exception e)
    {
      return;
    }
  }
}
