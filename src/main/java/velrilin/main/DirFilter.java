package velrilin.main;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts names of exactly eight digits starting with "20", read as integers and kept when
 * within both bounds inclusive.
 */
class DirFilter implements FilenameFilter
{
    int firstdate,lastdate;
    
    /**
     * Both bounds must be numeric strings, or parseInt throws NumberFormatException.
     */
    DirFilter(String FirstDate,String LastDate)
    {
         firstdate=Integer.parseInt(FirstDate);
         lastdate=Integer.parseInt(LastDate);
    }

    public boolean accept(File dir, String name)
    {
     	File f = new File(name);
    	String str = f.getName();
    	    
    	if(str.startsWith("20")&&str.length()==8&&str.matches("\\d+")&&dir.isDirectory())
    	{
    	    int f1=Integer.parseInt(str);
	        if(f1>=firstdate&&f1<=lastdate)
	        {
                return true;
	        }
	        else
	        {
	            return false;
	        }
	    }
	    else
	    {
		    return false;
	    }
    }
}
