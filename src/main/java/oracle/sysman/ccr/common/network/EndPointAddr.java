/*
 * Holds a network endpoint as both a string and a parsed HTTPClient URI, plus a repeater flag. All
 * four constructors delegate to initialize, which parses the string when no URI is passed, or
 * fills in the string from the URI when only a URI is passed. The getters return the stored
 * values.
 */
package oracle.sysman.ccr.common.network;

import HTTPClient.ParseException;
import HTTPClient.URI;

import oracle.sysman.ccr.common.logging.Logger;

public class EndPointAddr
{
  private String     m_endPoint      = null;
  private boolean    m_isRepeater    = false;
  private URI        m_uri           = null;
  private static Logger s_logger = Logger.getInstance(EndPointAddr.class);
  
  /**
   * When both a string and a URI are passed, they are stored as given without checking that they
   * match. A ParseException from parsing propagates out of the calling constructor.
   */
  private
  void
  initialize(String endPoint, boolean isRepeater, URI uri)
    throws ParseException
  {
    m_endPoint      = endPoint;
    m_isRepeater    = isRepeater;
    if (uri == null)
      m_uri           = new URI(endPoint);
    else
      m_uri           = uri;
    // Derive the endpoint string from the URI when only a URI was given
    if (m_endPoint == null && m_uri != null)
      m_endPoint = m_uri.toString();
  }

  public
  EndPointAddr(String endPoint, boolean isRepeater)
    throws ParseException
  {
    initialize(endPoint, isRepeater, (URI) null);
  }

  public
  EndPointAddr(String endPoint)
    throws ParseException
  {
    initialize(endPoint, false, (URI) null);
  }

  public
  EndPointAddr(URI uri)
    throws ParseException
  {
    // The repeater flag defaults to false here, and initialize sets the endpoint string from
    // uri.toString().
    initialize((String) null, false, uri);
  }

  public
  EndPointAddr(String endPoint, boolean isRepeater, URI uri)
    throws ParseException
  {
    initialize(endPoint, isRepeater, uri);
  }

  public
  String
  getEndPointString()
  {
    return(m_endPoint);
  }

  public
  boolean
  getIsRepeater()
  {
    return(m_isRepeater);
  }

  public
  URI
  getURI()
  {
    return(m_uri);
  }

}
