/*
 * Plain holder for one recording record: an id, two sides A and B that each have a physical id and
 * a DTMF string, a time string, a length value and a file path. It has only getters and setters,
 * with no checks or derived values.
 */
package velrilin.main;

public class VoiceMessage
{
   /**
    * Int fields read 0 and string fields null until their setters are called.
    */
   private int id;
   private int phyIDA;
   private String DTMFA;
   private int phyIDB;
   private String DTMFB;
   private String rstime;
   private int longtime;
   private String path;

   public int getId()
   {
       return id;
   }

   public void setId(int id)
   {
       this.id = id;
   }

   public int getPhyIDA()
   {
       return phyIDA;
   }

   public void setPhyIDA(int phyIDA)
   {
       this.phyIDA = phyIDA;
   }

   public String getDTMFA()
   {
       return DTMFA;
   }

   public void setDTMFA(String DTMFA)
   {
       this.DTMFA = DTMFA;
   }

   public int getPhyIDB()
   {
       return phyIDB;
   }

   public void setPhyIDB(int phyIDB)
   {
       this.phyIDB = phyIDB;
   }

   public String getDTMFB()
   {
       return DTMFB;
   }

   public void setDTMFB(String DTMFB)
   {
       this.DTMFB = DTMFB;
   }

   public String getRstime()
 {
      return rstime;
   }

   public void setRstime(String rstime)
   {
      this.rstime = rstime;
   }

   public int getLongtime()
 {
       return longtime;
   }

    public void setLongtime(int longtime)
   {
      this.longtime = longtime;
   }

   public String getPath()
   {
       return path;
   }

   public void setPath(String path)
   {
       this.path = path;
   }
}
