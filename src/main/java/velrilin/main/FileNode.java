package velrilin.main;

import java.io.File;

/**
 * A day folder of the tree, shown by its name yyyyMMdd.
 */
public class FileNode
{
    private File file;

    public FileNode(File file)
    {
        this.file = file;
    }

    public File getFile()
    {
        return file;
    }

    public String toString()
    {
        return file.getName();
    }
}
