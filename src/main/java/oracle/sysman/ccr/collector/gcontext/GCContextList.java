/*
 * Keeps the given list of contexts as passed, without copying, plus a current context that is null
 * until setCurrentGCContext is called and need not be in the list.
 */
package oracle.sysman.ccr.collector.gcontext;

import java.util.List;

public class GCContextList {  
    private List gcContexts;
    private GCContext currGCContext;
    
    public GCContextList(List contextList) {
        gcContexts = contextList;
        currGCContext = null;
    }
    
    public void setCurrentGCContext(GCContext currContext) {
        currGCContext = currContext;
    }
 
    public GCContext getCurrentGCContext() {
        return currGCContext;
    }

    public List gcContextList() {
        return gcContexts;
    }
    
}
