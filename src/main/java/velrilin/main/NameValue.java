package velrilin.main;

/**
 * A device node of the tree: the folder name (voiceN) and the label shown for it.
 */
public class NameValue
{
    private String name;
    private String value;

    public NameValue(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public String toString()
    {
        return value;
    }
}
