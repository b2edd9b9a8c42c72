import ca.syberia.util.SimpleParser;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/** Container for the SystemMonitor configuration.
 *  <pre>
SystemMonitor
    Component NDL-name
    Component S04_2841_160_AMP-1
    ...
EndSystemMonitor
 * </pre>
 *
 */

public class SystemMonitorConfig
{

    /**
     * A HashSet drops exact duplicate names and gives no fixed order. Names that differ only in
     * case are kept here and merged by SystemMonitor.
     */
    private Set components = new HashSet();

    /** Loads the configuration. */
    public void load(SimpleParser sp)
        throws IOException
    {
        sp.getHeader("SystemMonitor");

        while (sp.isNextLineParam())
        {
            String component = sp.readString("Component");

            // Empty Component values are skipped.
            if (component.length() > 0)
            {
                components.add(component);
            } // if
        } // while
    }

    /** Returns the number of components. */
    public int getNumComponents()
    {
        return components.size();
    }

    /** Returns an Iterator over the names of the components. */
    public Iterator getComponents()
    {
        return components.iterator();
    }

}
