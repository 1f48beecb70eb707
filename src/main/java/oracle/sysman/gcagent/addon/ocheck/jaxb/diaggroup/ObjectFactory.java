/*
 * Creates the diaggroup binding objects and wraps parsed DOM nodes in them. Every object made by
 * the create methods or newInstance shares this factory's single XMLDocument as owner, while
 * unmarshal wraps the given node instead. newInstance and unmarshal return null for any type or
 * name they do not list, and turn failures into JAXB exceptions that carry only the cause's text.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup;

import java.io.File;

import javax.xml.bind.JAXBException;
import javax.xml.bind.UnmarshalException;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Node;

public class ObjectFactory
{
  private XMLDocument ownerDocument = new XMLDocument();

  public DiagMetadata createDiagMetadata() {
    return new DiagMetadataImpl(this.ownerDocument);
  }

  public TargetVersionRuleElement createTargetVersionRuleElement() {
    return new TargetVersionRuleElementImpl(this.ownerDocument);
  }

  public TargetVersionRule createTargetVersionRule() {
    return new TargetVersionRuleImpl(this.ownerDocument);
  }

  public DiagMetadataElement createDiagMetadataElement() {
    return new DiagMetadataElementImpl(this.ownerDocument);
  }

  public DiagGroupElement createDiagGroupElement() {
    return new DiagGroupElementImpl(this.ownerDocument);
  }

  public DiagGroup createDiagGroup() {
    return new DiagGroupImpl(this.ownerDocument);
  }

  /**
   * Matches on the fully qualified name of the three element interfaces only; for example,
   * DiagMetadata.class is not listed and gives null.
   */
  public Object newInstance(Class metaInfo)
    throws JAXBException
  {
    Object object = null;
    String metaName = metaInfo.getName();
    try
    {
      if (metaName.equals("oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup.TargetVersionRuleElement"))
        return new TargetVersionRuleElementImpl(this.ownerDocument);
      if (metaName.equals("oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup.DiagMetadataElement"))
        return new DiagMetadataElementImpl(this.ownerDocument);
      if (metaName.equals("oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup.DiagGroupElement")) {
        return new DiagGroupElementImpl(this.ownerDocument);
      }
    }
    catch (Exception e) {
      throw new JAXBException(e.toString());
    }

    return null;
  }

  public Object getProperty(String key)
  {
    return null;
  }

  public void setProperty(String key, Object value)
  {
  }

  /**
   * Dispatch uses the local name only, so the namespace is ignored; a node that is not an
   * XMLElement, or one with a null local name, fails inside the try and ends in
   * UnmarshalException.
   */
  public Object unmarshal(Node rootNode) throws UnmarshalException
  {
    String nodeName = rootNode.getLocalName();
    try
    {
      if (nodeName.equals("TargetVersionRule"))
        return new TargetVersionRuleElementImpl((XMLElement)rootNode);
      if (nodeName.equals("DiagMetadata"))
        return new DiagMetadataElementImpl((XMLElement)rootNode);
      if (nodeName.equals("DiagGroup")) {
        return new DiagGroupElementImpl((XMLElement)rootNode);
      }
    }
    catch (Exception e) {
      throw new UnmarshalException(e.toString());
    }

    return null;
  }

  public Object getSchemaLocation() throws Exception
  {
    // The URL is built from a fixed absolute file path, not from the classpath.
    return new File("/ade_autofs/ud15_em/EMLL_10.3.8.0.1_SOLARIS.X86.rdd/130319/emll/source/ocm_collector/oracle/sysman/gcagent/addon/ocheck/jaxb/DiagMetadata.xsd").toURL();
  }
}
