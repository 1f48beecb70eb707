package oracle.sysman.ccr.collector.targets.metadata;

import java.util.Vector;

import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.common.logging.Logger;

import org.xml.sax.SAXException;

/**
 * A list of ValiditySelector elements.
 */
public class ValiditySelectorList extends Vector
{
   private static Logger s_log = Logger.getInstance(ValiditySelectorList.class);

   /**
    * True when every element of the list is valid for the target (so an empty list is valid).
    */
   public boolean isValid(Target target) throws SAXException
   {
      for (int i = 0; i < size(); i++)
      {
         if (!((ValiditySelector) get(i)).isElementValid(target))
         {
            return false;
         }
      }
      return true;
   }

   /**
    * The first element valid for the target, or null when there is none. An element whose check
    * fails is logged and taken as not valid.
    */
   public ValiditySelector getValidElement(Target target)
   {
      for (int i = 0; i < size(); i++)
      {
         ValiditySelector selector = (ValiditySelector) get(i);
         try
         {
            if (selector.isElementValid(target))
            {
               return selector;
            }
         }
         catch (SAXException e)
         {
            s_log.debug("Validity check failed for " + target + ": " + e.getMessage());
         }
      }
      return null;
   }
}
