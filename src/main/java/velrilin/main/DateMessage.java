package velrilin.main;

/**
 * One day's summary from its database: the date, the number of calls and their total length in
 * seconds.
 */
public class DateMessage
{
    private String date;
    private int voicecount;
    private int totaltime;

    public String getDate()
    {
        return date;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public int getVoicecount()
    {
        return voicecount;
    }

    public void setVoicecount(int voicecount)
    {
        this.voicecount = voicecount;
    }

    public int getTotaltime()
    {
        return totaltime;
    }

    public void setTotaltime(int totaltime)
    {
        this.totaltime = totaltime;
    }
}
