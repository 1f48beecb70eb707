/*
 * Serves as the input source when no installer inventory is used. Every query gives an empty or
 * negative answer, the session calls do nothing, and the ID is the placeholder shared with
 * DsfInventoryManager.
 */
package oracle.sysman.ccr.dsf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class DsfInventoryManagerNoOuiInventory implements IDsfInputSource
{
    public boolean beginSession(Dsf aDsf) throws DsfInitializationException
    {
        return true;
    }

    public void endSession() throws DsfInitializationException
    {
        return;
    }

    public List getOwnedTargetHomesWithOCMComponent(Dsf aDsf) throws IOException
    {
        return new ArrayList();
    }

    public String getInputSourceID(Dsf aDsf)
    {
        return DsfInventoryManager.DEFAULT_OUI_INVENTORY_PLACEHOLDER;
    }

    public boolean isPlaceholder()
    {
        return true;
    }

    public boolean isComponentOfThisName(Dsf aDsf,
                                         DsfHomeInfo aTargetHomeInfo,
                                         String aComponentName)
    {
        return false;
    }

    public String getDefaultPlaceholderInputSourceID()
    {
        return DsfInventoryManager.DEFAULT_OUI_INVENTORY_PLACEHOLDER;
    }

    /**
     * Always false, so no ID is ever treated as the system default inventory.
     */
    public boolean isDefaultInputSourceID(String aInputSourceID)
    {
        return false;
    }
}
