package oracle.sysman.ccr.collector.targets.metadata;

import oracle.sysman.ccr.collector.targets.Target;

import org.xml.sax.SAXException;

/**
 * A metadata element that decides whether something applies to a target (a null target means
 * "no target": only target-independent conditions are checked).
 */
public interface ValiditySelector
{
   public boolean isElementValid(Target target) throws SAXException;
}
