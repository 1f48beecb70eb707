package oracle.sysman.ccr.collector.targets.metadata;

import java.util.Arrays;

import oracle.sysman.ccr.collector.targets.Target;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * A condition on a target property: &lt;ValidIf PROPERTY="name" VALUES="v1;v2"/&gt; is valid for a
 * target whose property has one of the values. With no target every condition holds.
 */
class ValidIf implements ValiditySelector
{
   private String m_property;
   private String[] m_values;

   ValidIf(Element elem) throws SAXException
   {
      m_property = elem.getAttribute("PROPERTY");
      if (m_property.length() == 0)
      {
         throw new SAXException("ValidIf without PROPERTY");
      }
      m_values = elem.getAttribute("VALUES").split(";");
   }

   public boolean isElementValid(Target target)
   {
      return target == null || Arrays.asList(m_values).contains(target.getTargetProperty(m_property));
   }
}
