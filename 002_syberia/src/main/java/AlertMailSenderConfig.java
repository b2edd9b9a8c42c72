/*
 * Holds the mail sender's settings and its alert routing tables. The no-argument constructor fills
 * defaults, and load replaces them from a SimpleParser. It reads the MailSender section with its
 * fixed parameters and the optional Format and SaveToFile, then the optional Thresholds,
 * MailGroups and Recipients sections in that order. getThreshold and getRecipientList are the
 * per-class lookups AlertMailSender uses for each alert.
 */
import ca.syberia.util.MultiMap;
import ca.syberia.util.SimpleParser;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AlertMailSenderConfig
{
   private String sourceId;
   private String smtpHost;
   private String sender;
   private String replyTo;
   private String bccDest;
   private String translationFile;
   private boolean saveToFile = false;
   private int format = MailFormat.NORMAL;

   private MultiMap groupMap = new MultiMap(); // stores entity->group
   private MultiMap recipMap = new MultiMap(); // stores group->recipient
   private Hashtable thresholds = new Hashtable(); // stores entity->def level

   public AlertMailSenderConfig(String sourceName, String hostName, 
      String fromAddress, String replyAddress, String bccAddress,
      String translationFilename)
   {
      sourceId = sourceName;
      smtpHost = hostName;
      sender = fromAddress;
      replyTo = replyAddress;
      bccDest = bccAddress;
      translationFile = translationFilename;
   }

   public AlertMailSenderConfig()
   {
      this("mailer", "localhost", "naqsmail", "naqsmail", "none", "none");
   }

   public void load(SimpleParser sp) throws IOException
   {
      String label;
      sp.getHeader("MailSender");
      sourceId = sp.readString("SourceId");
      smtpHost = sp.readString("MailServer");
      sender = sp.readString("SenderAddress");
      replyTo = sp.readString("ReplyToAddress");
      bccDest = sp.readString("BccAddress");
      translationFile = sp.readString("TranslationFile");
      // Reset before the optional parameters so a missing Format or SaveToFile falls back to
      // NORMAL and off.
      saveToFile = false;
      format = MailFormat.NORMAL;

      String input;
      while(sp.isNextLineParam())
      {
         label = sp.peekLabel();
         if (label.equalsIgnoreCase("Format"))
         {
            input = sp.readString("Format");
            // Only "debug" and "brief" change the format; any other value, "normal" included,
            // leaves NORMAL.
            if (input.equalsIgnoreCase("debug"))
               format = MailFormat.DEBUG;
            else
            if (input.equalsIgnoreCase("brief"))
               format = MailFormat.BRIEF;
         }
         else
         if (label.equalsIgnoreCase("SaveToFile"))
         {
            input = sp.readString("SaveToFile");
            // Only "yes", in any case, enables saving; anything else disables it.
            saveToFile = (input.equalsIgnoreCase("yes"));
         }
         else
            throw sp.iox("Unrecognized parameter " + label);
      }

      // Each of the three sections is optional, but they are only looked for in this order.
      if (sp.isNextLineHeader("Thresholds"))
      {
         sp.getHeader();
         while (sp.isNextLineParam())
         {
            label = sp.peekLabel();
            Integer value = new Integer(sp.readInt(label));
            // Keys are stored upper-cased so getThreshold matches class ids in any case; a
            // repeated label replaces the earlier value.
            thresholds.put(label.toUpperCase(), value);
         }
      }

      if (sp.isNextLineHeader("MailGroups"))
      {
         sp.getHeader();
         while (sp.isNextLineParam())
         {
            label = sp.peekLabel();
            String value = sp.readString(label);
            groupMap.put(label, value);
         }
      }
      if (sp.isNextLineHeader("Recipients"))
      {
         sp.getHeader();
         while (sp.isNextLineParam())
         {
            label = sp.peekLabel();
            String value = sp.readString(label);
            recipMap.put(label, value);
         }
      }
   }

   public String getSourceId() { return sourceId; }
   public String getSmtpHost() { return smtpHost; }
   public String getSender() { return sender; }
   public String getReplyTo() { return replyTo; }
   public String getBccDestination() { return bccDest; }
   public String getTranslationFile() { return translationFile; }
   public boolean isSaveToFile() { return saveToFile; }
   public int getFormat() { return format; }

   /**
    * Appends each item not already present, compared by equals, keeping first-seen order.
    */
   protected void addRecipients(List list, Iterator iter)
   {
      while (iter.hasNext())
      {
         Object obj = iter.next();
         if (!list.contains(obj))
            list.add(obj);
      }
   }

   public int getThreshold(String classId) 
   { 
      Integer threshold = (Integer)thresholds.get(classId.toUpperCase());
      // An unlisted class gets 0, so its alerts pass at any non-negative severity.
      if (threshold == null)
         return 0;
      return threshold.intValue(); 
   }
         
   /**
    * Merges, without duplicates, the class's own recipients, those under "all", and those of each
    * group the class belongs to; "default" is used only when all of these give nobody. With DISK
    * mapped to a, all to b, DISK in group ops and ops to a and c, the list is a, b, c.
    */
   public List getRecipientList(String classId)
   {
      List list = new LinkedList();
      addRecipients(list, recipMap.get(classId));
      addRecipients(list, recipMap.get("all"));
      Iterator groups = groupMap.get(classId);
      while(groups.hasNext())
      {
         Object group = groups.next();
         addRecipients(list, recipMap.get(group));
      }
      if (list.isEmpty())
         addRecipients(list, recipMap.get("default"));
      return list;
   }
}
