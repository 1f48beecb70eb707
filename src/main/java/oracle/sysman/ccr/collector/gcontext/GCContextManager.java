package oracle.sysman.ccr.collector.gcontext;

/**
 * Holds the GC context list of the harvester job that runs in this process. The current context
 * is the one the list marks as current.
 */
public class GCContextManager
{
   private static GCContextList s_gcContextList = null;

   public static void setGCContext(GCContextList contextList)
   {
      s_gcContextList = contextList;
   }

   public static GCContextList getGCContextList()
   {
      return s_gcContextList;
   }

   /**
    * The current context, or null when no list is set.
    */
   public static GCContext getGCContext()
   {
      return s_gcContextList == null ? null : s_gcContextList.getCurrentGCContext();
   }
}
