// Stand-in for the maker's XML binding runtime (the JAXB 1 context factory of oracle.xml.jaxb),
// named by the jaxb.properties of the check-file packages. It parses a file into a DOM, hands the
// root to the package's ObjectFactory.unmarshal and validates bound trees against an XML schema.
package oracle.xml.jaxb;

import java.io.File;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.PropertyException;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.UnmarshallerHandler;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.bind.ValidationException;
import javax.xml.bind.Validator;
import javax.xml.bind.helpers.AbstractUnmarshallerImpl;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.SchemaFactory;

import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class JaxbContextImpl extends JAXBContext
{
   private static final String SCHEMA_LOCATION = "schema-location";

   private final Object m_factory;

   private JaxbContextImpl(Object factory)
   {
      m_factory = factory;
   }

   /**
    * Called by JAXBContext.newInstance(contextPath): the context of the package's ObjectFactory.
    */
   public static JAXBContext createContext(String contextPath, ClassLoader loader, Map properties)
      throws JAXBException
   {
      try
      {
         // Properties are ignored, and the path is read as a single package, although
         // JAXBContext.newInstance accepts a colon-separated list of packages.
         return new JaxbContextImpl(Class.forName(contextPath + ".ObjectFactory", true, loader).getConstructor().newInstance());
      }
      catch (Exception e)
      {
         throw new JAXBException("no ObjectFactory in " + contextPath, e);
      }
   }

   public javax.xml.bind.Unmarshaller createUnmarshaller()
   {
      return new Unmarshaller();
   }

   public Marshaller createMarshaller() throws JAXBException
   {
      throw new JAXBException("marshalling is not supported");
   }

   public Validator createValidator()
   {
      return new SchemaValidator();
   }

   private class Unmarshaller extends AbstractUnmarshallerImpl
   {
      /**
       * The XMLReader argument and the unmarshaller's validating flag are both ignored here; the
       * source is parsed by a JDK DocumentBuilder instead.
       */
      protected Object unmarshal(XMLReader reader, InputSource source) throws JAXBException
      {
         XMLDocument doc;
         try
         {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            db.setErrorHandler(new DefaultHandler());
            doc = new XMLDocument(db.parse(source));
         }
         catch (Exception e)
         {
            throw new UnmarshalException(e.getMessage(), e);
         }
         return unmarshal(doc.getDocumentElement());
      }

      public Object unmarshal(Node node) throws JAXBException
      {
         Object bound;
         try
         {
            bound = m_factory.getClass().getMethod("unmarshal", Node.class).invoke(m_factory, node);
         }
         catch (java.lang.reflect.InvocationTargetException e)
         {
            throw new UnmarshalException(e.getCause().getMessage(), e.getCause());
         }
         catch (ReflectiveOperationException e)
         {
            throw new UnmarshalException(e.toString(), e);
         }
         if (bound == null)
         {
            throw new UnmarshalException("unexpected root element " + node.getLocalName());
         }
         return bound;
      }

      public UnmarshallerHandler getUnmarshallerHandler()
      {
         // JAXB expects a handler that builds the tree from SAX events; this stub throws instead.
         throw new UnsupportedOperationException();
      }
   }

   /**
    * Validates against the XML schema file set as "schema-location"; with no such file every
    * tree is valid.
    */
   private static class SchemaValidator implements Validator
   {
      private String m_schemaLocation;
      private ValidationEventHandler m_handler;

      public void setProperty(String name, Object value) throws PropertyException
      {
         if (!SCHEMA_LOCATION.equals(name))
         {
            throw new PropertyException(name, value);
         }
         m_schemaLocation = (String) value;
      }

      public Object getProperty(String name) throws PropertyException
      {
         if (!SCHEMA_LOCATION.equals(name))
         {
            throw new PropertyException(name);
         }
         return m_schemaLocation;
      }

      public boolean validateRoot(Object root) throws JAXBException
      {
         return validate(root);
      }

      public boolean validate(Object tree) throws JAXBException
      {
         if (m_schemaLocation == null || !new File(m_schemaLocation).isFile())
         {
            return true;
         }
         try
         {
            // The event handler is never called: a schema violation throws ValidationException at
            // once rather than being reported to the handler, and false is never returned as the
            // JAXB Validator contract allows.
            SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new File(m_schemaLocation))
               .newValidator().validate(new DOMSource((Node) tree));
            return true;
         }
         catch (Exception e)
         {
            throw new ValidationException(e.getMessage(), e);
         }
      }

      public void setEventHandler(ValidationEventHandler handler)
      {
         m_handler = handler;
      }

      public ValidationEventHandler getEventHandler()
      {
         return m_handler;
      }
   }
}
