package oracle.sysman.ccr.netmgr;

import HTTPClient.ParseException;
import HTTPClient.URI;

/**
 * The service endpoint address as the network manager sees it; the same value as
 * oracle.sysman.ccr.common.network.EndPointAddr.
 */
public class EndPointAddr extends oracle.sysman.ccr.common.network.EndPointAddr
{
   public EndPointAddr(String endPoint)
      throws ParseException
   {
      super(endPoint);
   }

   public EndPointAddr(String endPoint, boolean isRepeater, URI uri)
      throws ParseException
   {
      super(endPoint, isRepeater, uri);
   }
}
