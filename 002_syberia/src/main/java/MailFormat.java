/**
 * Integer codes for the mail body layout, with MIN and MAX bounds and display names indexed by
 * code.
 */
public class MailFormat
{
   public static final int MIN     = 0;
   public static final int DEBUG   = 0;
   public static final int BRIEF   = 1;
   public static final int NORMAL  = 2;
   public static final int MAX     = 2;
   public static final String[] format = {
      "DEBUG", "BRIEF", "NORMAL" };
}
